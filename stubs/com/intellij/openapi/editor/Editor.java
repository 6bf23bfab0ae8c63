// Stand-in for the IDE's text editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public interface Editor {
  Document getDocument();

  @Nullable
  Project getProject();

  CaretModel getCaretModel();
}
