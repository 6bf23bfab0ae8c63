/*
 * Keeps a local, in-memory CSS PSI copy of a browser stylesheet, reached through a WIP command
 * processor. getFile goes through the shared FILE_LOADER. The loader either applies queued
 * incremental update runnables to the existing PSI inside a write action, or fetches the
 * stylesheet text by its id and passes it to contentLoaded. contentLoaded builds the virtual file,
 * document and PSI on the first load and then reuses them, replacing only their text. onChanged
 * resets the loader so a later getFile loads again. Between stopUpdates and startUpdates, changes
 * are counted instead of applied.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.undo.UndoConstants;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.AsyncValueLoaderManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.DocumentUtil;
import com.intellij.util.PairConsumer;
import com.intellij.util.Url;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.wip.WipCommandProcessor;
import org.jetbrains.wip.protocol.css.CSSStyleSheetHeaderValue;
import org.jetbrains.wip.protocol.css.GetStyleSheetText;
import org.jetbrains.wip.protocol.css.GetStyleSheetTextResult;

class RemoteCssStyleSheet {
  private static final boolean NEED_TO_GET_TEXT_AFTER_CHANGE = true;

  /**
   * These fields are assigned only in contentLoaded. They are volatile because loader callbacks
   * and invokeLater tasks read them on other threads.
   */
  private volatile LightVirtualFile virtualFile;
  private volatile CssFile psiFile;

  volatile Document document;

  private final Project project;
  private final WipCommandProcessor commandProcessor;
  final CSSStyleSheetHeaderValue descriptor;
  final Url url;

  private volatile AsyncResult<CssFile> file;
  /**
   * Guarded by the instance monitor, since only synchronized methods touch it.
   */
  private boolean updatesStopped;
  /**
   * Counts the onChanged calls that arrive while updates are stopped.
   */
  private int changedCount;

  public RemoteCssStyleSheet(@NotNull CSSStyleSheetHeaderValue descriptor,
                             @NotNull Url url,
                             @NotNull WipCommandProcessor commandProcessor,
                             @NotNull Project project) {
    pendingUpdates = new ArrayList<Runnable>();
    this.descriptor = descriptor;
    this.url = url;
    this.commandProcessor = commandProcessor;
    this.project = project;
  }

  public static boolean isNeedToGetTextAfterChange() {
    return NEED_TO_GET_TEXT_AFTER_CHANGE;
  }

  @NotNull
  public AsyncResult<CssFile> getFile() {
    // onChanged and startUpdates call FILE_LOADER.reset for this sheet, which makes a later call
    // load again.
    return FILE_LOADER.get(this);
  }

  private void contentLoaded(@NotNull String text, @NotNull AsyncResult<CssFile> mainResult) {
    LightVirtualFile virtualFile = this.virtualFile;
    // First load: the virtual file, document and PSI are created here. Later loads take the else
    // branch.
    if (virtualFile == null) {
      virtualFile = new LightVirtualFile(url.trimParameters().toDecodedForm(), CssFileType.INSTANCE, text);
      Document document = ((EditorFactoryImpl)EditorFactory.getInstance()).createDocument(text, true, true);
      this.document = document;
      this.virtualFile = virtualFile;
      // Both the document and the file are marked so that undo does not record edits to this
      // browser-side copy.
      UndoConstants.DONT_RECORD_UNDO.set(document, Boolean.TRUE);
      UndoConstants.DONT_RECORD_UNDO.set(virtualFile, Boolean.TRUE);
      // Binding the document to the virtual file lets PsiManager and PsiDocumentManager work with
      // this copy.
      FileDocumentManagerImpl.registerDocument(document, virtualFile);

      PsiManager psiManager = PsiManager.getInstance(project);
      AccessToken token = ReadAction.start();
      PsiFile psiFile;
      try {
        psiFile = psiManager.findFile(virtualFile);
      }
      finally {
        token.finish();
      }

      // A non-CSS PSI rejects the result, but virtualFile and document stay assigned, so the next
      // load takes the update branch.
      if (psiFile instanceof CssFile) {
        this.psiFile = (CssFile)psiFile;
        mainResult.setDone((CssFile)psiFile);
      }
      else {
        String message = "cannot create css psi file from stylesheet " + virtualFile.getPath();
        PageInspectorImpl.LOG.warn(message);
        mainResult.reject(message);
      }
    }
    else {
      // The virtual file's content is replaced at once. The document text is replaced later on the
      // event thread, without undo, and then committed so the PSI matches before the result is
      // done.
      virtualFile.setContent(null, text, false);
      // ModalityState.any() lets this run even while a modal dialog is open.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          if (project.isDisposed()) {
            mainResult.reject("project disposed");
            return;
          }

          AccessToken token = WriteAction.start();
          try {
            DocumentUtil.writeInRunUndoTransparentAction(new Runnable() {
              @Override
              public void run() {
                document.setText(text);
              }
            });
            //noinspection ConstantConditions
            PsiDocumentManager.getInstance(project).commitDocument(document);
          }
          finally {
            token.finish();
          }

          mainResult.setDone(psiFile);
        }
      }, ModalityState.any());
    }
  }

  private static final AsyncValueLoaderManager<RemoteCssStyleSheet, CssFile> FILE_LOADER = new AsyncValueLoaderManager<RemoteCssStyleSheet, CssFile>(RemoteCssStyleSheet.class) {
    @Override
    public void load(@NotNull final RemoteCssStyleSheet styleSheet, @NotNull final AsyncResult<CssFile> result) {
      final List<Runnable> updates;
      // The list is copied and cleared under its own lock, so updates added while these run wait
      // for the next load.
      synchronized (styleSheet.pendingUpdates) {
        // copy, because the pending list is cleared right after
        updates = new ArrayList<Runnable>(styleSheet.pendingUpdates);
        if (!updates.isEmpty()) {
          styleSheet.pendingUpdates.clear();
        }
      }

      // The incremental path needs queued updates and a valid PSI. Otherwise the queue, already
      // cleared, is dropped and the full text is fetched instead.
      if (!updates.isEmpty()) {
        final CssFile psiFile = styleSheet.psiFile;
        if (psiFile != null && psiFile.isValid()) {
          final Runnable runnable = new Runnable() {
            @Override
            public void run() {
              // The first exception stops the remaining updates and rejects the result with its
              // message.
              try {
                for (Runnable update : updates) {
                  update.run();
                }
              }
              catch (Exception e) {
                //noinspection CallToExceptionalMethodCall
                result.reject(e.getMessage());
                return;
              }
              result.setDone(psiFile);
            }
          };

          Application application = ApplicationManager.getApplication();
          // Write actions need the event thread, so the work runs directly when already on it and
          // is queued with any modality otherwise.
          if (application.isDispatchThread()) {
            application.runWriteAction(runnable);
          }
          else {
            application.invokeLater(new Runnable() {
              @Override
              public void run() {
                ApplicationManager.getApplication().runWriteAction(runnable);
              }
            }, ModalityState.any());
          }

          return;
        }
      }

      // The fetched text is passed to contentLoaded, which completes the result.
      styleSheet.commandProcessor.send(result, new GetStyleSheetText(styleSheet.descriptor.styleSheetId()), new PairConsumer<GetStyleSheetTextResult, AsyncResult<CssFile>>() {
        @Override
        public void consume(GetStyleSheetTextResult result, AsyncResult<CssFile> mainResult) {
          styleSheet.contentLoaded(result.text(), mainResult);
        }
      });
    }
  };

  public synchronized void onChanged() {
    if (updatesStopped) {
      changedCount++;
      return;
    }

    FILE_LOADER.reset(this);
  }

  public synchronized void stopUpdates() {
    updatesStopped = true;
  }

  /**
   * With ignoreUpdate, one change counted during the stop, if any, is treated as this side's own
   * edit. A reload happens only if changes remain, so if one change came in and one is ignored, no
   * reload happens.
   */
  public synchronized void startUpdates(boolean ignoreUpdate) {
    updatesStopped = false;
    if (ignoreUpdate && changedCount > 0) {
      changedCount--;
    }
    if (changedCount > 0) {
      changedCount = 0;
      FILE_LOADER.reset(this);
    }
  }

  private final List<Runnable> pendingUpdates;
  /**
   * Calls startUpdates(true), which ends a stop and treats one counted change as this edit. For
   * example, one change during the stop gives a count of 1, which drops to 0, so no reload
   * happens. Two changes leave 1, which triggers a reset.
   */
  public void addIncrementalUpdate(@NotNull Runnable runnable) {
    synchronized (pendingUpdates) {
      pendingUpdates.add(runnable);
    }

    startUpdates(true);
  }

  /**
   * Drops only the updates that no load has taken yet.
   */
  public void removeIncrementalUpdates() {
    synchronized (pendingUpdates) {
      pendingUpdates.clear();
    }
  }
}
