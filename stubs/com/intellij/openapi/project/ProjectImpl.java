// Stand-in for the IDE's project over a folder on disk.
package com.intellij.openapi.project;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectImpl extends UserDataHolderBase implements Project {
  private final VirtualFile baseDir;
  private volatile boolean disposed;

  public ProjectImpl(VirtualFile baseDir) {
    this.baseDir = baseDir;
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public boolean isInitialized() {
    // True from construction until dispose, with no opening phase as in the IDE.
    return !disposed;
  }

  @Override
  public String getName() {
    return baseDir.getName();
  }

  @Override
  public VirtualFile getBaseDir() {
    return baseDir;
  }

  @Override
  public void dispose() {
    disposed = true;
  }
}
