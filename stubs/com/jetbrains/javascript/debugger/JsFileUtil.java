// Stand-in for the JavaScript debugger's file helpers.
package com.jetbrains.javascript.debugger;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.fileTypes.FileType;

public final class JsFileUtil {
  public static boolean isScript(FileType fileType) {
    return fileType == JavaScriptFileType.INSTANCE;
  }
}
