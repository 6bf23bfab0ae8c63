// Stand-in for the IDE's content of a tag.
package com.intellij.psi.xml;

public interface XmlTagValue {
  String getText();
}
