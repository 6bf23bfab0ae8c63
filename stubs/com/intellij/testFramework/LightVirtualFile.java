// Stand-in for the IDE's in-memory virtual file.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class LightVirtualFile extends VirtualFile {
  private final String name;
  private final FileType fileType;
  private volatile CharSequence content;

  public LightVirtualFile(String name, FileType fileType, CharSequence text) {
    this.name = name;
    this.fileType = fileType;
    content = text;
  }

  public CharSequence getContent() {
    return content;
  }

  public void setContent(@Nullable Object requestor, CharSequence content, boolean fireEvent) {
    this.content = content;
    if (fireEvent) {
      VirtualFileManager.getInstance().fireContentsChanged(this);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPath() {
    return name;
  }

  @Override
  public FileType getFileType() {
    return fileType;
  }

  @Override
  public boolean isValid() {
    // Always true, while the IDE's file can be marked invalid.
    return true;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Nullable
  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return new VirtualFile[0];
  }

  @Override
  public byte[] contentsToByteArray() {
    // Always encodes as UTF-8, where the IDE's file uses its charset.
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }
}
