/*
 * Mirrors the editor caret into the browser. While enabled, a caret listener on all editors waits
 * for the caret to rest, builds a CSS selector for the HTML tag at the caret, and asks the page
 * inspector to highlight that element in the project's connected pages. A file may carry its own
 * executor under a user-data key, which is used instead of the default one. The executor and
 * project used last are kept so that setEnabled and hideAndIgnoreHighlightUntilElementChanged can
 * hide the highlight without an editor.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.liveEdit.CssSelectorCreator;
import com.jetbrains.liveEdit.LiveEditOptions;
import com.jetbrains.liveEdit.PageInspector;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementHighlighter {
  /**
   * The default executor records the tag before sending, so the same tag is not sent twice in a
   * row. It sends nothing when the tag has no containing file.
   */
  private final CaretHighlighter caretListener = new CaretHighlighter(new ElementHighlightExecutor() {
    @Override
    protected void doHighlight(Editor editor, Project project, XmlTag tag) {
      lastHighlightedTagRef = new WeakReference<XmlTag>(tag);
      CssSelectorCreator selectorCreator = new CssSelectorCreator().create(tag);
      String selector = selectorCreator.getSelector();
      PsiFile file = tag.getContainingFile();
      if (selector != null && file != null) {
        PageInspector.getInstance().highlightElement(project, file.getViewProvider().getVirtualFile(), selector, selectorCreator.selectorSubject());
      }
    }

    @Override
    protected void doHideHighlight(Project project, @Nullable XmlTag ifElement) {
      PageInspector.getInstance().hideHighlight(project);
    }
  });
  /**
   * Volatile because run reads it without taking the lock that setEnabled holds.
   */
  private volatile boolean enabled;

  // Hiding without an editor at hand goes through the executor and project of the last highlight.
  private volatile ElementHighlightExecutor lastExecutor;
  private volatile Project lastProject;

  public static ElementHighlighter getInstance() {
    return ServiceManager.getService(ElementHighlighter.class);
  }

  public static boolean isHighlightingNeed() {
    return LiveEditOptions.getInstance().isElementHighlighting();
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Synchronized so that registering and removing the listener follow the flag in order. A
   * repeated value returns early, so the listener is not added twice.
   */
  public synchronized void setEnabled(boolean value) {
    if (enabled == value) {
      return;
    }

    enabled = value;
    if (value) {
      EditorFactory.getInstance().getEventMulticaster().addCaretListener(caretListener);
    }
    else {
      EditorFactory.getInstance().getEventMulticaster().removeCaretListener(caretListener);
      // Drops any pending delayed run before hiding, so no highlight is sent after the switch-off.
      caretListener.cancel();
      if (lastExecutor != null && !lastProject.isDisposed()) {
        lastExecutor.hideHighlight(lastProject);
      }
      lastExecutor = null;
    }
  }

  // The executor keeps the tag as the last one highlighted, so it is highlighted again only after
  // the caret has been in another tag.
  public void hideAndIgnoreHighlightUntilElementChanged() {
    ElementHighlightExecutor executor = lastExecutor;
    XmlTag tag = executor == null || executor.lastHighlightedTagRef == null ? null : executor.lastHighlightedTagRef.get();
    // Hides only when a tag is still remembered and its project is open.
    if (tag != null && !lastProject.isDisposed()) {
      executor.doHideHighlight(lastProject, tag);
    }
  }

  private class CaretHighlighter extends ElementHighlighterOnCaretChangeBase {
    private volatile Editor editor;

    CaretHighlighter(@NotNull ElementHighlightExecutor pageExecutor) {
      super(pageExecutor);
    }

    @Override
    public void caretPositionChanged(@NotNull CaretEvent e) {
      // Remembers the editor of the latest event, so the delayed run works on whichever editor
      // moved the caret last.
      editor = e.getEditor();
      super.caretPositionChanged(e);
    }

    @Override
    public void run() {
      Editor editor = this.editor;
      Project project = editor.getProject();
      // Returns quietly if highlighting was switched off after the request, the project is gone or
      // disposed, or no page of the project is connected.
      if (!enabled || project == null || project.isDisposed() || !PageInspector.getInstance().hasConnections(project)) {
        return;
      }

      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      // Only HTML files are highlighted. An executor stored on the file under the key wins over
      // the default one.
      if (file != null && file.getFileType() == HtmlFileType.INSTANCE) {
        ElementHighlightExecutor executor = LiveEditElementPreviewProvider.CUSTOM_HIGHLIGHT_EXECUTOR_KEY.get(file);
        if (executor == null) {
          executor = highlightExecutor;
        }
        // Recorded before highlighting, so a later hide reaches the same executor and project.
        lastProject = project;
        lastExecutor = executor;
        executor.highlight(editor, project, null);
      }
    }
  }
}
