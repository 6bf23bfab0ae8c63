// Stand-in for the IDE's "choose colour" completion item.
package com.intellij.xml.util;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class UserColorLookup extends LookupElement {
}
