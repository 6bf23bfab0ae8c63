/*
 * For each changed virtual file, guesses the project that owns its content and asks
 * BackgroundTasksManager to find and run matching tasks. The method always returns true.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.BackgroundTasksManager;
import com.intellij.util.Processor;

import java.util.List;

final class FileWatcherCompilerTaskInvoker implements Processor<List<VirtualFile>> {
  @Override
  public boolean process(List<VirtualFile> files) {
    for (VirtualFile file : files) {
      Project project = ProjectUtil.guessProjectForContentFile(file);
      BackgroundTasksManager.tryFindTasksAndRun(file, project);
    }
    return true;
  }
}
