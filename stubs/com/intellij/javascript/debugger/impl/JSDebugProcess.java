// Stand-in for the JavaScript debugger's process attached to a browser.
package com.intellij.javascript.debugger.impl;

import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.connection.VmConnection;

public abstract class JSDebugProcess<C extends VmConnection> {
  private final XDebugSession session;
  private final C connection;
  private final DebuggableFileFinder finder;

  protected JSDebugProcess(XDebugSession session, C connection, DebuggableFileFinder finder) {
    this.session = session;
    this.connection = connection;
    this.finder = finder;
  }

  public XDebugSession getSession() {
    return session;
  }

  public C getConnection() {
    return connection;
  }

  public DebuggableFileFinder getFinder() {
    return finder;
  }

  public boolean isElementsInspectorEnabled() {
    return false;
  }

  // null: the browser reloads its pages itself (over the debugging protocol)
  @Nullable
  public Runnable createPageReloadTask() {
    return null;
  }
}
