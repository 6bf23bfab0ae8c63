// Stand-in for the IDE's loader of a value that is fetched once and shared.
package com.intellij.openapi.util;

public abstract class AsyncValueLoader<T> {
  private AsyncResult<T> result;

  // A rejected load is tried again on the next get().
  public AsyncResult<T> get() {
    AsyncResult<T> current;
    synchronized (this) {
      if (result != null && !result.isRejected()) {
        return result;
      }
      current = result = new AsyncResult<T>();
    }
    load(current);
    return current;
  }

  protected abstract void load(AsyncResult<T> result);
}
