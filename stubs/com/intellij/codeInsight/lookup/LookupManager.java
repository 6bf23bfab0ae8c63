// Stand-in for the IDE's per-project completion popup manager.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.CompletionProgressIndicator;
import com.intellij.codeInsight.completion.impl.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LookupManager {
  public static final String PROP_ACTIVE_LOOKUP = "activeLookup";

  private static final Key<LookupManager> KEY = Key.create("LookupManager");

  private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
  private LookupImpl activeLookup;

  public static LookupManager getInstance(@NotNull Project project) {
    LookupManager manager = KEY.get(project);
    if (manager == null) {
      manager = new LookupManager();
      KEY.set(project, manager);
    }
    return manager;
  }

  public void addPropertyChangeListener(@NotNull final PropertyChangeListener listener, @NotNull Disposable parentDisposable) {
    listeners.addPropertyChangeListener(listener);
    Disposer.register(parentDisposable, new Disposable() {
      @Override
      public void dispose() {
        listeners.removePropertyChangeListener(listener);
      }
    });
  }

  public LookupImpl showLookup(@NotNull Editor editor, @NotNull String... items) {
    LookupImpl lookup = new LookupImpl(this, editor, items);
    lookup.moveDown();
    return lookup;
  }

  public void setActiveLookup(@Nullable LookupImpl lookup) {
    if (activeLookup != null && lookup != null) {
      activeLookup.cancel();
    }
    LookupImpl oldLookup = activeLookup;
    activeLookup = lookup;
    // In this stub every lookup made active also becomes the current completion; in the IDE a
    // completion indicator exists only while code completion runs, so a popup shown by other code
    // has none.
    CompletionServiceImpl.getCompletionService().setCurrentCompletion(lookup == null ? null : new CompletionProgressIndicator(lookup));
    listeners.firePropertyChange(PROP_ACTIVE_LOOKUP, oldLookup, lookup);
  }
}
