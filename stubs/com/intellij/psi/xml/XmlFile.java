// Stand-in for the IDE's parsed markup file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public interface XmlFile extends PsiFile {
  @Nullable
  XmlTag getRootTag();
}
