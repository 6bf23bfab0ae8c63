// Stand-in for the IDE's contract of components with persisted state.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
