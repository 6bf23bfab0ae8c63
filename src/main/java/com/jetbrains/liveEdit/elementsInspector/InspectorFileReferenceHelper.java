/*
 * Links a generated virtual file to the real file it stands for by storing the real file under a
 * key in the generated file's user data.
 */
package com.jetbrains.liveEdit.elementsInspector;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class InspectorFileReferenceHelper {
  private static final Key<VirtualFile> REAL_FILE_KEY = Key.create("liveEdit.inspectorRealFile");

  public static void registerFile(@NotNull VirtualFile generatedFile, @NotNull VirtualFile realFile) {
    REAL_FILE_KEY.set(generatedFile, realFile);
  }
}
