// Stand-in for the IDE's listener of virtual file changes.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
  void contentsChanged(VirtualFileEvent event);
}
