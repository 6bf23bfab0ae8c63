// Stand-in for the IDE's product checks; the host is the general IDE.
package com.intellij.util;

public class PlatformUtils {
  /**
   * Always false here, unlike the IDE, which checks its product.
   */
  public static boolean isWebStorm() {
    return false;
  }
}
