// Stand-in for the IDE's project.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Lacks ComponentManager, which the IDE's Project extends.
 */
public interface Project extends Disposable, UserDataHolder {
  boolean isDefault();

  boolean isDisposed();

  boolean isInitialized();

  String getName();

  VirtualFile getBaseDir();
}
