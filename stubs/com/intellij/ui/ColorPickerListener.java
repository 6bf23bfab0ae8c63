// Stand-in for the IDE's colour picker listener.
package com.intellij.ui;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public interface ColorPickerListener {
  void colorChanged(Color color);

  void closed(@Nullable Color color);
}
