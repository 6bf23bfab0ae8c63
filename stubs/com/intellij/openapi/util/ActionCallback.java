// Stand-in for the IDE's callback of an asynchronous action: done or rejected, once.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ActionCallback {
  private int countToDone;
  private boolean rejected;
  private String error;
  private final List<Runnable> whenDone = new ArrayList<Runnable>();
  private final List<Runnable> whenRejected = new ArrayList<Runnable>();

  public ActionCallback() {
    this(1);
  }

  // A count of zero is done from the start.
  public ActionCallback(int countToDone) {
    this.countToDone = countToDone;
  }

  public ActionCallback doWhenDone(Runnable runnable) {
    return when(runnable, true);
  }

  public ActionCallback doWhenRejected(Runnable runnable) {
    return when(runnable, false);
  }

  private ActionCallback when(Runnable runnable, boolean done) {
    synchronized (this) {
      if (!isDone() && !rejected) {
        (done ? whenDone : whenRejected).add(runnable);
        return this;
      }
      if (done == rejected) {
        return this;
      }
    }
    runnable.run();
    return this;
  }

  public ActionCallback notifyWhenRejected(final ActionCallback child) {
    return doWhenRejected(new Runnable() {
      @Override
      public void run() {
        child.reject(getError());
      }
    });
  }

  public Runnable createSetDoneRunnable() {
    return new Runnable() {
      @Override
      public void run() {
        setDone();
      }
    };
  }

  public void setDone() {
    finish(null, true);
  }

  public void reject(@Nullable String error) {
    finish(error, false);
  }

  private void finish(String error, boolean done) {
    List<Runnable> toRun;
    synchronized (this) {
      if (isDone() || rejected || (done && --countToDone > 0)) {
        return;
      }
      rejected = !done;
      this.error = error;
      toRun = new ArrayList<Runnable>(done ? whenDone : whenRejected);
      whenDone.clear();
      whenRejected.clear();
    }
    for (Runnable runnable : toRun) {
      runnable.run();
    }
  }

  @Nullable
  public synchronized String getError() {
    return error;
  }

  public synchronized boolean isDone() {
    return countToDone <= 0 && !rejected;
  }

  public synchronized boolean isRejected() {
    return rejected;
  }
}
