// Stand-in for the IDE's CSS declaration block.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface CssBlock extends PsiElement {
  @Nullable
  CssDeclaration findDeclaration(String propertyName, boolean last);

  CssDeclaration[] getDeclarations();
}
