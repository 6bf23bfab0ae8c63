// Stand-in for the IDE's helper that collects the text of a syntax tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.xml.XmlComment;

import org.jetbrains.annotations.NotNull;

public class AstBufferUtil {
  public static class BufferVisitor {
    private final TreeElement element;
    private final boolean skipWhitespace;
    private final boolean skipComments;
    protected char[] buffer;
    protected int end;

    public BufferVisitor(@NotNull PsiElement element, boolean skipWhitespace, boolean skipComments) {
      this.element = (TreeElement)element;
      this.skipWhitespace = skipWhitespace;
      this.skipComments = skipComments;
    }

    private void visit(TreeElement node) {
      // Only XML comments are skipped here; the IDE skips every PsiComment.
      if (skipComments && node instanceof XmlComment || skipWhitespace && node instanceof PsiWhiteSpace) {
        return;
      }
      if (node instanceof CompositeElement) {
        visitComposite((CompositeElement)node);
      }
      else {
        String text = ((LeafElement)node).text;
        text.getChars(0, text.length(), buffer, end);
        end += text.length();
      }
    }

    public void visitComposite(CompositeElement composite) {
      for (TreeElement child : composite.children) {
        visit(child);
      }
    }

    public CharSequence createCharSequence() {
      buffer = new char[element.getTextLength()];
      end = 0;
      visit(element);
      return new String(buffer, 0, end);
    }
  }
}
