// Stand-in for the IDE's empty virtual file listener.
package com.intellij.openapi.vfs;

public class VirtualFileAdapter implements VirtualFileListener {
  @Override
  public void contentsChanged(VirtualFileEvent event) {
  }
}
