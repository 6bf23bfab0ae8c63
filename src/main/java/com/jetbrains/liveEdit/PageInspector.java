/*
 * Abstract application service through which live edit code acts on browser pages. It replaces
 * outer HTML, sets DOM and CSS properties, swaps whole stylesheet or script text, reloads pages,
 * and highlights elements. Page elements are addressed by a selector plus a SelectorSubject. The
 * implementation is obtained from ServiceManager.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.CssDeclaration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PageInspector {
  public enum SelectorSubject {
    AS_IS, PARENT, HTML
  }

  public static PageInspector getInstance() {
    return ServiceManager.getService(PageInspector.class);
  }

  /**
   * The tree listener calls this to skip changes for projects with no connected page.
   */
  public abstract boolean hasConnections(@NotNull Project project);

  public abstract void setOuterHtml(Project project, CharSequence selector, SelectorSubject subject, CharSequence html);

  /**
   * value may be null, and onlySetIfStatementExists is passed through to the implementation.
   */
  public abstract void setProperty(Project project,
                                   CharSequence selector,
                                   SelectorSubject subject,
                                   CharSequence propertyName,
                                   @Nullable CharSequence value,
                                   boolean onlySetIfStatementExists);

  public abstract void setCssProperty(@NotNull Project project,
                                      @NotNull VirtualFile file,
                                      @NotNull CssDeclaration propertyDeclaration,
                                      @Nullable CharSequence value);

  /**
   * The VFS listener calls this with the complete current file text, not a delta; setScriptSource
   * below is called the same way.
   */
  public abstract void setStyleSheetText(@NotNull Project project, @NotNull VirtualFile file, @NotNull String text);

  public abstract void setScriptSource(@NotNull Project project, @NotNull VirtualFile file, @NotNull String source);

  public abstract void reloadPagesContainingElement(Project project, CharSequence selector);

  public abstract void reloadPagesContainingStyleSheet(@NotNull Project project, @NotNull VirtualFile file);

  public abstract void reloadPagesContainingScript(@NotNull Project project, @NotNull VirtualFile file);

  public abstract void reloadPages(@NotNull Project project);

  public abstract void highlightElement(@NotNull Project project,
                                        @NotNull VirtualFile file,
                                        @NotNull CharSequence selector,
                                        @NotNull SelectorSubject subject);

  public abstract void hideHighlight(@NotNull Project project);
}
