/*
 * Extension point for per-file-type synchronizers that queue PSI changes, hand back a task that
 * applies them, and reload files. get checks the registered extensions in order and returns the
 * first whose canHandle accepts the type, or null if none does.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiSynchronizer {
  public static final ExtensionPointName<PsiSynchronizer> EP_NAME = ExtensionPointName.create("com.jetbrains.liveEdit.synchronizer");

  public abstract boolean canHandle(FileType fileType);

  /**
   * Schedule psi update
   */
  public abstract boolean schedule(int changeType,
                                   @NotNull PsiElement oldElement,
                                   @NotNull PsiElement newElement,
                                   @NotNull PsiFile file);

  /**
   * Returns runnable (if any) that will make schedule actually happened
   */
  @Nullable
  public abstract Runnable flushSyncTask();

  public abstract void reload(PsiFile psiFile);

  @Nullable
  public static PsiSynchronizer get(FileType fileType) {
    // Order matters, because the first match wins even if later extensions also accept the type.
    for (PsiSynchronizer synchronizer : EP_NAME.getExtensions()) {
      if (synchronizer.canHandle(fileType)) {
        return synchronizer;
      }
    }
    return null;
  }
}
