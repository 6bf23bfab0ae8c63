// Stand-in for the web deployment plug-in's configured server.
package com.jetbrains.plugins.webDeployment.config;

import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.Nullable;

public class WebServerConfig {
  private final String name;
  private final String url;

  public WebServerConfig(String name, String url) {
    this.name = name;
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  @Nullable
  public String validateUrl() {
    try {
      URI uri = new URI(url);
      if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null) {
        return null;
      }
    }
    catch (URISyntaxException ignored) {
    }
    return "Not a valid http(s) URL: " + url;
  }
}
