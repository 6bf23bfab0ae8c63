// Stand-in for the IDE's command processor; the host keeps no undo history, so commands just run, and
// the documents they changed are committed afterwards.
package com.intellij.openapi.command;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.Nullable;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(@Nullable Project project, Runnable command, @Nullable String name, @Nullable Object groupId,
                             @Nullable Document document) {
    command.run();
    if (project != null) {
      PsiDocumentManager.getInstance(project).commitAllDocuments();
    }
  }

  public void runUndoTransparentAction(Runnable action) {
    action.run();
  }
}
