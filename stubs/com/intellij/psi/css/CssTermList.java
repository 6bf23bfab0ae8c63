// Stand-in for the IDE's CSS declaration value.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssTermList extends PsiElement {
}
