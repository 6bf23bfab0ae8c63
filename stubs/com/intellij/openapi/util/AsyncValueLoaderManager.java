// Stand-in for the IDE's value loader per owner object.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class AsyncValueLoaderManager<HOST, VALUE> {
  private final Map<HOST, AsyncResult<VALUE>> results = new WeakHashMap<HOST, AsyncResult<VALUE>>();

  protected AsyncValueLoaderManager(Class<HOST> ownerClass) {
  }

  // A rejected load is tried again on the next get().
  public AsyncResult<VALUE> get(HOST host) {
    AsyncResult<VALUE> result;
    synchronized (results) {
      result = results.get(host);
      if (result != null && !result.isRejected()) {
        return result;
      }
      results.put(host, result = new AsyncResult<VALUE>());
    }
    load(host, result);
    return result;
  }

  public void reset(HOST host) {
    synchronized (results) {
      results.remove(host);
    }
  }

  public abstract void load(HOST host, AsyncResult<VALUE> result);
}
