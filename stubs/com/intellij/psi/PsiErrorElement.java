// Stand-in for the IDE's marker of a syntax error.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
}
