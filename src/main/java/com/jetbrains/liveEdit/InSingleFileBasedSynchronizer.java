/*
 * Base for synchronizers that send a changed file's entire text to the page. sync pushes each file
 * in turn, and a file whose text the inherited check rejects is skipped. reload saves the file
 * first and only then lets the subclass reload the page, so subclasses supply just doSyncValidFile
 * and doReload.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// synchronizes each changed file as a whole
public abstract class InSingleFileBasedSynchronizer extends FileBasedSynchronizer {
  @Override
  protected final void sync(List<PsiFile> files) {
    for (PsiFile file : files) {
      syncValidFile(file);
    }
  }

  protected final void syncValidFile(@NotNull PsiFile file) {
    // A null text means the file is not valid, so nothing is sent.
    String text = getFileTextIfValidAndRemoveRelatedPendingElements(file);
    if (text == null) {
      return;
    }

    doSyncValidFile(file.getProject(), getVirtualFile(file), text);
  }

  protected static VirtualFile getVirtualFile(PsiFile file) {
    // Goes through the original file, so a copy resolves to the original's virtual file.
    return file.getOriginalFile().getViewProvider().getVirtualFile();
  }

  protected abstract void doSyncValidFile(Project project, VirtualFile virtualFile, String text);

  @Override
  public final void reload(PsiFile psiFile) {
    final Project project = psiFile.getProject();
    final VirtualFile virtualFile = getVirtualFile(psiFile);
    saveFile(psiFile, new Runnable() {
      @Override
      public void run() {
        doReload(project, virtualFile);
      }
    });
  }

  protected abstract void doReload(Project project, VirtualFile virtualFile);
}
