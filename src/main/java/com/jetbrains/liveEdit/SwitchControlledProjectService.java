/*
 * Startup activity that turns a feature on for each opened project when isEnabled is true and the
 * project is not the default one. setServiceEnabled finds the registered instance of a given
 * subclass and calls setEnabled on it. setEnabled runs enable or disable on every open non-default
 * project. Subclasses decide what isEnabled reports.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Activated on POST_STARTUP_ACTIVITY and disabled/enabled using StartupActivity.POST_STARTUP_ACTIVITY. To set the enabled state, use setServiceEnabled with the concrete subclass
 */
public abstract class SwitchControlledProjectService implements StartupActivity, DumbAware {
  @SuppressWarnings({"MethodOverridesStaticMethodOfSuperclass", "UnusedDeclaration"})
  public static <T extends SwitchControlledProjectService> void setServiceEnabled(Class<T> instanceOf, boolean value) {
    // The lookup is by the exact registered class, so the concrete subclass must be passed.
    T instance = StartupActivity.POST_STARTUP_ACTIVITY.findExtension(instanceOf);
    instance.setEnabled(value);
  }

  public void runActivity(@NotNull Project project) {
    if (isEnabled() && !project.isDefault()) {
      enable(project);
    }
  }

  protected abstract void enable(@NotNull Project project);

  protected abstract void disable(@NotNull Project project);

  public abstract boolean isEnabled();

  /**
   * The base version only applies the change to open projects. It does not change what isEnabled
   * returns.
   */
  public void setEnabled(boolean value) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (!project.isDefault()) {
        if (value) {
          enable(project);
        }
        else {
          disable(project);
        }
      }
    }
  }
}
