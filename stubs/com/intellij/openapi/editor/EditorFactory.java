// Stand-in for the IDE's editor factory.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public abstract class EditorFactory {
  /**
   * A fixed instance made at class load, where the IDE's getInstance returns the application's
   * registered service.
   */
  private static final EditorFactory INSTANCE = new EditorFactoryImpl();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public abstract Editor createEditor(Document document, @Nullable Project project);

  public abstract void releaseEditor(Editor editor);

  public abstract EditorEventMulticaster getEventMulticaster();
}
