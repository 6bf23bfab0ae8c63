// Stand-in for the IDE's program model of a project, which reports tree changes to listeners.
package com.intellij.pom;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.pom.event.PomModelEvent;
import com.intellij.pom.event.PomModelListener;
import com.intellij.pom.tree.TreeAspect;
import com.intellij.pom.tree.events.TreeChangeEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class PomModel {
  private final TreeAspect treeAspect = new TreeAspect();
  private final List<PomModelListener> listeners = new CopyOnWriteArrayList<PomModelListener>();

  public void addModelListener(@NotNull final PomModelListener listener, @NotNull Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, new Disposable() {
      @Override
      public void dispose() {
        listeners.remove(listener);
      }
    });
  }

  /**
   * Every event here carries the tree aspect alone, while IDE transactions can report several
   * aspects at once.
   */
  public void treeChanged(@NotNull TreeChangeEvent changeSet) {
    PomModelEvent event = new PomModelEvent(treeAspect, changeSet);
    for (PomModelListener listener : listeners) {
      if (listener.isAspectChangeInteresting(treeAspect)) {
        listener.modelChanged(event);
      }
    }
  }
}
