/*
 * Creates a synchronizer for an HTML attribute value. An inline style declaration gets the color
 * synchronizer from HtmlValueSynchronizerFactory, and an attribute made only of a name gets none.
 * Any other attribute gets a lookup synchronizer. That synchronizer measures the range of the
 * current value text so a completion item's text can be applied there, and it writes values back
 * through setProperty.
 */
package com.jetbrains.liveEdit;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.liveEdit.rangeValue.HtmlValueSynchronizerFactory;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizer;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizerFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HtmlLookupSynchronizerFactory extends RangeValueSynchronizerFactory.Html<RangeValueSynchronizer> {
  @Override
  protected RangeValueSynchronizer create(@NotNull PsiFile file, @NotNull XmlAttribute attribute, @Nullable CssDeclaration declaration) {
    if (declaration == null) {
      PsiElement firstChild = attribute.getFirstChild();
      // A lone XML_NAME child means a bare attribute such as disabled, which has no value to sync.
      if (firstChild == attribute.getLastChild() && firstChild.getNode().getElementType() == XmlTokenType.XML_NAME) {
        return null;
      }
      else {
        return new AttributeValueLookupSynchronizer(file, attribute);
      }
    }
    else {
      return new HtmlValueSynchronizerFactory.InlineStylePropertyValueColorSynchronizer(file, attribute, declaration);
    }
  }

  private static class AttributeValueLookupSynchronizer extends HtmlValueSynchronizerFactory.PropertyValueLookupSynchronizer {
    private AttributeValueLookupSynchronizer(PsiFile file, XmlAttribute attribute) {
      super(file, attribute.getName(), attribute);
    }

    @Nullable
    @Override
    protected CharSequence itemToString(LookupElement item, String itemLookupString) {
      XmlAttributeValue valueElement = attribute.getValueElement();
      if (valueElement == null) {
        return itemLookupString;
      }

      ASTNode attributeValue = null;
      ASTNode attributeValueStart = null;

      int valueStart, valueEnd;
      // The loop stops at the first value token, so a start delimiter is only recorded if it comes
      // before that token.
      for (ASTNode element = valueElement.getNode().getFirstChildNode(); element != null; element = element.getTreeNext()) {
        if (element.getElementType() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) {
          attributeValue = element;
          break;
        }
        else if (element.getElementType() == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) {
          attributeValueStart = element;
        }
      }

      if (attributeValue == null) {
        if (attributeValueStart == null) {
          ASTNode valueElementNode = valueElement.getNode();
          // With neither a token nor a delimiter, the range is empty and sits at the end of the
          // value element.
          valueStart = valueElementNode.getStartOffset() + valueElementNode.getTextLength();
        }
        else {
          // The one-character opening quote is skipped, so for title="" with the quote at offset 9
          // the range is 10 to 10.
          valueStart = attributeValueStart.getStartOffset() + 1;
        }
        valueEnd = valueStart;
      }
      else {
        // For title="abc" with the token at offset 10, the range is 10 to 13.
        valueStart = attributeValue.getStartOffset();
        valueEnd = valueStart + attributeValue.getTextLength();
      }

      return getEffectiveText(item, itemLookupString, valueStart, valueEnd);
    }

    @Override
    protected void doSync(@NotNull CharSequence value) {
      setProperty(value, false);
    }

    @Override
    protected void doRevert() {
      // Nothing is written back when the attribute is gone or currently contains a parse error.
      if (!attribute.isValid() || PsiUtilCore.hasErrorElementChild(attribute)) {
        return;
      }

      setProperty(attribute.getDisplayValue(), false);
    }
  }
}
