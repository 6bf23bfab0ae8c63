// Stand-in for the IDE's editor of a file.
package com.intellij.openapi.fileEditor;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface FileEditor extends Disposable {
  JComponent getComponent();

  @Nullable
  StructureViewBuilder getStructureViewBuilder();
}
