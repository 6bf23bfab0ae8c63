// Stand-in for the IDE's kind of change of one tree child.
package com.intellij.pom.tree.events;

public class ChangeInfo {
  public static final short ADD = 0;
  public static final short REMOVED = 1;
  public static final short REPLACE = 2;
  public static final short CONTENTS_CHANGED = 3;

  private final int changeType;

  public ChangeInfo(int changeType) {
    this.changeType = changeType;
  }

  public int getChangeType() {
    return changeType;
  }
}
