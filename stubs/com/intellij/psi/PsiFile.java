// Stand-in for the IDE's parsed file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Only some of the IDE's file methods.
 */
public interface PsiFile extends PsiElement {
  PsiFile getOriginalFile();

  FileViewProvider getViewProvider();

  VirtualFile getVirtualFile();

  FileType getFileType();

  boolean isPhysical();
}
