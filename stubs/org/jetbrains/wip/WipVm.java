// Stand-in for the debugger's connection to a browser tab over its debugging protocol.
package org.jetbrains.wip;

import com.intellij.openapi.Disposable;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.jetbrains.browserConnection.Page;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.ScriptManager;
import org.jetbrains.debugger.Vm;

public class WipVm implements Vm, Disposable {
  final Page page;
  private final WipCommandProcessor commandProcessor = new WipCommandProcessor(this);

  public WipVm(Page page) {
    this.page = page;
  }

  public WipCommandProcessor getCommandProcessor() {
    return commandProcessor;
  }

  @Nullable
  public Url getCurrentUrl() {
    return Urls.parseEncoded(page.getUrl());
  }

  public ScriptManager getScriptManager() {
    return page;
  }

  @Override
  public void dispose() {
  }
}
