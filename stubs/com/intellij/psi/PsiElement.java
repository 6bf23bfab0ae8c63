// Stand-in for the IDE's program structure element.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Only a subset of the IDE's element methods is declared here.
 */
public interface PsiElement extends UserDataHolder {
  Project getProject();

  @Nullable
  PsiFile getContainingFile();

  boolean isValid();

  ASTNode getNode();

  Language getLanguage();

  @Nullable
  PsiElement getParent();

  @Nullable
  PsiElement getPrevSibling();

  @Nullable
  PsiElement getNextSibling();

  @Nullable
  PsiElement getFirstChild();

  @Nullable
  PsiElement getLastChild();

  PsiElement[] getChildren();

  @Nullable
  PsiElement findElementAt(int offset);

  String getText();

  int getTextLength();

  int getTextOffset();

  TextRange getTextRange();

  void delete();
}
