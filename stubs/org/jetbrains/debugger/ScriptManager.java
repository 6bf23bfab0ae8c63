// Stand-in for the debugger's view of the scripts a debugged program loaded.
package org.jetbrains.debugger;

import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public interface ScriptManager {
  // stops when the processor returns false
  void forEachScript(@NotNull Processor<Script> processor);

  void setSourceOnRemote(@NotNull Script script, @NotNull String newSource, boolean preview);
}
