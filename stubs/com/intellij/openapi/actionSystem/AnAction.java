// Stand-in for the IDE's action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  protected AnAction(@Nullable String text) {
    templatePresentation.setText(text);
  }

  public Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);
}
