// Stand-in for the IDE's file type registry.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.psi.css.CssFileType;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    if (extension.equals("html") || extension.equals("htm")) {
      return HtmlFileType.INSTANCE;
    }
    if (extension.equals("css")) {
      return CssFileType.INSTANCE;
    }
    // Any other name is plain text here, where the IDE gives UnknownFileType for unknown names.
    return extension.equals("js") ? JavaScriptFileType.INSTANCE : PlainTextFileType.INSTANCE;
  }
}
