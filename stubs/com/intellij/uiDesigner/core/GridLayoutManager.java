// Stand-in for the IDE's form designer layout: components by row and column, in a grid bag.
package com.intellij.uiDesigner.core;

import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridLayoutManager extends GridBagLayout {
  /**
   * Every argument is ignored here, unlike the IDE's layout.
   */
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
                           boolean sameSizeVertically) {
  }
}
