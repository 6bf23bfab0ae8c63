// Stand-in for the browser's request Page.reload; the page stand-in keeps no cache.
package org.jetbrains.wip.protocol.page;

public class Reload {
  public Reload ignoreCache(boolean ignoreCache) {
    return this;
  }
}
