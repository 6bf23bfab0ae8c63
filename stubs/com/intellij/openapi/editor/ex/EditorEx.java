// Stand-in for the IDE's extended editor.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
  void setRendererMode(boolean isRendererMode);
}
