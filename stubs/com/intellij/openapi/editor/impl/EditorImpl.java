// Stand-in for the IDE's editor, with the user's hands: typing, replacing, deleting, moving the caret.
package com.intellij.openapi.editor.impl;

import com.intellij.idea.Ide;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.ui.AppUIUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

public class EditorImpl implements EditorEx, CaretModel {
  private final Document document;
  private final Project project;
  private final JTextArea component = new JTextArea();
  private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<CaretListener>();
  private volatile int caretOffset;
  // Set while the text area follows the editor, so that its caret moves are not taken for the user's.
  private boolean updatingComponent;

  private final DocumentListener documentListener = new DocumentListener() {
    @Override
    public void documentChanged(DocumentEvent e) {
      // Edits before the caret shift it; an edit around it puts it after the new text.
      if (e.getOffset() < caretOffset) {
        caretOffset = Math.max(e.getOffset() + e.getNewLength(), caretOffset + e.getNewLength() - e.getOldLength());
      }
      AppUIUtil.invokeOnEdt(new Runnable() {
        @Override
        public void run() {
          updatingComponent = true;
          component.setText(document.getText());
          component.setCaretPosition(Math.min(caretOffset, component.getDocument().getLength()));
          updatingComponent = false;
        }
      });
    }
  };

  EditorImpl(Document document, @Nullable Project project) {
    this.document = document;
    this.project = project;
    component.setText(document.getText());
    component.setCaretPosition(0);
    component.addCaretListener(new javax.swing.event.CaretListener() {
      @Override
      public void caretUpdate(javax.swing.event.CaretEvent e) {
        // A click in the text moves the editor's caret.
        if (!updatingComponent) {
          moveCaret(e.getDot());
        }
      }
    });
    document.addDocumentListener(documentListener);
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public CaretModel getCaretModel() {
    return this;
  }

  @Override
  public void setRendererMode(boolean isRendererMode) {
    component.setEditable(!isRendererMode);
  }

  public JComponent getComponent() {
    return component;
  }

  @Override
  public int getOffset() {
    return caretOffset;
  }

  @Override
  public void addCaretListener(CaretListener listener) {
    caretListeners.add(listener);
  }

  @Override
  public void removeCaretListener(CaretListener listener) {
    caretListeners.remove(listener);
  }

  void release() {
    document.removeDocumentListener(documentListener);
    caretListeners.clear();
  }

  /**
   * The IDE's editor has no such method. Typing is imitated here by inserting at the caret and
   * then moving the caret past the new text.
   */
  public void type(final String text) {
    Ide.onEdt(new Runnable() {
      @Override
      public void run() {
        int offset = caretOffset;
        replace(offset, offset, text);
        moveCaret(offset + text.length());
      }
    });
  }

  public void delete(int start, int end) {
    replace(start, end, "");
  }

  public void replace(final int start, final int end, final String text) {
    Ide.onEdt(new Runnable() {
      @Override
      public void run() {
        document.replaceString(start, end, text);
        // The IDE commits the PSI after each typed edit.
        if (project != null) {
          PsiDocumentManager.getInstance(project).commitDocument(document);
        }
      }
    });
  }

  public void moveCaret(final int offset) {
    Ide.onEdt(new Runnable() {
      @Override
      public void run() {
        if (offset == caretOffset) {
          return;
        }
        caretOffset = offset;
        if (component.getCaretPosition() != offset && offset <= component.getDocument().getLength()) {
          updatingComponent = true;
          component.setCaretPosition(offset);
          updatingComponent = false;
        }
        CaretEvent event = new CaretEvent(EditorImpl.this);
        for (CaretListener listener : caretListeners) {
          listener.caretPositionChanged(event);
        }
        ((EditorFactoryImpl)EditorFactory.getInstance()).caretMoved(event);
      }
    });
  }
}
