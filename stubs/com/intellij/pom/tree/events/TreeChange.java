// Stand-in for the IDE's changes among the children of one tree node.
package com.intellij.pom.tree.events;

import com.intellij.lang.ASTNode;

public interface TreeChange {
  ASTNode[] getAffectedChildren();

  ChangeInfo getChangeByChild(ASTNode child);
}
