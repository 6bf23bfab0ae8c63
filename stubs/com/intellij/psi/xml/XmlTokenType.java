// Stand-in for the IDE's markup token types.
package com.intellij.psi.xml;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.tree.IElementType;

public interface XmlTokenType {
  /**
   * Each type here belongs to HTMLLanguage, while the IDE's markup tokens belong to its XML
   * language.
   */
  IElementType XML_START_TAG_START = new IElementType("XML_START_TAG_START", HTMLLanguage.INSTANCE);
  IElementType XML_END_TAG_START = new IElementType("XML_END_TAG_START", HTMLLanguage.INSTANCE);
  IElementType XML_TAG_END = new IElementType("XML_TAG_END", HTMLLanguage.INSTANCE);
  IElementType XML_EMPTY_ELEMENT_END = new IElementType("XML_EMPTY_ELEMENT_END", HTMLLanguage.INSTANCE);
  IElementType XML_NAME = new IElementType("XML_NAME", HTMLLanguage.INSTANCE);
  IElementType XML_EQ = new IElementType("XML_EQ", HTMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER", HTMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = new IElementType("XML_ATTRIBUTE_VALUE_TOKEN", HTMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER", HTMLLanguage.INSTANCE);
  IElementType XML_DATA_CHARACTERS = new IElementType("XML_DATA_CHARACTERS", HTMLLanguage.INSTANCE);
}
