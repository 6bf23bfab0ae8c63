/*
 * Hosts a lazily built structure view for a text editor inside a panel that is handed out at once,
 * while it is still empty. Calling setTextEditor, the panel first gaining an ancestor, and each
 * change in its showing state all schedule a debounced rebuild through one alarm, and run carries
 * out that rebuild. The rebuild creates the structure view once, ties its disposal to the editor,
 * and replays any selection that was requested while the view could not navigate yet.
 */
package com.jetbrains.liveEdit.elementsInspector;

import com.intellij.ide.structureView.StructureView;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewWrapper;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AncestorListenerAdapter;
import com.intellij.util.Alarm;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;

public class InspectorStructureViewWrapper implements StructureViewWrapper, Runnable {
  private final JPanel componentWrapper;
  private StructureView structureView;
  private TextEditor textEditor;
  /**
   * Pending selection request: -1 means none, 0 means navigate without focus, and 1 means navigate
   * and request focus. It is set by selectCurrentElement and read by rebuild.
   */
  private int selectionPending = -1;
  private final Alarm updateAlarm;

  public InspectorStructureViewWrapper(Disposable parentDisposable) {
    super();

    componentWrapper = new JPanel(new BorderLayout());
    updateAlarm = new Alarm(parentDisposable);

    componentWrapper.addAncestorListener(new AncestorListenerAdapter() {
      @Override
      public void ancestorAdded(AncestorEvent event) {
        // One-shot listener: it removes itself, so only the first ancestor addition triggers a
        // rebuild this way.
        componentWrapper.removeAncestorListener(this);
        scheduleRebuild();
      }
    });

    componentWrapper.addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
          scheduleRebuild();
        }
      }
    });
  }

  @Override
  public void run() {
    rebuild();
  }

  private void scheduleRebuild() {
    if (updateAlarm.isDisposed()) {
      return;
    }

    // Cancelling first makes repeated triggers collapse into one rebuild, which runs 500 ms after
    // the last of them.
    updateAlarm.cancelAllRequests();
    updateAlarm.addRequest(this, 500);
  }

  private void rebuild() {
    if (textEditor == null) {
      return;
    }

    // The view is created at most once, so a later setTextEditor call keeps the view that was
    // already built.
    if (structureView == null) {
      StructureViewBuilder structureViewBuilder = textEditor.getStructureViewBuilder();
      assert structureViewBuilder != null;
      structureView = structureViewBuilder.createStructureView(textEditor, textEditor.getEditor().getProject());
      Disposer.register(textEditor, structureView);
      componentWrapper.add(structureView.getComponent(), BorderLayout.CENTER);
    }
    if (selectionPending != -1) {
      structureView.navigateToSelectedElement(selectionPending != 0);
    }
  }

  @Override
  public JPanel getComponent() {
    return componentWrapper;
  }

  public void setTextEditor(TextEditor textEditor) {
    this.textEditor = textEditor;
    scheduleRebuild();
  }

  @Override
  public boolean selectCurrentElement(FileEditor fileEditor, VirtualFile file, boolean requestFocus) {
    // Navigates now only when the panel is on screen and no rebuild is queued; otherwise the
    // request is stored for rebuild to replay.
    if (componentWrapper.isShowing() && updateAlarm.isEmpty()) {
      structureView.navigateToSelectedElement(requestFocus);
    }
    else {
      selectionPending = requestFocus ? 1 : 0;
    }

    return true;
  }
}
