// Stand-in for the IDE's colour picker dialog, driven by the user's hands.
package com.intellij.ui;

import com.intellij.psi.PsiElement;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorPicker {
  private final List<ColorPickerListener> listeners = new ArrayList<ColorPickerListener>();

  private ColorPicker(@Nullable PsiElement element) {
    for (ColorPickerListenerFactory factory : ColorPickerListenerFactory.EP_NAME.getExtensions()) {
      ColorPickerListener listener = factory.createListener(element);
      if (listener != null) {
        listeners.add(listener);
      }
    }
  }

  public static ColorPicker open(@Nullable PsiElement element) {
    return new ColorPicker(element);
  }

  // The dialog works on the event dispatch thread, as in the IDE.
  public void choose(@NotNull final Color color) {
    AppUIUtil.invokeOnEdt(new Runnable() {
      @Override
      public void run() {
        for (ColorPickerListener listener : listeners) {
          listener.colorChanged(color);
        }
      }
    });
  }

  public void close(@Nullable final Color color) {
    AppUIUtil.invokeOnEdt(new Runnable() {
      @Override
      public void run() {
        for (ColorPickerListener listener : listeners) {
          listener.closed(color);
        }
      }
    });
  }
}
