// Stand-in for the IDE's link from a parsed file to its virtual file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
  VirtualFile getVirtualFile();
}
