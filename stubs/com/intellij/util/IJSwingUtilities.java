// Stand-in for the IDE's Swing helpers.
package com.intellij.util;

import javax.swing.SwingUtilities;

public class IJSwingUtilities {
  public static void invoke(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  }
}
