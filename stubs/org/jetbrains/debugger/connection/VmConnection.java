// Stand-in for the debugger's connection to a browser; its VM is reachable only while connected.
package org.jetbrains.debugger.connection;

import com.intellij.ide.browsers.WebBrowser;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import com.intellij.util.io.socketConnection.SocketConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Vm;

public class VmConnection implements Disposable {
  private final WebBrowser browser;
  private final Vm vm;
  private volatile ConnectionStatus status = ConnectionStatus.WAITING_FOR_CONNECTION;
  private final List<SocketConnectionListener> listeners = new CopyOnWriteArrayList<SocketConnectionListener>();

  public VmConnection(WebBrowser browser, @Nullable Vm vm) {
    this.browser = browser;
    this.vm = vm;
  }

  @Nullable
  public Vm getVm() {
    return status == ConnectionStatus.CONNECTED ? vm : null;
  }

  @Nullable
  public WebBrowser getBrowser() {
    return browser;
  }

  public void addListener(final SocketConnectionListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, new Disposable() {
      @Override
      public void dispose() {
        listeners.remove(listener);
      }
    });
  }

  public void setStatus(ConnectionStatus status) {
    this.status = status;
    for (SocketConnectionListener listener : listeners) {
      listener.statusChanged(status);
    }
  }

  @Override
  public void dispose() {
    setStatus(ConnectionStatus.DISCONNECTED);
  }
}
