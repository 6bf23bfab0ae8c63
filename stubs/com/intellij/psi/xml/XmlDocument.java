// Stand-in for the IDE's markup document under the file.
package com.intellij.psi.xml;

import org.jetbrains.annotations.Nullable;

public interface XmlDocument extends XmlElement {
  @Nullable
  XmlTag getRootTag();
}
