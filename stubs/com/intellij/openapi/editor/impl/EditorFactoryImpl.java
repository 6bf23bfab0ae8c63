// Stand-in for the IDE's editor factory and the multicaster of every editor's caret events.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class EditorFactoryImpl extends EditorFactory implements EditorEventMulticaster {
  private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<CaretListener>();

  public Document createDocument(CharSequence text, boolean acceptsSlashR, boolean forUseInNonAWTThread) {
    // forUseInNonAWTThread is ignored, whereas in the IDE it lets the document be changed off the
    // event dispatch thread.
    return new DocumentImpl(text, acceptsSlashR);
  }

  @Override
  public Editor createEditor(Document document, @Nullable Project project) {
    return new EditorImpl(document, project);
  }

  @Override
  public void releaseEditor(Editor editor) {
    ((EditorImpl)editor).release();
  }

  @Override
  public EditorEventMulticaster getEventMulticaster() {
    return this;
  }

  @Override
  public void addCaretListener(CaretListener listener) {
    caretListeners.add(listener);
  }

  @Override
  public void removeCaretListener(CaretListener listener) {
    caretListeners.remove(listener);
  }

  void caretMoved(CaretEvent event) {
    for (CaretListener listener : caretListeners) {
      listener.caretPositionChanged(event);
    }
  }
}
