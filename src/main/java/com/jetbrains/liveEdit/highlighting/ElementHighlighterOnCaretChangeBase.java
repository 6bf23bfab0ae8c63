/*
 * A caret listener that defers its work. Each caret move restarts a single 300 ms alarm whose
 * action is this object's run, so subclasses act once the caret has stopped. In unit-test mode run
 * is called at once.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.util.SingleAlarm;

import org.jetbrains.annotations.NotNull;

public abstract class ElementHighlighterOnCaretChangeBase implements CaretListener, Runnable {
  protected final ElementHighlightExecutor highlightExecutor;
  private final SingleAlarm alarm = new SingleAlarm(this, 300);

  protected ElementHighlighterOnCaretChangeBase(@NotNull ElementHighlightExecutor highlightExecutor) {
    this.highlightExecutor = highlightExecutor;
  }

  @Override
  public void caretPositionChanged(@NotNull CaretEvent e) {
    // Waits until the caret rests, so that moving through a file does not highlight every tag on the way.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      run();
    }
    else {
      alarm.cancelAndRequest();
    }
  }

  /**
   * Detaches from one editor and drops any pending run.
   */
  public void dispose(@NotNull Editor editor) {
    editor.getCaretModel().removeCaretListener(this);
    cancel();
  }

  void cancel() {
    alarm.cancelAllRequests();
  }
}
