// Stand-in for the JavaScript debugger's extension that adds tabs to a debug session's window.
package com.jetbrains.javascript.debugger;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public interface RunnerContentProvider {
  ExtensionPointName<RunnerContentProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.javascript.debugger.runnerContentProvider");

  void registerContent(@NotNull RunnerLayoutUi ui, @NotNull JSDebugProcess<?> debugProcess, @NotNull AtomicInteger tabIdCounter);
}
