// Stand-in for the IDE's CSS stylesheet element.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssStylesheet extends PsiElement {
  CssRuleset[] getRulesets(boolean includeNested);
}
