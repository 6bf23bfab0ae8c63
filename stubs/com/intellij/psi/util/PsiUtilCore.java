// Stand-in for the IDE's basic PSI helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.NotNull;

public class PsiUtilCore {
  public static boolean hasErrorElementChild(@NotNull PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof PsiErrorElement) {
        return true;
      }
    }
    return false;
  }
}
