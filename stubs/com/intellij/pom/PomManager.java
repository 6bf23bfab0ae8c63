// Stand-in for the IDE's access to a project's program model.
package com.intellij.pom;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;

public class PomManager {
  private static final Key<PomModel> KEY = Key.create("pomModel");

  public static synchronized PomModel getModel(@NotNull Project project) {
    PomModel model = KEY.get(project);
    if (model == null) {
      model = new PomModel();
      KEY.set(project, model);
    }
    return model;
  }
}
