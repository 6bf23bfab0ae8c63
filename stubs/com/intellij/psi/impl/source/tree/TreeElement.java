// Stand-in for the IDE's tree node, which is both syntax node and PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each node here is its own PSI element; in the IDE, getPsi may return a separate object.
 */
public abstract class TreeElement extends UserDataHolderBase implements ASTNode, PsiElement {
  final IElementType type;
  CompositeElement parent;

  protected TreeElement(@NotNull IElementType type) {
    this.type = type;
  }

  List<TreeElement> kids() {
    return Collections.emptyList();
  }

  @Override
  public IElementType getElementType() {
    return type;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public Language getLanguage() {
    return type.getLanguage();
  }

  /**
   * A node outside a file gives null here; the IDE's getProject is declared not null.
   */
  @Override
  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    TreeElement root = this;
    while (root.parent != null) {
      root = root.parent;
    }
    return root instanceof PsiFile ? (PsiFile)root : null;
  }

  @Override
  public boolean isValid() {
    PsiFile file = getContainingFile();
    return file != null && file.isValid();
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public CharSequence getChars() {
    return getText();
  }

  @Override
  public String getText() {
    StringBuilder builder = new StringBuilder();
    appendText(builder);
    return builder.toString();
  }

  abstract void appendText(StringBuilder builder);

  @Override
  public int getStartOffset() {
    if (parent == null) {
      return 0;
    }
    int offset = parent.getStartOffset();
    for (TreeElement sibling : parent.children) {
      if (sibling == this) {
        break;
      }
      offset += sibling.getTextLength();
    }
    return offset;
  }

  @Override
  public int getTextOffset() {
    return getStartOffset();
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  /**
   * Scans the parent's list, unlike the IDE's linked siblings.
   */
  @Nullable
  private TreeElement sibling(int delta) {
    if (parent == null) {
      return null;
    }
    int index = parent.children.indexOf(this) + delta;
    return index >= 0 && index < parent.children.size() ? parent.children.get(index) : null;
  }

  @Override
  public ASTNode getTreeNext() {
    return sibling(1);
  }

  @Override
  public PsiElement getNextSibling() {
    return sibling(1);
  }

  @Override
  public PsiElement getPrevSibling() {
    return sibling(-1);
  }

  @Override
  public ASTNode getFirstChildNode() {
    return kids().isEmpty() ? null : kids().get(0);
  }

  @Override
  public PsiElement getFirstChild() {
    return kids().isEmpty() ? null : kids().get(0);
  }

  @Override
  public PsiElement getLastChild() {
    return kids().isEmpty() ? null : kids().get(kids().size() - 1);
  }

  @Override
  public PsiElement[] getChildren() {
    return kids().toArray(new PsiElement[0]);
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    for (TreeElement child : kids()) {
      if (child.type == type) {
        return child;
      }
    }
    return null;
  }

  @Override
  public PsiElement findElementAt(int offset) {
    if (offset < 0 || offset >= getTextLength()) {
      return null;
    }
    for (TreeElement child : kids()) {
      if (offset < child.getTextLength()) {
        return child.findElementAt(offset);
      }
      offset -= child.getTextLength();
    }
    return this;
  }

  @Override
  public void delete() {
    replaceText(getStartOffset(), getStartOffset() + getTextLength(), "");
  }

  // PSI writes go through the document, which is then committed, as the IDE does.
  protected void replaceText(int start, int end, @NotNull String text) {
    PsiFile file = getContainingFile();
    if (file != null) {
      ((PsiFileImpl)file).replaceText(start, end, text);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + type;
  }
}
