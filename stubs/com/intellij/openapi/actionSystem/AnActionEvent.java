// Stand-in for the IDE's action event.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation) {
    this.dataContext = dataContext;
    this.presentation = presentation;
  }

  @Nullable
  public Project getProject() {
    return CommonDataKeys.PROJECT.getData(dataContext);
  }

  public Presentation getPresentation() {
    return presentation;
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  @Nullable
  public <T> T getData(DataKey<T> key) {
    return key.getData(dataContext);
  }
}
