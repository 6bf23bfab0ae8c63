// Stand-in for the IDE's file document manager: one document per file, written to disk on save.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileDocumentManagerImpl extends FileDocumentManager {
  private static final Key<Document> DOCUMENT = Key.create("document");
  private static final Key<VirtualFile> FILE = Key.create("file");
  private static final Key<Long> SAVED_STAMP = Key.create("savedStamp");
  private static final List<Document> DOCUMENTS = new CopyOnWriteArrayList<Document>();

  public static void registerDocument(Document document, VirtualFile file) {
    DOCUMENT.set(file, document);
    FILE.set(document, file);
    SAVED_STAMP.set(document, document.getModificationStamp());
    DOCUMENTS.add(document);
  }

  @Override
  public synchronized Document getDocument(VirtualFile file) {
    if (getCachedDocument(file) == null && !file.isDirectory()) {
      try {
        String text = VfsUtilCore.loadText(file);
        // Text is always read as UTF-8 here, where the IDE uses the file's detected charset.
        registerDocument(new DocumentImpl(normalize(text)), file);
      }
      catch (IOException e) {
        return null;
      }
    }
    return getCachedDocument(file);
  }

  // documents hold '\n' only, as in the IDE
  private static String normalize(String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }

  @Override
  public Document getCachedDocument(VirtualFile file) {
    return DOCUMENT.get(file);
  }

  @Override
  public VirtualFile getFile(Document document) {
    return FILE.get(document);
  }

  @Override
  public void saveAllDocuments() {
    for (Document document : DOCUMENTS) {
      saveDocument(document);
    }
  }

  @Override
  public void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file instanceof LightVirtualFile || !isDocumentUnsaved(document)) {
      return;
    }
    try {
      // Writes UTF-8 with '\n' separators only, unlike the IDE, which keeps the file's charset and
      // its original line separators.
      Files.write(Paths.get(file.getPath()), document.getText().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot save " + file.getPath(), e);
    }
    SAVED_STAMP.set(document, document.getModificationStamp());
    VirtualFileManager.getInstance().fireContentsChanged(file);
  }

  @Override
  public boolean isDocumentUnsaved(Document document) {
    Long saved = SAVED_STAMP.get(document);
    return saved != null && saved != document.getModificationStamp();
  }

  // The file changed on disk: its document takes the new text, then listeners hear of it.
  public void fileChangedOnDisk(VirtualFile file) throws IOException {
    Document document = getCachedDocument(file);
    if (document != null) {
      String text = normalize(VfsUtilCore.loadText(file));
      if (!text.equals(document.getText())) {
        document.setText(text);
      }
      SAVED_STAMP.set(document, document.getModificationStamp());
    }
    VirtualFileManager.getInstance().fireContentsChanged(file);
  }
}
