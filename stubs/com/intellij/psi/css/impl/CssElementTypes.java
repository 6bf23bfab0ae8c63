// Stand-in for the IDE's CSS node types.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssFileType;
import com.intellij.psi.tree.IElementType;

public interface CssElementTypes {
  IElementType CSS_NUMBER = new IElementType("CSS_NUMBER", CssFileType.INSTANCE.getLanguage());
}
