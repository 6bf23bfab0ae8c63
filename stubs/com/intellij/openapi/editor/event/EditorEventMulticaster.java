// Stand-in for the IDE's listeners to events of every editor.
package com.intellij.openapi.editor.event;

public interface EditorEventMulticaster {
  void addCaretListener(CaretListener listener);

  void removeCaretListener(CaretListener listener);
}
