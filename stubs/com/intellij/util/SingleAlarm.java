// Stand-in for the IDE's alarm bound to one task.
package com.intellij.util;

public class SingleAlarm extends Alarm {
  private final Runnable task;
  private final int delay;

  public SingleAlarm(Runnable task, int delay) {
    this.task = task;
    this.delay = delay;
  }

  public void request() {
    request(false);
  }

  // A forced run cancels the pending one and runs without the delay.
  public void request(boolean forceRun) {
    if (forceRun) {
      cancelAllRequests();
    }
    if (isEmpty()) {
      addRequest(task, forceRun ? 0 : delay);
    }
  }

  public void cancelAndRequest() {
    cancelAllRequests();
    addRequest(task, delay);
  }
}
