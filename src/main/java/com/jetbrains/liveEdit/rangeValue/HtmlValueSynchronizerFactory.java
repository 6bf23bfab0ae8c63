/*
 * Builds synchronizers for CSS declarations inside an HTML attribute, such as an inline style, and
 * pushes new values to the page through PageInspector. The factory returns a synchronizer only
 * when a declaration was found. The synchronizer sends prepared values with isStyle true. On
 * revert it resends the declaration's current source value, if the declaration is still valid. The
 * selector for the attribute's tag is computed on first use and reused for the synchronizer's
 * lifetime.
 */
package com.jetbrains.liveEdit.rangeValue;

import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.xml.XmlAttribute;
import com.jetbrains.liveEdit.CssPsiUtil;
import com.jetbrains.liveEdit.CssSelectorCreator;
import com.jetbrains.liveEdit.PageInspector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HtmlValueSynchronizerFactory extends RangeValueSynchronizerFactory.Html<RangeValueSynchronizer> {
  public static abstract class PropertyValueLookupSynchronizer extends BrowserBackedRangeValueSynchronizer {
    private final String propertyName;
    protected final XmlAttribute attribute;
    private CssSelectorCreator selectorCreator;

    protected PropertyValueLookupSynchronizer(@NotNull PsiFile file, String propertyName, @NotNull XmlAttribute attribute) {
      super(file.getProject());

      this.propertyName = propertyName;
      this.attribute = attribute;
    }

    private CssSelectorCreator getSelectorCreator() {
      // Created once from the attribute and its parent tag, then cached for every later sync and
      // revert.
      if (selectorCreator == null) {
        selectorCreator = new CssSelectorCreator().create(attribute, attribute.getParent());
      }
      return selectorCreator;
    }

    protected void setProperty(@Nullable CharSequence value, boolean isStyle) {
      CssSelectorCreator selectorCreator = getSelectorCreator();
      String selector = selectorCreator.getSelector();
      // Callers rely on the creator yielding a selector; with assertions enabled a null selector
      // stops here before reaching PageInspector.
      assert selector != null;
      PageInspector.getInstance().setProperty(project, selector, selectorCreator.selectorSubject(), propertyName, value, isStyle);
    }
  }

  public static class InlineStylePropertyValueColorSynchronizer extends PropertyValueLookupSynchronizer {
    private final CssDeclaration declaration;
    private final boolean isImportant;

    public InlineStylePropertyValueColorSynchronizer(PsiFile file, XmlAttribute attribute, CssDeclaration declaration) {
      super(file, declaration.getPropertyName(), attribute);

      this.declaration = declaration;
      // Captured once at construction and passed with every synced value, so each pushed value
      // keeps the declaration's priority.
      this.isImportant = declaration.isImportant();
    }

    @Override
    public void doSync(@NotNull CharSequence colorString) {
      setProperty(CssPsiUtil.prepareValueForChrome(colorString, isImportant), true);
    }

    @Override
    protected void doRevert() {
      // Edits can invalidate the declaration; in that case revert sends nothing to the page.
      if (declaration.isValid()) {
        setProperty(CssPsiUtil.getValue(declaration), true);
      }
    }
  }

  @Override
  @Nullable
  protected RangeValueSynchronizer create(@NotNull PsiFile file, @NotNull XmlAttribute attribute, @Nullable CssDeclaration cssDeclaration) {
    // An attribute with no declaration yields null, so the lookup moves on to the next registered
    // factory.
    return cssDeclaration == null ? null : new InlineStylePropertyValueColorSynchronizer(file, attribute, cssDeclaration);
  }
}
