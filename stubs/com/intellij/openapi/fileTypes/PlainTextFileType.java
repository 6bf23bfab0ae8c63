// Stand-in for the IDE's plain text file type.
package com.intellij.openapi.fileTypes;

public class PlainTextFileType extends LanguageFileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() {
    // Language is null here, unlike the IDE's plain text language.
    super("PLAIN_TEXT", "txt", null);
  }
}
