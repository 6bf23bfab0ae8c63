/*
 * Saves every open document, deploys the saved file or files through a Deployer if one exists, and
 * then runs a follow-up task such as reloading browser pages through PageInspector. Each save is
 * wrapped in a Runnable and handed to IJSwingUtilities.invoke. The follow-up runs straight after
 * saving when Deployer.getInstance() returns null. Otherwise it runs only once the deploy result
 * is done.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IJSwingUtilities;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PageReloader {
  public static void reloadBelongsToProject(@NotNull PsiElement element, boolean triggeredByExplicitAction) {
    reloadBelongsToProject(element, null, triggeredByExplicitAction);
  }

  /**
   * A null selector reloads all of the project's pages. A non-null selector reloads only pages
   * found through reloadPagesContainingElement for that selector.
   */
  public static void reloadBelongsToProject(@NotNull PsiElement element, @Nullable String selector, boolean triggeredByExplicitAction) {
    save(element, domTask(element.getProject(), selector), triggeredByExplicitAction);
  }

  /**
   * Saves documents, deploys changes to remote server and then performs "callback" task (could be performed immediately).
   */
  public static void save(@NotNull PsiElement element, @NotNull Runnable task, boolean triggeredByExplicitAction) {
    // The file is taken from the view provider of the element's containing file, so the deploy
    // targets the virtual file behind that PSI.
    VirtualFile originalVFile = element.getContainingFile().getViewProvider().getVirtualFile();
    saveFile(originalVFile, element.getProject(), task, triggeredByExplicitAction);
  }

  /**
   * The actualizer gates everything: if it returns false, nothing is saved or deployed and the
   * callback never runs. This path always passes false as triggeredByExplicitAction.
   */
  public static void save(final List<PsiFile> files, final Condition<List<PsiFile>> actualizer, final Runnable callback) {
    saveFiles(files, callback, false, actualizer);
  }

  /**
   * PageInspector is looked up when the task runs, not when the task is created.
   */
  private static Runnable domTask(@NotNull final Project project, @Nullable final String selector) {
    return new Runnable() {
      @Override
      public void run() {
        PageInspector dom = PageInspector.getInstance();
        if (selector == null) {
          dom.reloadPages(project);
        } else {
          dom.reloadPagesContainingElement(project, selector);
        }
      }
    };
  }

  private static void saveFile(final VirtualFile file, final Project project, final Runnable callback, final boolean triggeredByExplicitAction) {
    IJSwingUtilities.invoke(new Runnable() {
      @Override
      public void run() {
        // When the project is disposed, nothing is saved and the callback is never run.
        if (project.isDisposed()) {
          return;
        }
        FileDocumentManager.getInstance().saveAllDocuments();

        Deployer deployer = Deployer.getInstance();
        if (deployer == null) {
          callback.run();
          return;
        }

        deployer.deploy(file, project, triggeredByExplicitAction).doWhenDone(callback);
      }
    });
  }

  private static void saveFiles(final List<PsiFile> files, final Runnable callback, final boolean triggeredByExplicitAction,
                                final Condition<List<PsiFile>> actualizer) {
    IJSwingUtilities.invoke(new Runnable() {
      @Override
      public void run() {
        if (!actualizer.value(files)) {
          return;
        }

        FileDocumentManager.getInstance().saveAllDocuments();
        final Deployer deployer = Deployer.getInstance();
        if (deployer == null) {
          callback.run();
          return;
        }

        // The callback fires after files.size() completions. For example, with 3 files of which 1
        // is invalid, setDone is called once right away and each of the two deploys calls
        // onUpdateFinished; the third completion runs the callback.
        ActionCallback actionCallback = new ActionCallback(files.size());
        actionCallback.doWhenDone(callback);
        final Runnable onUpdateFinished = actionCallback.createSetDoneRunnable();
        for (PsiFile file : files) {
          // Invalid files and files of disposed projects count as done without a deploy, so they
          // do not hold back the callback.
          if (!file.isValid() || file.getProject().isDisposed()) {
            actionCallback.setDone();
          }
          else {
            deployer.deploy(file, triggeredByExplicitAction).doWhenDone(onUpdateFinished);
          }
        }
      }
    });
  }
}
