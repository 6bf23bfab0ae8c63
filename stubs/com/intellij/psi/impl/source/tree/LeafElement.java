// Stand-in for the IDE's leaf of the syntax tree (a token).
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlToken;

import org.jetbrains.annotations.NotNull;

/**
 * Every leaf is an XmlToken here; in the IDE only XML tokens are.
 */
public class LeafElement extends TreeElement implements XmlToken {
  final String text;

  public LeafElement(@NotNull IElementType type, @NotNull String text) {
    super(type);
    this.text = text;
  }

  @Override
  public IElementType getTokenType() {
    return type;
  }

  @Override
  public int getTextLength() {
    return text.length();
  }

  @Override
  void appendText(StringBuilder builder) {
    builder.append(text);
  }

  public static class WhiteSpace extends LeafElement implements PsiWhiteSpace {
    public WhiteSpace(@NotNull IElementType type, @NotNull String text) {
      super(type, text);
    }
  }
}
