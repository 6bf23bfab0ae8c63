// Stand-in for the IDE's tag attribute.
package com.intellij.psi.xml;

import org.jetbrains.annotations.Nullable;

public interface XmlAttribute extends XmlElement {
  String getName();

  @Nullable
  XmlAttributeValue getValueElement();

  @Nullable
  String getDisplayValue();

  @Override
  XmlTag getParent();

  void setValue(String value);
}
