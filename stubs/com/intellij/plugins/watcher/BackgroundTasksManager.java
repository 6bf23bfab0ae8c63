// Stand-in for the file-watcher plug-in, which runs the tasks the user configured for a file's extension.
package com.intellij.plugins.watcher;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class BackgroundTasksManager {
  // task -> file extension
  private static final Map<Processor<VirtualFile>, String> TASKS = new ConcurrentHashMap<Processor<VirtualFile>, String>();

  public static void addTask(String extension, Processor<VirtualFile> task) {
    TASKS.put(task, extension);
  }

  public static void tryFindTasksAndRun(VirtualFile file, @Nullable Project project) {
    for (Map.Entry<Processor<VirtualFile>, String> entry : TASKS.entrySet()) {
      if (entry.getValue().equals(file.getExtension())) {
        entry.getKey().process(file);
      }
    }
  }
}
