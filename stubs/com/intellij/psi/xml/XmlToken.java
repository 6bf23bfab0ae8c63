// Stand-in for the IDE's markup token.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlToken extends XmlElement {
  IElementType getTokenType();
}
