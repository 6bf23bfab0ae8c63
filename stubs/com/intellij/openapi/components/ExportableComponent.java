// Stand-in for the IDE's contract of components whose settings can be exported.
package com.intellij.openapi.components;

import java.io.File;

public interface ExportableComponent {
  File[] getExportFiles();

  String getPresentableName();
}
