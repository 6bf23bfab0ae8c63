// Stand-in for the IDE's places in a debugger window tab.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  /**
   * The IDE also has right and bottom places.
   */
  left, center
}
