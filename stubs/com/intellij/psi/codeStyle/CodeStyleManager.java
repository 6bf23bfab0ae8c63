// Stand-in for the IDE's formatter entry point; formatting leaves the text as it is.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public PsiElement reformat(@NotNull PsiElement element, boolean canChangeWhiteSpacesOnly) {
    return element;
  }
}
