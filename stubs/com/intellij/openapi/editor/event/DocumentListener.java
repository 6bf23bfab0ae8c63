// Stand-in for the IDE's document listener.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
  default void beforeDocumentChange(DocumentEvent event) {
  }

  void documentChanged(DocumentEvent event);
}
