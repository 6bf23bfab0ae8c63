// Stand-in for the IDE's CSS declaration.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface CssDeclaration extends PsiElement {
  String getPropertyName();

  boolean isImportant();

  @Nullable
  CssTermList getValue();

  /**
   * Untyped here; the IDE returns a descriptor.
   */
  @Nullable
  Object getDescriptor();

  void setValue(String value);
}
