// Stand-in for the IDE's browser connection; the user's hands open pages in Chrome or Firefox.
package com.jetbrains.browserConnection;

import com.intellij.chromeConnector.debugger.ChromeDebugProcess;
import com.intellij.chromeConnector.extension.JbWipVm;
import com.intellij.execution.ui.RunnerLayoutUiImpl;
import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.javascript.debugger.RunnerContentProvider;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.jetbrains.debugger.connection.VmConnection;
import org.jetbrains.wip.protocol.page.DomContentEventFiredEventData;

public class BrowserConnectionManager {
  private static final BrowserConnectionManager INSTANCE = new BrowserConnectionManager();

  private final Alarm alarm = new Alarm();
  // connected Chrome pages
  final List<Page> pages = new CopyOnWriteArrayList<Page>();

  public static BrowserConnectionManager getInstance() {
    return INSTANCE;
  }

  public Alarm getAlarm() {
    return alarm;
  }

  public boolean hasConnections() {
    for (Page page : pages) {
      if (!page.project.isDisposed()) {
        return true;
      }
    }
    return false;
  }

  public Page openInChrome(Project project, String url) {
    return openInChrome(project, url, "http://localhost:63342/" + project.getName() + "/", project.getBaseDir());
  }

  // The page is shown in any case; only a page that PageService accepts gets a debug session.
  public Page openInChrome(Project project, String url, String baseUrl, VirtualFile root) {
    final Page page = new Page(project, url, baseUrl, root);
    URI uri = URI.create(url);
    if (!PageService.getInstance().createInspectablePredicate(project.getName()).process(uri.getHost(), uri.getPath())) {
      return page;
    }

    page.vm = new JbWipVm(page);
    page.connection = new VmConnection(new WebBrowser(BrowserFamily.CHROME), page.vm);
    Disposer.register(page.connection, page.vm);
    page.debugProcess = new ChromeDebugProcess(new XDebugSession(project), page.connection, page.finder);
    XDebuggerManager.getInstance(project).addProcess(page.debugProcess);
    pages.add(page);

    page.ui = new RunnerLayoutUiImpl(project, url);
    AtomicInteger tabIdCounter = new AtomicInteger();
    for (RunnerContentProvider provider : RunnerContentProvider.EP_NAME.getExtensions()) {
      provider.registerContent(page.ui, page.debugProcess, tabIdCounter);
    }

    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        page.connection.setStatus(ConnectionStatus.CONNECTED);
        page.fire(DomContentEventFiredEventData.TYPE);
      }
    });
    return page;
  }

  // Firefox is debugged without the page's protocol: its process reloads the page through a task.
  public Page openInFirefox(Project project, String url) {
    final Page page = new Page(project, url, "http://localhost:63342/" + project.getName() + "/", project.getBaseDir());
    page.connection = new VmConnection(new WebBrowser(BrowserFamily.FIREFOX), null);
    page.connection.setStatus(ConnectionStatus.CONNECTED);
    page.debugProcess = new JSDebugProcess<VmConnection>(new XDebugSession(project), page.connection, page.finder) {
      @Override
      public Runnable createPageReloadTask() {
        return new Runnable() {
          @Override
          public void run() {
            page.reload();
          }
        };
      }
    };
    XDebuggerManager.getInstance(project).addProcess(page.debugProcess);
    return page;
  }
}
