// Stand-in for the IDE's script embedded in HTML.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSEmbeddedContent extends PsiElement {
}
