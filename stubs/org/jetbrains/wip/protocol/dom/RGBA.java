// Stand-in for the browser's DOM.RGBA; the page stand-in draws no highlight, so it keeps no colour.
package org.jetbrains.wip.protocol.dom;

public class RGBA {
  public RGBA(int r, int g, int b) {
  }

  public RGBA a(double alpha) {
    return this;
  }
}
