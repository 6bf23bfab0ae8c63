// Stand-in for the IDE's file system over the local disk: one virtual file per path.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  private final Map<String, VirtualFile> files = new ConcurrentHashMap<String, VirtualFile>();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Nullable
  public VirtualFile findFileByPath(String path) {
    return findFileByIoFile(new File(path));
  }

  @Nullable
  public VirtualFile findFileByIoFile(File ioFile) {
    final File file = ioFile.getAbsoluteFile().toPath().normalize().toFile();
    if (!file.exists()) {
      return null;
    }
    final String path = file.getPath().replace(File.separatorChar, '/');
    files.putIfAbsent(path, new VirtualFile() {
      @Override
      public String getName() {
        return file.getName();
      }

      @Override
      public String getPath() {
        return path;
      }

      @Override
      public boolean isValid() {
        // Checks the disk each time, where the IDE's file stays valid until a refresh sees it
        // gone.
        return file.exists();
      }

      @Override
      public boolean isDirectory() {
        return file.isDirectory();
      }

      @Nullable
      @Override
      public VirtualFile getParent() {
        return file.getParentFile() == null ? null : findFileByIoFile(file.getParentFile());
      }

      @Override
      public VirtualFile[] getChildren() {
        List<VirtualFile> children = new ArrayList<VirtualFile>();
        // Lists the disk on every call, where the IDE returns children cached until a refresh.
        for (File child : file.isDirectory() ? file.listFiles() : new File[0]) {
          children.add(findFileByIoFile(child));
        }
        return children.toArray(new VirtualFile[0]);
      }

      @Override
      public byte[] contentsToByteArray() throws IOException {
        if (!file.isFile()) {
          throw new FileNotFoundException(path);
        }
        return Files.readAllBytes(file.toPath());
      }
    });
    return files.get(path);
  }
}
