/*
 * Base slider adjuster that tracks an element's text with a range marker, parses that text into a
 * typed value and maps the value to and from a 0 to 100 slider position through a Mapper built
 * once from the initial value. setValue maps a slider position back to a value, rewrites the
 * marked text in an undoable write command, then calls sync. dispose releases the marker.
 */
package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

public abstract class AbstractAdjuster<T> extends ValueAdjusterFactory.ValueAdjuster {
  private final RangeMarker myMarker;
  private int myLastSliderValue;
  private final Mapper<T> myMapper;

  public AbstractAdjuster(PsiElement element) {
    Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(element.getContainingFile());
    assert document != null;
    // Order matters here: the marker must exist before getCurrentRealValue reads through it, and
    // the mapper must exist before getCurrentSliderValue uses it.
    myMarker = document.createRangeMarker(element.getTextRange());
    myMapper = createMapper(getCurrentRealValue());
    myLastSliderValue = getCurrentSliderValue();
  }

  @Override
  void setValue(Editor editor, int newValue) {
    // Repeated events for the same slider position are dropped, so no empty edit is recorded.
    if (newValue == myLastSliderValue) {
      return;
    }
    doSetValue(editor, myMapper.getRealValue(newValue));
    myLastSliderValue = newValue;
  }

  @Override
  public void dispose() {
    myMarker.dispose();
  }

  private void doSetValue(final Editor editor, final T newValue) {
    CommandProcessor.getInstance().executeCommand(
      editor.getProject(),
      new Runnable() {
        public void run() {
          ApplicationManager.getApplication().runWriteAction(new Runnable() {
            public void run() {
              // The text is written before sync, so the document already holds the new value when
              // subclasses react.
              myMarker.getDocument().replaceString(myMarker.getStartOffset(), myMarker.getEndOffset(), valueToString(newValue));
              sync(newValue);
            }
          });
        }
      },
      "Adjust Value", null, editor.getDocument());
  }

  protected abstract T valueFromString(String s);
  protected abstract String valueToString(T value);

  protected abstract void sync(T newValue);

  protected abstract Mapper<T> createMapper(T currentValue);

  @Override
  public int getMaximum() {
    return 100;
  }

  @Override
  public int getMinimum() {
    return 0;
  }

  private T getCurrentRealValue() {
    CharSequence s = myMarker.getDocument().getCharsSequence();
    s = s.subSequence(myMarker.getStartOffset(), myMarker.getEndOffset());
    return valueFromString(s.toString());
  }

  @Override
  public int getCurrentSliderValue() {
    return myMapper.getSliderValue(getCurrentRealValue());
  }
}
