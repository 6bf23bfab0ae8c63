// Stand-in for the Chrome connector's channel to the IDE's Chrome extension; the tab runs commands on the event thread.
package com.intellij.chromeConnector.extension;

import com.jetbrains.browserConnection.Page;

import javax.swing.SwingUtilities;

public class RemoteDebugger {
  private final Page page;

  public RemoteDebugger(Page page) {
    this.page = page;
  }

  public int getTabId() {
    return page.getTabId();
  }

  // args: the tab id, then the command's arguments
  public void sendInspectorCommand(String domain, final String command, final Object... args) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        page.inspectorCommand(command, args);
      }
    });
  }
}
