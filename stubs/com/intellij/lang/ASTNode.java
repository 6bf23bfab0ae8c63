// Stand-in for the IDE's syntax tree node.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public interface ASTNode {
  IElementType getElementType();

  @Nullable
  PsiElement getPsi();

  int getStartOffset();

  int getTextLength();

  CharSequence getChars();

  @Nullable
  ASTNode getFirstChildNode();

  @Nullable
  ASTNode getTreeNext();

  @Nullable
  ASTNode findChildByType(IElementType type);
}
