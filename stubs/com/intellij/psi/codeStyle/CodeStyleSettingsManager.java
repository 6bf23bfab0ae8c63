// Stand-in for the IDE's per-project code style settings.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSettingsManager {
  /**
   * Fresh defaults on each call, unlike the IDE, which gives the project's settings.
   */
  public static CodeStyleSettings getSettings(@NotNull Project project) {
    return new CodeStyleSettings();
  }
}
