// Stand-in for the IDE's syntax tree node type.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;

public class IElementType {
  private final String name;
  private final Language language;

  /**
   * Unlike the IDE's, registers the type nowhere.
   */
  public IElementType(@NotNull String name, @NotNull Language language) {
    this.name = name;
    this.language = language;
  }

  public Language getLanguage() {
    return language;
  }

  @Override
  public String toString() {
    return name;
  }
}
