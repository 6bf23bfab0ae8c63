// Stand-in for the IDE's configured web browser.
package com.intellij.ide.browsers;

public class WebBrowser {
  private final BrowserFamily family;

  public WebBrowser(BrowserFamily family) {
    this.family = family;
  }

  public BrowserFamily getFamily() {
    return family;
  }
}
