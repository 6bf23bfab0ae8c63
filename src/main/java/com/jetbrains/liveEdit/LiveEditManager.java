/*
 * Pushes edits to connected browser pages while live editing is on. Enabling a project registers a
 * PSI tree listener and a completion lookup listener under one per-project Disposable. Tree
 * changes go to the matching PsiSynchronizer, and SyncQueue later collects and runs every
 * synchronizer's flushed task after 300 ms, or at once in unit tests. A VFS listener, added on the
 * first enable, sends the full text of changed CSS or script files to PageInspector. Files marked
 * through ignoreFile are skipped by the tree listener, which LiveLookupListener uses while a
 * completion popup previews values.
 */
package com.jetbrains.liveEdit;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.pom.PomManager;
import com.intellij.pom.PomModelAspect;
import com.intellij.pom.event.PomModelEvent;
import com.intellij.pom.event.PomModelListener;
import com.intellij.pom.tree.TreeAspect;
import com.intellij.pom.tree.events.TreeChange;
import com.intellij.pom.tree.events.TreeChangeEvent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.Consumer;
import com.intellij.util.SmartList;
import com.intellij.util.containers.WeakList;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.javascript.debugger.JsFileUtil;
import com.jetbrains.liveEdit.highlighting.ElementHighlighter;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizer;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LiveEditManager extends SwitchControlledProjectService {
  /**
   * Holds the Disposable that owns a project's listeners; a non-null value means the project is
   * already enabled.
   */
  private static final Key<Disposable> DISPOSABLE_KEY = Key.create("liveEditEventListenerDisposable");

  /**
   * Extension point for factories that build a RangeValueSynchronizer for the element a completion
   * lookup was opened on.
   */
  private static final ExtensionPointName<RangeValueSynchronizerFactory<RangeValueSynchronizer>> LOOKUP_SYNCHRONIZER_FACTORY_EP_NAME =
    ExtensionPointName.create("com.jetbrains.liveEdit.lookupSynchronizerFactory");

  private final SyncQueue syncQueue;

  {
    // Instance initializer: the queue schedules its delayed runs on BrowserConnectionManager's
    // shared Alarm.
    syncQueue = new SyncQueue(BrowserConnectionManager.getInstance().getAlarm());
  }

  /**
   * Files whose tree changes are not synchronized. WeakList holds them weakly, and every access
   * synchronizes on the list itself.
   */
  private final List<VirtualFile> ignoredFiles = new WeakList<VirtualFile>();

  public static LiveEditManager getInstance() {
    // The manager is registered as a post-startup activity, so its instance is found among that
    // extension point's entries rather than as a service.
    return StartupActivity.POST_STARTUP_ACTIVITY.findExtension(LiveEditManager.class);
  }

  @Override
  public void runActivity(@NotNull Project project) {
    super.runActivity(project);

    // This only switches the highlighter on; a false option leaves its current state untouched
    // here.
    if (LiveEditOptions.getInstance().isElementHighlighting()) {
      ElementHighlighter.getInstance().setEnabled(true);
    }
  }

  @Override
  public boolean isEnabled() {
    return LiveEditOptions.getInstance().isLiveEditing();
  }

  /**
   * True until the first enable, so the application-wide VFS listener is added once no matter how
   * many projects get enabled. That listener is not tied to any project Disposable.
   */
  private boolean veryFirstProjectOpening = true;

  protected void enable(@NotNull Project project) {
    if (veryFirstProjectOpening) {
      veryFirstProjectOpening = false;
      addVfsListener();
    }

    // Returning here keeps a second set of listeners off an already enabled project.
    if (DISPOSABLE_KEY.get(project) != null) {
      return;
    }

    // Acts only when a new active lookup opens on a physical file with a PSI element. Each
    // synchronizer the factory yields gets a LiveLookupListener that previews completion items in
    // the browser.
    final PropertyChangeListener lookupChangeListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(@NotNull PropertyChangeEvent event) {
        if (!LookupManager.PROP_ACTIVE_LOOKUP.equals(event.getPropertyName())) {
          return;
        }

        final Lookup lookup = (Lookup)event.getNewValue();
        if (lookup == null) {
          return;
        }

        final PsiElement element = lookup.getPsiElement();
        if (element == null) {
          return;
        }

        final PsiFile file = lookup.getPsiFile();
        if (!file.isPhysical()) {
          return;
        }

        RangeValueSynchronizerFactory.apply(element, file, LOOKUP_SYNCHRONIZER_FACTORY_EP_NAME, new Consumer<RangeValueSynchronizer>() {
          @Override
          public void consume(RangeValueSynchronizer synchronizer) {
            lookup.addLookupListener(new LiveLookupListener(lookup, synchronizer));
          }
        });
      }
    };

    // Registering under the project disposes the listeners when the project closes, while disable
    // can dispose them earlier.
    final Disposable disposable = Disposer.newDisposable();
    DISPOSABLE_KEY.set(project, disposable);
    Disposer.register(project, disposable);
    PomManager.getModel(project).addModelListener(new MyPomModelListener(syncQueue), disposable);
    LookupManager.getInstance(project).addPropertyChangeListener(lookupChangeListener, disposable);
  }

  protected void disable(@NotNull Project project) {
    Disposable disposable = DISPOSABLE_KEY.get(project);
    if (disposable != null) {
      // The key is cleared before disposing so that a later enable registers fresh listeners.
      DISPOSABLE_KEY.set(project, null);
      Disposer.dispose(disposable);
    }
  }

  private void addVfsListener() {
    VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileAdapter() {
      @Override
      public void contentsChanged(@NotNull VirtualFileEvent event) {
        // Checked on every event because this listener stays registered after live editing is
        // switched off.
        if (!isEnabled() || !BrowserConnectionManager.getInstance().hasConnections()) {
          return;
        }

        final VirtualFile file = event.getFile();
        final FileType fileType = file.getFileType();
        // Only CSS and script file types are pushed; every other change is ignored.
        if (fileType != CssFileType.INSTANCE && !JsFileUtil.isScript(fileType)) {
          return;
        }

        final Project project = ProjectUtil.guessProjectForContentFile(file);
        if (project == null) {
          return;
        }

        String content;
        // Uses the cached Document's text when one exists. Otherwise it reads the file, returns
        // quietly if the file is invalid or missing, and rethrows any other I/O error unchecked.
        final Document document = FileDocumentManager.getInstance().getCachedDocument(file);
        if (document == null) {
          if (!file.isValid()) {
            return;
          }

          try {
            content = VfsUtilCore.loadText(file);
          }
          catch (FileNotFoundException ignored) {
            return;
          }
          catch (IOException e) {
            throw new RuntimeException(e);
          }
        }
        else {
          content = document.getText();
        }

        PageInspector dom = PageInspector.getInstance();
        // The type filter above ensures that any non-CSS file reaching this point is a script.
        if (fileType == CssFileType.INSTANCE) {
          dom.setStyleSheetText(project, file, content);
        }
        else {
          dom.setScriptSource(project, file, content);
        }
      }
    });
  }

  /**
   * Adding a file that is already present does nothing, so one un-ignore call removes it however
   * many times it was ignored.
   */
  public void ignoreFile(VirtualFile file, boolean ignore) {
    synchronized (ignoredFiles) {
      if (!ignore) {
        ignoredFiles.remove(file);
      }
      else if (!ignoredFiles.contains(file)) {
        ignoredFiles.add(file);
      }
    }
  }

  /**
   * Debounces synchronization. request queues this runnable 300 ms ahead, cancel withdraws a
   * pending request, and run drains each PsiSynchronizer's pending task. alarmRequested records
   * whether a request is outstanding; callers call request and cancel while holding lock.
   */
  private static class SyncQueue implements Runnable {
    private final Alarm alarm;
    private boolean alarmRequested;
    final Object lock = new Object();
    private final boolean isUnitTestMode;

    public SyncQueue(Alarm alarm) {
      this.alarm = alarm;
      isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();
    }

    public void request() {
      // In unit test mode, run clears this flag again straight away.
      alarmRequested = true;

      if (isUnitTestMode) {
        run();
      }
      else {
        // The only caller calls cancel under the same lock first, so at most one request is
        // queued.
        alarm.addRequest(this, 300);
      }
    }

    public boolean cancel() {
      if (!alarmRequested) {
        return false;
      }

      alarm.cancelRequest(this);
      alarmRequested = false;
      return true;
    }

    @Override
    public void run() {
      // Tasks are gathered under the lock but run after it is released, so their bodies never hold
      // the lock.
      List<Runnable> tasks = null;
      synchronized (lock) {
        alarmRequested = false;
        for (PsiSynchronizer synchronizer : Extensions.getExtensions(PsiSynchronizer.EP_NAME)) {
          Runnable task = synchronizer.flushSyncTask();
          if (task != null) {
            if (tasks == null) {
              tasks = new SmartList<Runnable>();
            }
            tasks.add(task);
          }
        }
      }

      if (tasks != null) {
        for (Runnable task : tasks) {
          task.run();
        }
      }
    }
  }

  /**
   * Runs pending work now if a delayed request was outstanding, and does nothing otherwise.
   * LiveLookupListener calls this when a lookup opens.
   */
  public void flush() {
    synchronized (syncQueue.lock) {
      if (syncQueue.cancel()) {
        syncQueue.run();
      }
    }
  }

  /**
   * Inner class so that update can read the manager's ignoredFiles.
   */
  private class MyPomModelListener implements PomModelListener {
    private final SyncQueue syncQueue;
    private final BrowserConnectionManager browserConnection = BrowserConnectionManager.getInstance();
    private final LiveEditOptions options = LiveEditOptions.getInstance();

    public MyPomModelListener(SyncQueue syncQueue) {
      this.syncQueue = syncQueue;
    }

    @Override
    public void modelChanged(PomModelEvent event) {
      // Only the TreeAspect change set is handled; other aspects in the event are ignored.
      for (PomModelAspect aspect : event.getChangedAspects()) {
        if (aspect instanceof TreeAspect) {
          update((TreeChangeEvent)event.getChangeSet(aspect));
          return;
        }
      }
    }

    @Override
    public boolean isAspectChangeInteresting(PomModelAspect aspect) {
      // Tree events are delivered only while live editing is on, a browser is connected, and the
      // aspect is the tree.
      return options.isLiveEditing() && browserConnection.hasConnections() && aspect instanceof TreeAspect;
    }

    private void update(TreeChangeEvent changeSet) {
      PsiFile file = (PsiFile)changeSet.getRootElement().getPsi();
      // Skips events with no PSI file, non-physical files, and projects with no connected page.
      if (file == null || !file.isPhysical() || !PageInspector.getInstance().hasConnections(file.getProject())) {
        return;
      }

      VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
      if (virtualFile instanceof LightVirtualFile) {
        return;
      }

      synchronized (ignoredFiles) {
        if (ignoredFiles.contains(virtualFile)) {
          return;
        }
      }

      final FileType fileType = virtualFile.getFileType();
      // Project and workspace configuration files are never pushed.
      if (ProjectUtil.isProjectOrWorkspaceFile(virtualFile, fileType)) {
        return;
      }

      FileType psiFileType = file.getFileType();
      // The PSI file type must equal the virtual file's type, unless the PSI type is JSPX.
      if (psiFileType != StdFileTypes.JSPX && fileType != psiFileType) {
        return;
      }

      PsiSynchronizer synchronizer = PsiSynchronizer.get(psiFileType);
      if (synchronizer == null) {
        return;
      }

      boolean updateScheduled = false;
      synchronized (syncQueue.lock) {
        // Cancel first. If a request was pending it is re-requested even when this change
        // schedules nothing, so the delay restarts from the latest change. For example, edits at 0
        // ms and 200 ms give one run at about 500 ms.
        boolean alarmCanceled = syncQueue.cancel();
        for (ASTNode changedElement : changeSet.getChangedElements()) {
          TreeChange changesByElement = changeSet.getChangesByElement(changedElement);
          final PsiElement parent = changedElement.getPsi();
          if (parent == null) {
            continue;
          }

          // schedule returns true when it queued work for the next flush.
          for (ASTNode child : changesByElement.getAffectedChildren()) {
            //noinspection ConstantConditions
            if (synchronizer
              .schedule(changesByElement.getChangeByChild(child).getChangeType(), child.getPsi(), parent, file)) {
              updateScheduled = true;
            }
          }
        }

        if (updateScheduled || alarmCanceled) {
          syncQueue.request();
        }
      }
    }
  }
}
