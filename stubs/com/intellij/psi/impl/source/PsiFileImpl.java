// Stand-in for the IDE's parsed file: the root of one tree per file, rebuilt on commit.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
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
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;

public class PsiFileImpl extends CompositeElement implements PsiFile, FileViewProvider {
  private final Project project;
  private final VirtualFile file;
  private final IElementType lineType;
  private final IElementType errorType;
  private PsiFile originalFile;

  public PsiFileImpl(@NotNull Language language, @NotNull Project project, @NotNull VirtualFile file) {
    super(new IElementType("FILE", language));
    this.project = project;
    this.file = file;
    lineType = new IElementType("LINE", language);
    errorType = new IElementType("ERROR_ELEMENT", language);
  }

  // Script and plain text files: a leaf a line; in a script, an error element holds the line where
  // Rhino reports the first syntax error.
  protected void parse(@NotNull CompositeElement root, @NotNull String text) {
    // Script trees here are one leaf per line, with at most one error element; the IDE builds a
    // full JavaScript syntax tree.
    int errorLine = getLanguage() == JavascriptLanguage.INSTANCE ? firstErrorLine(text) : 0;
    for (int start = 0, end, line = 1; start < text.length(); start = end, line++) {
      end = text.indexOf('\n', start) + 1;
      if (end == 0) {
        end = text.length();
      }
      LeafElement leaf = new LeafElement(lineType, text.substring(start, end));
      if (line == errorLine) {
        CompositeElement error = new CompositeElement.Error(errorType);
        error.add(leaf);
        root.add(error);
      }
      else {
        root.add(leaf);
      }
    }
  }

  // the line, from 1, of the first syntax error in a script, or 0 when it has none
  private static int firstErrorLine(@NotNull String text) {
    final int[] first = {0};
    ErrorReporter reporter = new ErrorReporter() {
      @Override
      public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
        // a warning is no syntax error
      }

      @Override
      public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
        if (first[0] == 0) {
          first[0] = line;
        }
      }

      @Override
      public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
        return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
      }
    };
    CompilerEnvirons environment = new CompilerEnvirons();
    // reports errors without throwing
    environment.setIdeMode(true);
    new Parser(environment, reporter).parse(text, null, 1);
    return first[0];
  }

  public void build(@NotNull String text) {
    parse(this, text);
  }

  /**
   * Reparses the whole text and merges the children into one tree event here; the IDE reparses
   * only changed blocks where it can.
   */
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

  /**
   * Edits here go to the document and are committed at once, while IDE tree edits change the tree
   * first.
   */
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
    // The file is its own view provider here; the IDE keeps a separate provider object.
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
