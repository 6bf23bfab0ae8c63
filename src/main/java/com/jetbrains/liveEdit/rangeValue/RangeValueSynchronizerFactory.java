/*
 * Finds a synchronizer for a PSI element by asking each registered factory in extension order and
 * taking the first non-null result. The Html base resolves the element to its enclosing XML
 * attribute and an optional CSS declaration. The Css factory resolves it to a declaration inside a
 * ruleset that has a selector list. Each factory rejects other file types by identity comparison
 * with the file type instance. apply and applyAndGet wrap the same lookup and pass the found
 * synchronizer to a consumer or a function.
 */
package com.jetbrains.liveEdit.rangeValue;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.jetbrains.liveEdit.CssPsiUtil;
import com.jetbrains.liveEdit.PageInspector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RangeValueSynchronizerFactory<T> {
  public static abstract class Html<T> extends RangeValueSynchronizerFactory<T> {
    @Nullable
    protected static Pair<XmlAttribute, CssDeclaration> findAttributeAndCssDeclaration(PsiElement element) {
      // Elements in JavaScript or its dialects, such as script code embedded in HTML, are rejected
      // up front.
      if (element.getLanguage().isKindOf(JavaScriptFileType.INSTANCE.getLanguage())) {
        return null;
      }

      // A declaration directly preceding the element among its siblings is used only if it sits
      // inside an attribute.
      CssDeclaration cssDeclaration = PsiTreeUtil.getPrevSiblingOfType(element, CssDeclaration.class);
      if (cssDeclaration != null) {
        XmlAttribute attribute = PsiTreeUtil.getParentOfType(cssDeclaration, XmlAttribute.class);
        return attribute == null ? null : Pair.create(attribute, cssDeclaration);
      }

      // Walks upward until it reaches an attribute, a tag, text or the root; a declaration
      // ancestor is remembered on the way. The loop has no condition because every exit is a
      // return.
      for (PsiElement parent = element; ; parent = parent.getParent()) {
        if (parent instanceof CssDeclaration) {
          cssDeclaration = (CssDeclaration)parent;
        }
        else if (cssDeclaration == null && parent instanceof CssBlock) {
          cssDeclaration = PsiTreeUtil.getPrevSiblingOfType(parent, CssDeclaration.class);
          if (cssDeclaration == null) {
            return null;
          }
        }
        else if (parent instanceof XmlAttribute) {
          XmlAttribute attribute = (XmlAttribute)parent;
          // The declaration may still be null here, for example when the element is in an
          // attribute outside any declaration; the subclass create decides what to do.
          return Pair.create(attribute, cssDeclaration);
        }
        else if (parent == null || parent instanceof XmlTag || parent instanceof XmlText) {
          return null;
        }
      }
    }

    @Nullable
    public final T create(FileType fileType, PsiElement element, PsiFile file) {
      if (fileType != HtmlFileType.INSTANCE) {
        return null;
      }

      Pair<XmlAttribute, CssDeclaration> pair = findAttributeAndCssDeclaration(element);
      return pair == null ? null : create(file, pair.first, pair.second);
    }

    @Nullable
    protected abstract T create(@NotNull PsiFile file, @NotNull XmlAttribute attribute, @Nullable CssDeclaration cssDeclaration);
  }

  public static class Css extends RangeValueSynchronizerFactory<RangeValueSynchronizer> {
    protected static final Logger LOG = Logger.getInstance(Css.class);

    @Nullable
    protected static CssDeclaration findCssDeclaration(PsiElement element) {
      CssDeclaration declaration = PsiTreeUtil.getParentOfType(element, CssDeclaration.class);
      // Covers whitespace that has no declaration ancestor but directly follows a declaration.
      if (declaration == null && element instanceof PsiWhiteSpace && element.getPrevSibling() instanceof CssDeclaration) {
        declaration = (CssDeclaration)element.getPrevSibling();
      }
      return declaration;
    }

    @Nullable
    public final RangeValueSynchronizer create(@NotNull FileType fileType, PsiElement element, PsiFile file) {
      if (fileType != CssFileType.INSTANCE) {
        return null;
      }

      CssDeclaration declaration = findCssDeclaration(element);
      if (declaration == null) {
        return null;
      }

      // A declaration outside a ruleset, or a ruleset without a selector list, is logged and
      // yields null rather than a synchronizer.
      CssRuleset ruleset = PsiTreeUtil.getParentOfType(declaration, CssRuleset.class);
      if (ruleset == null) {
        LOG.warn("cannot find css ruleset for " + declaration.getText());
        return null;
      }
      if (ruleset.getSelectorList() == null) {
        LOG.warn("invalid ruleset, cannot find selector list " + ruleset.getText());
        return null;
      }
      return create(file, declaration);
    }
    
    /**
     * Hook that subclasses can override to build a different synchronizer for the resolved
     * declaration.
     */
    @Nullable
    protected RangeValueSynchronizer create(@NotNull PsiFile file, @NotNull CssDeclaration declaration) {
      return new DeclarationValueSynchronizer(file, declaration);
    }

    private static class DeclarationValueSynchronizer extends BrowserBackedRangeValueSynchronizer {
      private final VirtualFile file;
      private final CssDeclaration declaration;
      private final boolean isImportant;

      public DeclarationValueSynchronizer(@NotNull PsiFile file, @NotNull CssDeclaration declaration) {
        super(file.getProject());

        // getOriginalFile maps a completion copy back to the file it was made from, so the page is
        // addressed with the real file.
        this.file = file.getOriginalFile().getVirtualFile();
        this.declaration = declaration;
        this.isImportant = declaration.isImportant();
      }

      private void setProperty(@Nullable CharSequence value) {
        PageInspector.getInstance().setCssProperty(project, file, declaration, value);
      }

      @Override
      protected void doRevert() {
        if (declaration.isValid()) {
          setProperty(CssPsiUtil.getValue(declaration));
        }
      }

      @Nullable
      @Override
      protected CharSequence itemToString(LookupElement item, String itemLookupString) {
        // Without a value term list there is no range to merge with, so the lookup string is sent
        // as is.
        CssTermList value = declaration.getValue();
        if (value == null) {
          return itemLookupString;
        }

        // The absolute start offset and text length give the value's document range passed to
        // getEffectiveText.
        int startOffset = value.getNode().getStartOffset();
        return getEffectiveText(item, itemLookupString, startOffset, startOffset + value.getTextLength());
      }

      @Override
      protected void doSync(@NotNull CharSequence item) {
        setProperty(CssPsiUtil.prepareValueForChrome(item, isImportant));
      }
    }
  }

  @Nullable
  public abstract T create(FileType fileType, PsiElement element, PsiFile file);

  /**
   * Extension point through which factories producing RangeValueSynchronizer are registered.
   */
  public static final ExtensionPointName<RangeValueSynchronizerFactory<RangeValueSynchronizer>> EP_NAME = ExtensionPointName.create("com.jetbrains.liveEdit.rangeValueSynchronizerFactory");

  /**
   * Returns true and calls the consumer only when some factory produced a synchronizer.
   */
  public static <F extends RangeValueSynchronizerFactory<S>, S> boolean apply(PsiElement element, PsiFile file, ExtensionPointName<F> ep, Consumer<S> consumer) {
    S synchronizer = find(element, file, ep);
    if (synchronizer != null) {
      consumer.consume(synchronizer);
      return true;
    }
    return false;
  }

  private static <F extends RangeValueSynchronizerFactory<S>, S> S find(PsiElement element, PsiFile file, ExtensionPointName<F> ep) {
    // The file type is taken from the view provider's virtual file once and passed to every
    // factory.
    FileType fileType = file.getViewProvider().getVirtualFile().getFileType();
    for (F factory : ep.getExtensions()) {
      S synchronizer = factory.create(fileType, element, file);
      if (synchronizer != null) {
        return synchronizer;
      }
    }
    return null;
  }

  @Nullable
  public static <R> R applyAndGet(PsiElement element, PsiFile file, Function<RangeValueSynchronizer, R> manager) {
    RangeValueSynchronizer synchronizer = find(element, file, EP_NAME);
    return synchronizer == null ? null : manager.fun(synchronizer);
  }
}
