// Stand-in for the JavaScript debugger's mapping between the URLs a browser loads and the project's files.
package com.intellij.javascript.debugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DebuggableFileFinder {
  @Nullable
  VirtualFile findFile(@NotNull Url url, @NotNull Project project);

  @NotNull
  Collection<Url> getRemoteUrls(@NotNull VirtualFile file);
}
