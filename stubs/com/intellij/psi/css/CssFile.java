// Stand-in for the IDE's parsed CSS file.
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public interface CssFile extends PsiFile {
  @Nullable
  CssStylesheet getStylesheet();
}
