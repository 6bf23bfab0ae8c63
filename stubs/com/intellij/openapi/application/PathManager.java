// Stand-in for the IDE's locations of its folders.
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {
  /**
   * Without the property this falls back to a folder in the home directory; the IDE's default
   * depends on the platform.
   */
  public static String getConfigPath() {
    return System.getProperty("idea.config.path", System.getProperty("user.home") + "/.liveEdit/config");
  }

  public static File getOptionsFile(String fileName) {
    return new File(getConfigPath(), fileName + ".xml");
  }
}
