// Stand-in for the IDE's JavaScript file type.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

public class JavaScriptFileType extends LanguageFileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  private JavaScriptFileType() {
    super("JavaScript", "js", JavascriptLanguage.INSTANCE);
  }
}
