// Stand-in for the IDE's data context of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public interface DataContext {
  @Nullable
  Object getData(String dataId);
}
