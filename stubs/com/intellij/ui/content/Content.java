// Stand-in for the IDE's content of a window tab.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
  private final JComponent component;
  private final String displayName;

  public Content(JComponent component, String displayName) {
    this.component = component;
    this.displayName = displayName;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setCloseable(boolean closeable) {
    // The stand-in window has no close buttons on its contents.
  }
}
