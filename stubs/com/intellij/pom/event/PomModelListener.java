// Stand-in for the IDE's program model listener.
package com.intellij.pom.event;

import com.intellij.pom.PomModelAspect;

public interface PomModelListener {
  void modelChanged(PomModelEvent event);

  boolean isAspectChangeInteresting(PomModelAspect aspect);
}
