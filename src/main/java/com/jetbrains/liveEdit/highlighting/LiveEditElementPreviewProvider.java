/*
 * Holds the user-data key under which a file can carry its own highlight executor.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.openapi.util.Key;

public final class LiveEditElementPreviewProvider {
  public static final Key<ElementHighlightExecutor> CUSTOM_HIGHLIGHT_EXECUTOR_KEY = Key.create("liveEdit.customHighlightExecutor");
}
