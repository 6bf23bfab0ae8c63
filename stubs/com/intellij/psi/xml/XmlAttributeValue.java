// Stand-in for the IDE's attribute value element.
package com.intellij.psi.xml;

public interface XmlAttributeValue extends XmlElement {
}
