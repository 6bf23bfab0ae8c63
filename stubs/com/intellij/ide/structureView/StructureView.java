// Stand-in for the IDE's structure view of a file.
package com.intellij.ide.structureView;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface StructureView extends Disposable {
  JComponent getComponent();

  boolean navigateToSelectedElement(boolean requestFocus);
}
