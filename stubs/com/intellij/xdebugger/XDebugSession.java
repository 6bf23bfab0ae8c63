// Stand-in for the IDE's debug session.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;

public class XDebugSession {
  private final Project project;

  public XDebugSession(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }
}
