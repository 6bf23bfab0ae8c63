// Stand-in for the IDE's list of open projects.
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();

  /**
   * A public list that callers fill by hand, unlike the IDE's manager.
   */
  public final List<Project> openProjects = new CopyOnWriteArrayList<Project>();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project[] getOpenProjects() {
    return openProjects.toArray(new Project[0]);
  }
}
