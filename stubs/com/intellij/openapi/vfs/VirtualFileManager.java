// Stand-in for the IDE's virtual file manager and its listeners.
package com.intellij.openapi.vfs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public final List<VirtualFileListener> listeners = new CopyOnWriteArrayList<VirtualFileListener>();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public void addVirtualFileListener(VirtualFileListener listener) {
    listeners.add(listener);
  }

  /**
   * Listeners hear only this call here; the IDE fires these events itself when a file's content
   * changes.
   */
  public void fireContentsChanged(VirtualFile file) {
    for (VirtualFileListener listener : listeners) {
      listener.contentsChanged(new VirtualFileEvent(file));
    }
  }
}
