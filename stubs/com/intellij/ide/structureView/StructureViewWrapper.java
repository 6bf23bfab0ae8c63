// Stand-in for the IDE's structure tool window content.
package com.intellij.ide.structureView;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface StructureViewWrapper {
  JComponent getComponent();

  boolean selectCurrentElement(FileEditor fileEditor, VirtualFile file, boolean requestFocus);
}
