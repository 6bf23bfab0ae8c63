// Stand-in for the IDE's open editors of a project (the user's hand that opens a file).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

public class FileEditorManager {
  private final Project project;

  private FileEditorManager(Project project) {
    this.project = project;
  }

  public static FileEditorManager getInstance(Project project) {
    // New each call; the IDE keeps one per project.
    return new FileEditorManager(project);
  }

  public Editor openTextEditor(VirtualFile file) {
    TextEditor editor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, file);
    Disposer.register(project, editor);
    // an opened file is parsed at once, so its first edit is already a tree change
    PsiManager.getInstance(project).findFile(file);
    return editor.getEditor();
  }
}
