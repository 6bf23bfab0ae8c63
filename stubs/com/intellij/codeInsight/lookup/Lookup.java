// Stand-in for the IDE's completion popup.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Lookup {
  PsiFile getPsiFile();

  @Nullable
  PsiElement getPsiElement();

  @Nullable
  LookupElement getCurrentItem();

  void addLookupListener(@NotNull LookupListener listener);
}
