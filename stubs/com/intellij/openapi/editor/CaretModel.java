// Stand-in for the IDE's editor caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretListener;

public interface CaretModel {
  int getOffset();

  void addCaretListener(CaretListener listener);

  void removeCaretListener(CaretListener listener);
}
