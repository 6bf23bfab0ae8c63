// Stand-in for the IDE's project lookup helpers.
package com.intellij.openapi.project;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

public class ProjectUtil {
  @Nullable
  public static Project guessProjectForContentFile(VirtualFile file) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (file.getPath().startsWith(project.getBaseDir().getPath() + "/")) {
        return project;
      }
    }
    return null;
  }

  public static boolean isProjectOrWorkspaceFile(VirtualFile file, FileType fileType) {
    // Ignores fileType and matches by path only, unlike the IDE.
    return file.getPath().contains("/.idea/") || file.getPath().matches(".*\\.(ipr|iws|iml)");
  }
}
