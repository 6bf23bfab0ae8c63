// Stand-in for the IDE's per-project registry of running debug processes.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerManager {
  private static final Key<XDebuggerManager> KEY = Key.create("XDebuggerManager");

  private final List<Object> processes = new CopyOnWriteArrayList<Object>();

  public static synchronized XDebuggerManager getInstance(Project project) {
    XDebuggerManager manager = KEY.get(project);
    if (manager == null) {
      manager = new XDebuggerManager();
      KEY.set(project, manager);
    }
    return manager;
  }

  /**
   * The IDE takes these from its running sessions; here only processes passed to addProcess count.
   */
  public <T> List<? extends T> getDebugProcesses(Class<T> processClass) {
    List<T> result = new ArrayList<T>();
    for (Object process : processes) {
      if (processClass.isInstance(process)) {
        result.add(processClass.cast(process));
      }
    }
    return result;
  }

  public void addProcess(Object process) {
    processes.add(process);
  }

  public void removeProcess(Object process) {
    processes.remove(process);
  }
}
