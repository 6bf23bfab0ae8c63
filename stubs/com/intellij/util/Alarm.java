// Stand-in for the IDE's alarm: delayed requests run on the Swing event dispatch thread.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class Alarm implements Disposable {
  private static final Timer TIMER = new Timer("Alarm", true);
  // the requests of all alarms that have not run; also the lock of every alarm
  private static final List<Request> PENDING = new ArrayList<Request>();

  private final List<Request> requests = new ArrayList<Request>();
  private volatile boolean disposed;

  public Alarm() {
  }

  public Alarm(Disposable parentDisposable) {
    Disposer.register(parentDisposable, this);
  }

  public static boolean hasDueRequests() {
    synchronized (PENDING) {
      for (Request request : PENDING) {
        if (request.due <= System.currentTimeMillis()) {
          return true;
        }
      }
      return false;
    }
  }

  public void addRequest(Runnable task, int delayMillis) {
    synchronized (PENDING) {
      if (!disposed) {
        Request request = new Request(task, delayMillis);
        requests.add(request);
        PENDING.add(request);
        TIMER.schedule(request, Math.max(0, delayMillis));
      }
    }
  }

  public int cancelRequest(Runnable task) {
    synchronized (PENDING) {
      int count = 0;
      for (Request request : new ArrayList<Request>(requests)) {
        if (request.task == task) {
          request.cancel();
          count++;
        }
      }
      return count;
    }
  }

  public int cancelAllRequests() {
    synchronized (PENDING) {
      int count = requests.size();
      for (Request request : new ArrayList<Request>(requests)) {
        request.cancel();
      }
      return count;
    }
  }

  public boolean isEmpty() {
    synchronized (PENDING) {
      return requests.isEmpty();
    }
  }

  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    cancelAllRequests();
  }

  private class Request extends TimerTask {
    final Runnable task;
    final long due;
    // a request made before the host shut down is dropped
    final Application application = ApplicationManager.getApplication();

    Request(Runnable task, int delayMillis) {
      this.task = task;
      due = System.currentTimeMillis() + delayMillis;
    }

    @Override
    public boolean cancel() {
      requests.remove(this);
      PENDING.remove(this);
      return super.cancel();
    }

    @Override
    public void run() {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          synchronized (PENDING) {
            if (!requests.remove(Request.this)) {
              return;
            }
            PENDING.remove(Request.this);
          }
          if (application == ApplicationManager.getApplication()) {
            task.run();
          }
        }
      });
    }
  }
}
