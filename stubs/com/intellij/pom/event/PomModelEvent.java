// Stand-in for the IDE's program model change event.
package com.intellij.pom.event;

import com.intellij.pom.PomModelAspect;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PomModelEvent {
  private final PomModelAspect aspect;
  private final PomChangeSet changeSet;

  public PomModelEvent(@NotNull PomModelAspect aspect, @NotNull PomChangeSet changeSet) {
    this.aspect = aspect;
    this.changeSet = changeSet;
  }

  /**
   * Always one aspect here; an IDE event can hold several.
   */
  public Set<PomModelAspect> getChangedAspects() {
    return Collections.singleton(aspect);
  }

  @Nullable
  public PomChangeSet getChangeSet(PomModelAspect aspect) {
    return aspect == this.aspect ? changeSet : null;
  }
}
