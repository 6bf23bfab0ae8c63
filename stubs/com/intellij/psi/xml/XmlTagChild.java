// Stand-in for the IDE's element inside a tag's content.
package com.intellij.psi.xml;

import org.jetbrains.annotations.Nullable;

public interface XmlTagChild extends XmlElement {
  @Nullable
  XmlTag getParentTag();
}
