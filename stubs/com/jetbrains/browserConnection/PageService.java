// Stand-in for the IDE's browser connection service that decides which pages of a project the IDE may inspect.
package com.jetbrains.browserConnection;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.util.PairProcessor;

import org.jetbrains.annotations.Nullable;

public class PageService {
  public static PageService getInstance() {
    PageService service = ServiceManager.getService(PageService.class);
    return service == null ? new PageService() : service;
  }

  // the IDE's own rule: pages that its built-in server serves for the project
  protected PairProcessor<String, String> createInspectablePredicate(@Nullable final String projectId) {
    return new PairProcessor<String, String>() {
      @Override
      public boolean process(String host, @Nullable String path) {
        return (host.equals("localhost") || host.equals("127.0.0.1")) && path != null && path.startsWith("/" + projectId + "/");
      }
    };
  }
}
