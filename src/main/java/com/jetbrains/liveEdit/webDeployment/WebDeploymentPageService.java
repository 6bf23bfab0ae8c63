/*
 * Widens the inherited test for inspectable pages so that pages served from any configured web
 * deployment server also qualify. Pages that match no server still fall through to the inherited
 * predicate.
 */
package com.jetbrains.liveEdit.webDeployment;

import com.intellij.util.PairProcessor;
import com.jetbrains.browserConnection.PageService;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebDeploymentPageService extends PageService {
  @Override
  protected PairProcessor<String, String> createInspectablePredicate(@Nullable String projectId) {
    final PairProcessor<String, String> parentPredicate = super.createInspectablePredicate(projectId);
    List<WebServerConfig> servers = WebServersConfigManager.getInstance().getServers(false);
    if (servers.isEmpty()) {
      return parentPredicate;
    }

    final URL[] urls = new URL[servers.size()];
    for (int i = 0; i < servers.size(); i++) {
      WebServerConfig server = servers.get(i);
      try {
        // A server whose URL fails validation or parsing leaves a null slot, and the predicate
        // skips that slot.
        urls[i] = server.validateUrl() == null ? new URL(server.getUrl()) : null;
      }
      catch (MalformedURLException ignored) {
      }
    }

    return new PairProcessor<String, String>() {
      @Override
      public boolean process(@NotNull String host, @Nullable String path) {
        for (URL url : urls) {
          // An empty server path accepts every path; otherwise the page path must start with it,
          // so a null path matches only servers with no path.
          if (url != null && compareHost(host, url.getHost()) && (url.getPath().isEmpty() || (path != null && path.startsWith(url.getPath())))) {
            return true;
          }
        }
        return parentPredicate.process(host, path);
      }
    };
  }

  private static boolean compareHost(String host, String serverHost) {
    if (host.equalsIgnoreCase(serverHost)) {
      return true;
    }

    int lastDotIndex = host.length() - serverHost.length() - 1;
    return lastDotIndex > 0 && host.charAt(lastDotIndex) == '.' && host.regionMatches(true, lastDotIndex + 1, serverHost, 0, serverHost.length());
  }
}
