// Stand-in for the Chrome connector's VM of a tab that the IDE's Chrome extension also serves.
package com.intellij.chromeConnector.extension;

import com.jetbrains.browserConnection.Page;

import org.jetbrains.wip.WipVm;

public class JbWipVm extends WipVm {
  private final RemoteDebugger remoteDebugger;

  public JbWipVm(Page page) {
    super(page);
    remoteDebugger = new RemoteDebugger(page);
  }

  public RemoteDebugger getRemoteDebugger() {
    return remoteDebugger;
  }
}
