// Stand-in for the IDE's on/off action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public abstract class ToggleAction extends AnAction {
  protected ToggleAction(@Nullable String text) {
    super(text);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
