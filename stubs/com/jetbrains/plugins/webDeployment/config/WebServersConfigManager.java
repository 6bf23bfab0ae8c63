// Stand-in for the web deployment plug-in's list of servers that the user configured.
package com.jetbrains.plugins.webDeployment.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServersConfigManager {
  private static final WebServersConfigManager INSTANCE = new WebServersConfigManager();

  private final List<WebServerConfig> servers = new CopyOnWriteArrayList<WebServerConfig>();

  public static WebServersConfigManager getInstance() {
    return INSTANCE;
  }

  // the user's list itself, so the user's hands can also remove servers from it
  public List<WebServerConfig> getServers(boolean ignored) {
    return servers;
  }

  public void addServer(String name, String url) {
    servers.add(new WebServerConfig(name, url));
  }
}
