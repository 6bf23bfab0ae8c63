// Stand-in for the IDE's whitespace element.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
