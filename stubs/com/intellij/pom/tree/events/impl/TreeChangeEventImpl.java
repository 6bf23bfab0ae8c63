// Stand-in for the IDE's collected syntax tree changes of one commit.
package com.intellij.pom.tree.events.impl;

import com.intellij.lang.ASTNode;
import com.intellij.pom.tree.events.ChangeInfo;
import com.intellij.pom.tree.events.TreeChange;
import com.intellij.pom.tree.events.TreeChangeEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TreeChangeEventImpl implements TreeChangeEvent {
  private final ASTNode root;
  private final Map<ASTNode, Change> changes = new LinkedHashMap<ASTNode, Change>();

  public TreeChangeEventImpl(@NotNull ASTNode root) {
    this.root = root;
  }

  public void addChange(@NotNull ASTNode parent, @NotNull ASTNode child, int changeType) {
    Change change = changes.get(parent);
    if (change == null) {
      change = new Change();
      changes.put(parent, change);
    }
    change.children.put(child, new ChangeInfo(changeType));
  }

  public boolean isEmpty() {
    return changes.isEmpty();
  }

  @Override
  public ASTNode getRootElement() {
    return root;
  }

  @Override
  public ASTNode[] getChangedElements() {
    return changes.keySet().toArray(new ASTNode[0]);
  }

  @Override
  public TreeChange getChangesByElement(ASTNode element) {
    return changes.get(element);
  }

  private static class Change implements TreeChange {
    private final Map<ASTNode, ChangeInfo> children = new LinkedHashMap<ASTNode, ChangeInfo>();

    @Override
    public ASTNode[] getAffectedChildren() {
      return children.keySet().toArray(new ASTNode[0]);
    }

    @Override
    public ChangeInfo getChangeByChild(ASTNode child) {
      return children.get(child);
    }
  }
}
