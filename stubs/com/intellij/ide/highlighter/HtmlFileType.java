// Stand-in for the IDE's HTML file type.
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

public class HtmlFileType extends LanguageFileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  private HtmlFileType() {
    super("HTML", "html", HTMLLanguage.INSTANCE);
  }
}
