// Stand-in for the IDE's parsed file: the root of one tree per file, rebuilt on commit.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.PomManager;
import com.intellij.pom.tree.events.impl.TreeChangeEventImpl;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;

public class PsiFileImpl extends CompositeElement implements PsiFile, FileViewProvider {
  private final Project project;
  private final VirtualFile file;
  private final IElementType lineType;
  private PsiFile originalFile;

  public PsiFileImpl(@NotNull Language language, @NotNull Project project, @NotNull VirtualFile file) {
    super(new IElementType("FILE", language));
    this.project = project;
    this.file = file;
    lineType = new IElementType("LINE", language);
  }

  // Script and plain text files: a leaf a line.
  protected void parse(@NotNull CompositeElement root, @NotNull String text) {
    for (int start = 0, end; start < text.length(); start = end) {
      end = text.indexOf('\n', start) + 1;
      if (end == 0) {
        end = text.length();
      }
      root.add(new LeafElement(lineType, text.substring(start, end)));
    }
  }

  public void build(@NotNull String text) {
    parse(this, text);
  }

  public void commit(@NotNull String text) {
    TreeChangeEventImpl event = new TreeChangeEventImpl(this);
    synchronized (this) {
      if (getText().equals(text)) {
        return;
      }
      CompositeElement fresh = new CompositeElement(getElementType());
      parse(fresh, text);
      mergeChildren(fresh, event);
    }
    if (!event.isEmpty()) {
      PomManager.getModel(project).treeChanged(event);
    }
  }

  public void replaceText(int start, int end, @NotNull String text) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document != null) {
      document.replaceString(start, end, text);
      PsiDocumentManager.getInstance(project).commitDocument(document);
    }
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public boolean isValid() {
    return file.isValid();
  }

  @Override
  public PsiFile getOriginalFile() {
    return originalFile == null ? this : originalFile;
  }

  public void setOriginalFile(@NotNull PsiFile originalFile) {
    this.originalFile = originalFile;
  }

  @Override
  public FileViewProvider getViewProvider() {
    return this;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }

  @Override
  public FileType getFileType() {
    return file.getFileType();
  }

  @Override
  public boolean isPhysical() {
    return !(file instanceof LightVirtualFile);
  }
}
