// Stand-in for the IDE's syntax tree helpers.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public class TreeUtil {
  @Nullable
  public static ASTNode findParent(ASTNode node, IElementType type) {
    for (CompositeElement parent = ((TreeElement)node).parent; parent != null; parent = parent.parent) {
      if (parent.type == type) {
        return parent;
      }
    }
    return null;
  }
}
