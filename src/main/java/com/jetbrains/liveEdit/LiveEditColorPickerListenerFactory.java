/*
 * Connects the color picker to live editing. For a valid element inside a file, it asks
 * RangeValueSynchronizerFactory for a synchronizer and wraps it in a listener. Each color the
 * picker reports is converted to the declaration type read from the element and then synced.
 * Closing with a color syncs it once more, and closing without one reverts.
 */
package com.jetbrains.liveEdit;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.browse.ColorDeclarationType;
import com.intellij.psi.css.impl.util.CssPsiColorUtil;
import com.intellij.ui.ColorPickerListener;
import com.intellij.ui.ColorPickerListenerFactory;
import com.intellij.util.Function;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizer;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizerFactory;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

class LiveEditColorPickerListenerFactory extends ColorPickerListenerFactory {
  @Override
  @Nullable
  public ColorPickerListener createListener(@Nullable final PsiElement element) {
    // A missing or invalid element, or one outside any file, gets no listener.
    if (element == null || !element.isValid()) {
      return null;
    }

    PsiFile file = element.getContainingFile();
    if (file == null) {
      return null;
    }

    return RangeValueSynchronizerFactory.applyAndGet(element, file, new Function<RangeValueSynchronizer, ColorPickerListener>() {
      @Override
      public ColorPickerListener fun(RangeValueSynchronizer synchronizer) {
        // The declaration type is read once, when the listener is built, so every later color uses
        // the element's original type.
        return new MyColorPickerListener(synchronizer, ColorDeclarationType.fromColorTerm(element));
      }
    });
  }

  private static class MyColorPickerListener implements ColorPickerListener {
    private final RangeValueSynchronizer colorSynchronizer;
    private final ColorDeclarationType type;

    public MyColorPickerListener(RangeValueSynchronizer colorSynchronizer, ColorDeclarationType type) {
      this.colorSynchronizer = colorSynchronizer;
      this.type = type;
    }

    @Override
    public void colorChanged(Color color) {
      colorSynchronizer.sync(CssPsiColorUtil.convertTo(type, color));
    }

    @Override
    public void closed(@Nullable Color color) {
      if (color != null) {
        colorSynchronizer.sync(CssPsiColorUtil.convertTo(type, color));
      }
      else {
        colorSynchronizer.revert();
      }
    }
  }
}
