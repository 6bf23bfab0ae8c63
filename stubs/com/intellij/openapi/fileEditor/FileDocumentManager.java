// Stand-in for the IDE's mapping of files to documents.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

public abstract class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManagerImpl();

  /**
   * Returns one fixed FileDocumentManagerImpl, where the IDE fetches an application service.
   */
  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  @Nullable
  public abstract Document getDocument(VirtualFile file);

  @Nullable
  public abstract Document getCachedDocument(VirtualFile file);

  @Nullable
  public abstract VirtualFile getFile(Document document);

  public abstract void saveAllDocuments();

  public abstract void saveDocument(Document document);

  public abstract boolean isDocumentUnsaved(Document document);
}
