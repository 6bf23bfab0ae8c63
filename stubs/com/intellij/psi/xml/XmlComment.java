// Stand-in for the IDE's markup comment.
package com.intellij.psi.xml;

public interface XmlComment extends XmlTagChild {
}
