// Stand-in for the IDE's kinds of web browsers.
package com.intellij.ide.browsers;

public enum BrowserFamily {
  /**
   * The IDE also has Explorer and Safari.
   */
  CHROME, FIREFOX
}
