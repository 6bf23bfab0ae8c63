// Stand-in for the IDE's form designer grid constraints, as grid bag constraints.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

public class GridConstraints extends GridBagConstraints {
  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_WEST = 8;
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    gridy = row;
    gridx = column;
    gridheight = rowSpan;
    gridwidth = colSpan;
    // Only west and centre anchors are kept, fill 3 (both) becomes NONE, and the size arguments
    // are ignored.
    this.anchor = anchor == ANCHOR_WEST ? WEST : CENTER;
    this.fill = fill == FILL_HORIZONTAL ? HORIZONTAL : fill == FILL_VERTICAL ? VERTICAL : NONE;
    weightx = (hSizePolicy & SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    weighty = (vSizePolicy & SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
  }
}
