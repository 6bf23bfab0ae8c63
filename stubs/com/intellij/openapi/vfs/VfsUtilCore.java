// Stand-in for the IDE's virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VfsUtilCore {
  public static String loadText(VirtualFile file) throws IOException {
    // Always UTF-8; the IDE decodes with the file's charset.
    return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
  }
}
