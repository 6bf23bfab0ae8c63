// Stand-in for the IDE's caret listener.
package com.intellij.openapi.editor.event;

public interface CaretListener {
  void caretPositionChanged(CaretEvent e);
}
