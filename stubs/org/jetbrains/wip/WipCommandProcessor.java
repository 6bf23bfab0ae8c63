// Stand-in for the debugger's request sender: the page answers each request in order on the event dispatch thread.
package org.jetbrains.wip;

import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.util.Function;
import com.intellij.util.PairConsumer;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.wip.protocol.RequestWithResponse;

public class WipCommandProcessor {
  private final WipVm vm;
  private final EventMap eventMap = new EventMap();

  WipCommandProcessor(WipVm vm) {
    this.vm = vm;
  }

  public EventMap getEventMap() {
    return eventMap;
  }

  public ActionCallback send(Object request) {
    return answer(request, null);
  }

  public <R> ActionCallback send(RequestWithResponse<R> request, Function<R, Void> handler) {
    return answer(request, handler);
  }

  public <R, T> void send(final AsyncResult<T> result, RequestWithResponse<R> request, final PairConsumer<R, AsyncResult<T>> handler) {
    answer(request, new Function<R, Void>() {
      @Override
      public Void fun(R response) {
        handler.consume(response, result);
        return null;
      }
    }).notifyWhenRejected(result);
  }

  // The page's error reply, an IllegalArgumentException, rejects the callback with its message.
  private <R> ActionCallback answer(final Object request, @Nullable final Function<R, Void> handler) {
    final ActionCallback callback = new ActionCallback();
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        Object response;
        try {
          response = vm.page.answer(request);
        }
        catch (IllegalArgumentException e) {
          callback.reject(e.getMessage());
          return;
        }
        if (handler != null) {
          //noinspection unchecked
          handler.fun((R)response);
        }
        callback.setDone();
      }
    });
    return callback;
  }
}
