// Stand-in for the IDE's virtual file.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public abstract class VirtualFile extends UserDataHolderBase {
  public abstract String getName();

  public abstract String getPath();

  public abstract boolean isValid();

  public abstract boolean isDirectory();

  @Nullable
  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  public long getLength() throws IOException {
    // Reads the whole content to count its bytes, where the IDE returns a stored length.
    return contentsToByteArray().length;
  }

  @Nullable
  public String getExtension() {
    String name = getName();
    return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null;
  }

  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  @Nullable
  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String name : relativePath.split("/")) {
      if (name.equals("..")) {
        file = file.getParent();
      }
      else if (!name.isEmpty() && !name.equals(".")) {
        VirtualFile dir = file;
        file = null;
        for (VirtualFile child : dir.getChildren()) {
          file = child.getName().equals(name) ? child : file;
        }
      }
      if (file == null) {
        return null;
      }
    }
    return file;
  }
}
