// Stand-in for the browser's DOM.HighlightConfig; the page stand-in draws no highlight.
package org.jetbrains.wip.protocol.dom;

public class HighlightConfig {
  public HighlightConfig showInfo(boolean showInfo) {
    return this;
  }

  public HighlightConfig borderColor(RGBA color) {
    return this;
  }

  public HighlightConfig contentColor(RGBA color) {
    return this;
  }

  public HighlightConfig paddingColor(RGBA color) {
    return this;
  }

  public HighlightConfig marginColor(RGBA color) {
    return this;
  }
}
