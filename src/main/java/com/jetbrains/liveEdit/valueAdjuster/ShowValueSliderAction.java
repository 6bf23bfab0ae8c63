package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.liveEdit.LiveEditBundle;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.PointerInfo;

import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a slider for the value at the caret; moving it edits the value and previews it in the page.
 */
public class ShowValueSliderAction extends AnAction {
  // The slider shown last, so tests can move it when no window is shown.
  static JSlider lastSlider;

  public ShowValueSliderAction() {
    super(LiveEditBundle.message("actions.adjustValue"));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    // Without an editor or file there is no element, and nothing is shown.
    PsiElement element = editor == null || file == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    // Elements without an adjuster get no slider.
    final ValueAdjusterFactory.ValueAdjuster adjuster = element == null ? null : ValueAdjusterFactory.forElement(element);
    if (adjuster == null) {
      return;
    }

    // Bounds and start position come from the adjuster.
    final JSlider slider = new JSlider(adjuster.getMinimum(), adjuster.getMaximum(), adjuster.getCurrentSliderValue());
    slider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent event) {
        // Fires on every change, dragging included, so the value is edited step by step.
        adjuster.setValue(editor, slider.getValue());
      }
    });
    // Set before the headless check, so tests without a window still get the slider.
    lastSlider = slider;
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }

    JPopupMenu popup = new JPopupMenu() {
      @Override
      public void setVisible(boolean visible) {
        // Any hide, including a click outside, disposes the adjuster.
        super.setVisible(visible);
        if (!visible) {
          adjuster.dispose();
        }
      }
    };
    popup.add(slider);
    // The editor offers no caret coordinates, so the popup opens where the pointer is.
    PointerInfo pointer = MouseInfo.getPointerInfo();
    // Without a pointer position the popup keeps its default location.
    if (pointer != null) {
      popup.setLocation(pointer.getLocation());
    }
    popup.setVisible(true);
  }
}
