// Stand-in for the IDE's file type of a language; the host shows no icons.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class LanguageFileType implements FileType {
  private final String name;
  private final String extension;
  private final Language language;

  /**
   * Accepts a null language, unlike the IDE, whose constructor requires one.
   */
  protected LanguageFileType(String name, String extension, @Nullable Language language) {
    this.name = name;
    this.extension = extension;
    this.language = language;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDefaultExtension() {
    return extension;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return null;
  }

  public Language getLanguage() {
    return language;
  }
}
