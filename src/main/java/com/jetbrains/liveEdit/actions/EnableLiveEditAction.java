/*
 * Exposes the live-editing flag as a checkable IDE toggle action that reads and writes the shared
 * LiveEditOptions singleton, so the action shows the current setting.
 */
package com.jetbrains.liveEdit.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.jetbrains.liveEdit.LiveEditBundle;
import com.jetbrains.liveEdit.LiveEditOptions;

class EnableLiveEditAction extends ToggleAction implements DumbAware {
  public EnableLiveEditAction() {
    super(LiveEditBundle.message("actions.enableLiveEdit"));
  }

  @Override
  public boolean isSelected(final AnActionEvent e) {
    return LiveEditOptions.getInstance().isLiveEditing();
  }

  @Override
  public void setSelected(final AnActionEvent e, boolean state) {
    // The new state goes straight into the shared options, which is what isSelected reads on the
    // next update.
    LiveEditOptions.getInstance().setLiveEditing(state, true);
  }
}
