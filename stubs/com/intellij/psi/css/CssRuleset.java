// Stand-in for the IDE's CSS rule (selectors and block).
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface CssRuleset extends PsiElement {
  @Nullable
  CssBlock getBlock();

  @Nullable
  PsiElement getSelectorList();
}
