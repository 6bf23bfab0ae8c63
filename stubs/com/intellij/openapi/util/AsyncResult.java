// Stand-in for the IDE's callback carrying a result.
package com.intellij.openapi.util;

import com.intellij.util.Consumer;

public class AsyncResult<T> extends ActionCallback {
  private volatile T result;

  public AsyncResult<T> doWhenDone(final Consumer<T> consumer) {
    doWhenDone(new Runnable() {
      @Override
      public void run() {
        consumer.consume(result);
      }
    });
    return this;
  }

  public AsyncResult<T> doWhenRejected(final Consumer<String> consumer) {
    doWhenRejected(new Runnable() {
      @Override
      public void run() {
        consumer.consume(getError());
      }
    });
    return this;
  }

  public AsyncResult<T> setDone(T result) {
    synchronized (this) {
      if (isDone() || isRejected()) {
        return this;
      }
      this.result = result;
    }
    setDone();
    return this;
  }

  public T getResult() {
    return result;
  }
}
