// Stand-in for the IDE's Select In > Structure target.
package com.intellij.ide.impl;

import com.intellij.ide.structureView.StructureViewWrapper;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public class StructureViewSelectInTarget {
  public static final Key<StructureViewWrapper> CUSTOM_STRUCTURE_VIEW_KEY = Key.create("customStructureView");

  public static boolean select(Editor editor) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
    StructureViewWrapper wrapper = file == null ? null : CUSTOM_STRUCTURE_VIEW_KEY.get(file);
    return wrapper != null && wrapper.selectCurrentElement(null, file, true);
  }
}
