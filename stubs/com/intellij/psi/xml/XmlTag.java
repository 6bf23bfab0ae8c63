// Stand-in for the IDE's XML/HTML tag.
package com.intellij.psi.xml;

import org.jetbrains.annotations.Nullable;

public interface XmlTag extends XmlTagChild {
  String getName();

  XmlTagValue getValue();

  @Nullable
  XmlTag findFirstSubTag(String name);

  XmlTag[] getSubTags();

  @Nullable
  XmlAttribute getAttribute(String name);
}
