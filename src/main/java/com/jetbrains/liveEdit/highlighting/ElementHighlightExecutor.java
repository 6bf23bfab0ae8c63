/*
 * Highlights a given tag, or the tag at the caret, through subclass hooks, and skips the work when
 * that tag is the one highlighted last. A weak reference remembers that tag so a removed tag can
 * still be collected. Hiding clears the reference before calling the hook, so the next highlight
 * goes through.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ElementHighlightExecutor {
  // Set by doHighlight; that tag is not highlighted again while it stays the one at the caret.
  protected WeakReference<XmlTag> lastHighlightedTagRef;

  public void highlight(@NotNull Editor editor, @NotNull Project project, @Nullable XmlTag tag) {
    if (tag == null) {
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      // Takes the innermost tag containing the caret offset, the element itself included, since
      // strict is false. With no file or no enclosing tag, any highlight is hidden instead.
      tag = file == null ? null : PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), XmlTag.class, false);
      if (tag == null) {
        hideHighlight(project);
        return;
      }
    }

    if (lastHighlightedTagRef == null || lastHighlightedTagRef.get() != tag) {
      doHighlight(editor, project, tag);
    }
  }

  public void hideHighlight(@NotNull Project project) {
    XmlTag tag = lastHighlightedTagRef == null ? null : lastHighlightedTagRef.get();
    lastHighlightedTagRef = null;
    doHideHighlight(project, tag);
  }

  protected abstract void doHighlight(Editor editor, Project project, XmlTag tag);

  protected abstract void doHideHighlight(Project project, @Nullable XmlTag ifElement);
}
