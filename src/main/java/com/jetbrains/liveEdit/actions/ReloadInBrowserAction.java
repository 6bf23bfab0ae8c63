/*
 * Reloads the current file's page in the browser. update enables the action only when a file is
 * resolvable and the project has a page-inspector connection or a JavaScript debug session
 * attached to a Firefox browser. actionPerformed resolves the file through getPsiFile and hands it
 * to a file-type-specific PsiSynchronizer when one exists. Otherwise it asks PageReloader to
 * reload pages belonging to the project.
 */
package com.jetbrains.liveEdit.actions;

import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.liveEdit.LiveEditBundle;
import com.jetbrains.liveEdit.PageInspector;
import com.jetbrains.liveEdit.PageReloader;
import com.jetbrains.liveEdit.PsiSynchronizer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReloadInBrowserAction extends AnAction {
  public ReloadInBrowserAction() {
    super(LiveEditBundle.message("actions.reloadInBrowser"));
  }

  @Override
  public void update(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) {
      e.getPresentation().setEnabled(false);
      return;
    }

    // The editor fallback here resolves the PSI file from the event's project, while getPsiFile
    // uses the editor's own project.
    PsiFile psiFile = getPsiFile(e.getDataContext());
    if (psiFile == null) {
      Editor editor = e.getData(CommonDataKeys.EDITOR);
      if (editor != null) {
        psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      }
    }

    boolean enabled;
    if (psiFile != null) {
      // An open inspector connection is enough to enable the action, so the debug-process scan
      // below runs only without one.
      if (PageInspector.getInstance().hasConnections(project)) {
        enabled = true;
      }
      else {
        enabled = false;
        // Among debug sessions only a Firefox browser enables reloading; a session whose
        // connection reports no browser, or any other family, leaves the action disabled.
        List<? extends JSDebugProcess> debugProcesses = XDebuggerManager.getInstance(project).getDebugProcesses(JSDebugProcess.class);
        if (!debugProcesses.isEmpty()) {
          for (JSDebugProcess debugProcess : debugProcesses) {
            WebBrowser browser = debugProcess.getConnection().getBrowser();
            if (browser != null && browser.getFamily().equals(BrowserFamily.FIREFOX)) {
              enabled = true;
              break;
            }
          }
        }
      }
    }
    else {
      enabled = false;
    }

    e.getPresentation().setEnabled(enabled);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    // Unlike update, this path has no project check; with neither a PSI file nor a usable editor
    // it quietly does nothing.
    PsiFile psiFile = getPsiFile(e.getDataContext());
    if (psiFile == null) {
      return;
    }

    // A synchronizer registered for this file type takes over the whole reload.
    PsiSynchronizer synchronizer = PsiSynchronizer.get(psiFile.getFileType());
    if (synchronizer != null) {
      synchronizer.reload(psiFile);
    }
    else {
      PageReloader.reloadBelongsToProject(psiFile, true);
    }
  }

  @Nullable
  private static PsiFile getPsiFile(@NotNull DataContext context) {
    // The PSI file from the data context takes priority; the editor's document is consulted only
    // when none is supplied.
    PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(context);
    if (psiFile != null) {
      return psiFile;
    }

    Editor editor = CommonDataKeys.EDITOR.getData(context);
    if (editor == null) {
      return null;
    }

    Project project = editor.getProject();
    // Returns null when the editor has no project or the project is not yet initialized.
    return project == null || !project.isInitialized() ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
  }
}
