// Stand-in for the IDE's formatter of a text range; formatting leaves the text as it is.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class CodeFormatterFacade {
  public CodeFormatterFacade(@NotNull CodeStyleSettings settings) {
  }

  public ASTNode processRange(@NotNull ASTNode element, @NotNull Segment range) {
    return element;
  }
}
