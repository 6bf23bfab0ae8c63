// Stand-in for the IDE's text inside a tag.
package com.intellij.psi.xml;

public interface XmlText extends XmlTagChild {
  void setValue(String value);
}
