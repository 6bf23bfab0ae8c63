// Stand-in for the IDE's debugger window layout.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.LayoutStateDefaults;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface RunnerLayoutUi {
  LayoutStateDefaults getDefaults();

  ContentManager getContentManager();

  Content createContent(String contentId, JComponent component, String displayName, @Nullable Icon icon, @Nullable JComponent toFocus);

  Content addContent(Content content, int tabId, PlaceInGrid placeInGrid, boolean minimized);
}
