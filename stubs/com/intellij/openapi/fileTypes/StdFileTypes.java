// Stand-in for the IDE's standard file types; the host has no JSP support, so JSPX matches no file.
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
  public static FileType JSPX = new LanguageFileType("JSPX", "jspx", null);
}
