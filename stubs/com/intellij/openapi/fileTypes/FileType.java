// Stand-in for the IDE's file type.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface FileType {
  String getName();

  String getDefaultExtension();

  @Nullable
  Icon getIcon();
}
