// Stand-in for the IDE's factory of parsed files made from text.
package com.intellij.psi;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.css.CssFileType;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;

public class PsiFileFactory {
  private final Project project;

  private PsiFileFactory(@NotNull Project project) {
    this.project = project;
  }

  public static PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactory(project);
  }

  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text,
                                    boolean eventSystemEnabled, boolean markAsCopy) {
    // Any language but CSS gets the HTML type here and both flags are ignored; the IDE parses the
    // given language.
    LightVirtualFile file = new LightVirtualFile(name, language == CssFileType.INSTANCE.getLanguage() ? CssFileType.INSTANCE : HtmlFileType.INSTANCE, text);
    return PsiManager.getInstance(project).findFile(file);
  }
}
