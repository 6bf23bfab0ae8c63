/*
 * Checks which pages get a debug connection, depending on the configured web deployment servers.
 * connects opens a Chrome page, reports whether it got a debug process, and ends its session.
 * Pages of the IDE's own server under this project always connect, and other URLs connect only
 * when they fall under a configured server with a valid URL. tearDown empties the shared server
 * list so each test starts without servers.
 */
package com.jetbrains.liveEdit.webDeployment;

import com.intellij.idea.Ide;
import com.intellij.openapi.project.Project;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;
import com.jetbrains.liveEdit.TestHost;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class WebDeploymentPageServiceTest {
  private Project project;

  @Before
  public void setUp() {
    project = TestHost.openSite();
  }

  @After
  public void tearDown() {
    // getServers(false) returns the live list, as the size check in the second test shows, so
    // clearing it removes every server the test added.
    WebServersConfigManager.getInstance().getServers(false).clear();
    Ide.closeProject(project);
  }

  // a page opened under http://example.com/app/ (the deployment server) or the IDE's own server
  private boolean connects(String url) {
    Page page = url.contains("63342") ? BrowserConnectionManager.getInstance().openInChrome(project, url)
                                      : BrowserConnectionManager.getInstance().openInChrome(project, url, "http://example.com/app/", project.getBaseDir());
    Ide.flushEdt();
    // A page counts as connected only if it got a debug process.
    boolean connected = page.getDebugProcess() != null;
    page.endDebugSession();
    return connected;
  }

  @Test
  public void configuredServersDecideWhichPagesConnect() {
    String local = "http://localhost:63342/" + project.getName() + "/index.html";
    assertTrue(connects(local));
    assertFalse(connects("http://example.com/app/index.html"));

    WebServersConfigManager.getInstance().addServer("app", "http://example.com/app");
    assertTrue(connects("http://example.com/app/index.html"));
    assertTrue(connects("http://www.example.com/app/x.html"));
    assertFalse(connects("http://example.com/other/"));
    assertFalse(connects("http://xexample.com/app/"));
    assertTrue(connects(local));
    assertFalse(connects("http://127.0.0.1:63342/other/index.html"));
  }

  @Test
  public void serverWithInvalidUrlIsSkipped() {
    List<?> servers = WebServersConfigManager.getInstance().getServers(false);
    // The URL without a scheme still adds a server to the list, yet no page under it connects.
    WebServersConfigManager.getInstance().addServer("broken", "example.com/app");
    assertEquals(1, servers.size());
    assertFalse(connects("http://example.com/app/index.html"));
    assertTrue(connects("http://127.0.0.1:63342/" + project.getName() + "/index.html"));
  }
}
