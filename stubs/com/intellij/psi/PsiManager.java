// Stand-in for the IDE's access to the parsed files of a project.
package com.intellij.psi;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.css.CssPsi;
import com.intellij.psi.impl.source.xml.HtmlPsi;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiManager {
  private static final Key<PsiManager> KEY = Key.create("psiManager");
  private static final Language TEXT = new Language("TEXT") {
  };

  private final Project project;
  private final Map<VirtualFile, PsiFileImpl> files = new HashMap<VirtualFile, PsiFileImpl>();

  private PsiManager(@NotNull Project project) {
    this.project = project;
  }

  public static synchronized PsiManager getInstance(@NotNull Project project) {
    PsiManager manager = KEY.get(project);
    if (manager == null) {
      manager = new PsiManager(project);
      KEY.set(project, manager);
    }
    return manager;
  }

  @Nullable
  public synchronized PsiFile findFile(@NotNull VirtualFile file) {
    PsiFileImpl psiFile = files.get(file);
    if (psiFile == null && file.isValid() && !file.isDirectory()) {
      Document document = FileDocumentManager.getInstance().getDocument(file);
      // A file without a document gives null here; the IDE parses the file's content without one.
      if (document == null) {
        return null;
      }
      FileType type = file.getFileType();
      if (type == HtmlFileType.INSTANCE) {
        psiFile = new HtmlPsi.File(project, file);
      }
      else if (type == CssFileType.INSTANCE) {
        psiFile = new CssPsi.File(project, file);
      }
      else {
        // Any type but HTML, CSS and JavaScript becomes plain text lines here; the IDE uses each
        // file type's own language.
        psiFile = new PsiFileImpl(type == JavaScriptFileType.INSTANCE ? JavaScriptFileType.INSTANCE.getLanguage() : TEXT, project, file);
      }
      psiFile.build(document.getText());
      files.put(file, psiFile);
    }
    return psiFile;
  }

  @Nullable
  synchronized PsiFileImpl getCachedFile(@NotNull VirtualFile file) {
    return files.get(file);
  }

  synchronized PsiFileImpl[] getCachedFiles() {
    return files.values().toArray(new PsiFileImpl[0]);
  }
}
