// Stand-in for the IDE's default tab titles of a debugger window.
package com.intellij.execution.ui.layout;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface LayoutStateDefaults {
  LayoutStateDefaults initTabDefaults(int tabId, String text, @Nullable Icon icon);
}
