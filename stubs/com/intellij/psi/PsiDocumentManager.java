// Stand-in for the IDE's link between documents and their parsed files.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDocumentManager {
  private final PsiManager psiManager;

  private PsiDocumentManager(@NotNull PsiManager psiManager) {
    this.psiManager = psiManager;
  }

  /**
   * Builds a new manager on each call here; the IDE returns one shared service per project.
   */
  public static PsiDocumentManager getInstance(@NotNull Project project) {
    return new PsiDocumentManager(PsiManager.getInstance(project));
  }

  @Nullable
  public Document getDocument(@NotNull PsiFile file) {
    return FileDocumentManager.getInstance().getDocument(file.getViewProvider().getVirtualFile());
  }

  @Nullable
  public PsiFile getPsiFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : psiManager.findFile(file);
  }

  @Nullable
  private PsiFileImpl getCachedFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : psiManager.getCachedFile(file);
  }

  public void commitDocument(@NotNull Document document) {
    PsiFileImpl file = getCachedFile(document);
    if (file != null) {
      file.commit(document.getText());
    }
  }

  /**
   * Compares texts here, while the IDE tracks which documents have uncommitted changes.
   */
  public boolean isCommitted(@NotNull Document document) {
    PsiFileImpl file = getCachedFile(document);
    return file == null || file.getText().equals(document.getText());
  }

  public void commitAllDocuments() {
    for (PsiFileImpl file : psiManager.getCachedFiles()) {
      Document document = FileDocumentManager.getInstance().getCachedDocument(file.getVirtualFile());
      if (document != null) {
        commitDocument(document);
      }
    }
  }
}
