// Stand-in for the IDE's lexer state, shared by the hand-written HTML and CSS parsers.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public abstract class TextParser {
  protected final String s;
  protected int p;
  private final IElementType whiteSpace;
  private final IElementType error;

  protected TextParser(@NotNull String text, @NotNull IElementType whiteSpace, @NotNull IElementType error) {
    s = text;
    this.whiteSpace = whiteSpace;
    this.error = error;
  }

  protected char at(int offset) {
    return offset < s.length() ? s.charAt(offset) : 0;
  }

  protected int skipWhiteSpace(int offset) {
    while (Character.isWhitespace(at(offset))) {
      offset++;
    }
    return offset;
  }

  protected void leaf(@NotNull CompositeElement parent, @NotNull IElementType type, int end) {
    parent.add(new LeafElement(type, s.substring(p, end)));
    p = end;
  }

  protected boolean whiteSpace(@NotNull CompositeElement parent) {
    int end = skipWhiteSpace(p);
    if (end == p) {
      return false;
    }
    parent.add(new LeafElement.WhiteSpace(whiteSpace, s.substring(p, end)));
    p = end;
    return true;
  }

  protected CompositeElement error() {
    return new CompositeElement.Error(error);
  }

  protected void badCharacter(@NotNull CompositeElement parent, @NotNull IElementType type) {
    CompositeElement error = error();
    leaf(error, type, p + 1);
    parent.add(error);
  }
}
