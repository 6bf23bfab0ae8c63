// Stand-in for the Chrome connector's debug process of a page open in Chrome.
package com.intellij.chromeConnector.debugger;

import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.connection.VmConnection;

public class ChromeDebugProcess extends JSDebugProcess<VmConnection> {
  public ChromeDebugProcess(XDebugSession session, VmConnection connection, DebuggableFileFinder finder) {
    super(session, connection, finder);
  }

  @Nullable
  public Vm getVm() {
    return getConnection().getVm();
  }

  @Override
  public boolean isElementsInspectorEnabled() {
    return true;
  }
}
