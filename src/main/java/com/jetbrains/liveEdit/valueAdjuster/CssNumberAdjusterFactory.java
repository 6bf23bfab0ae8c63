/*
 * Supplies slider adjusters for integer numbers inside CSS declarations. It finds the number at or
 * above the caret and records the declaration-value text on either side of it. It then wraps a
 * RangeValueSynchronizer from RangeValueSynchronizerFactory in an integer adjuster whose sync
 * rebuilds the whole declaration value and forwards it.
 */
package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.StringBuilderSpinAllocator;
import com.jetbrains.liveEdit.CssPsiUtil;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizer;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizerFactory;

import org.jetbrains.annotations.Nullable;

class CssNumberAdjusterFactory extends ValueAdjusterFactory {

  @Nullable
  private static PsiElement getNumberElement(PsiElement elementAtCaret) {
    // The caret may be on the number node itself or on a token inside it; otherwise the nearest
    // CSS_NUMBER ancestor is used, and null means there is no number.
    if (elementAtCaret.getNode().getElementType() == CssElementTypes.CSS_NUMBER) {
      return elementAtCaret;
    }
    ASTNode parent = TreeUtil.findParent(elementAtCaret.getNode(), CssElementTypes.CSS_NUMBER);
    return parent != null ? parent.getPsi() : null;
  }

  @Override
  @Nullable
  public ValueAdjuster createAdjuster(PsiElement elementAtCaret) {
    final PsiElement element = getNumberElement(elementAtCaret);
    // Null is returned when there is no number, no enclosing declaration or no declaration value,
    // which lets forElement try the next factory.
    if (element == null) {
      return null;
    }
    CssDeclaration declaration = PsiTreeUtil.getParentOfType(element, CssDeclaration.class);
    if (declaration == null) {
      return null;
    }
    CssTermList declarationValue = declaration.getValue();
    if (declarationValue == null) {
      return null;
    }
    declaration.getDescriptor();
    // For example, with before and after text "1px " and "px", a sync of 7 sends "1px 7px".
    final Pair<CharSequence, CharSequence> textAround = CssPsiUtil.collectBeforeAndAfterText(element, declarationValue);

    PsiFile file = elementAtCaret.getContainingFile();
    return RangeValueSynchronizerFactory.applyAndGet(element, file, new Function<RangeValueSynchronizer, ValueAdjuster>() {
      public ValueAdjuster fun(final RangeValueSynchronizer synchronizer) {
        return new AbstractAdjuster<Integer>(element) {
          @Override
          protected Integer valueFromString(String s) {
            try {
              return Integer.parseInt(s);
            } catch (NumberFormatException e) {
              // Text that is not a plain integer, such as a fraction, is read as 1.
              return 1;
            }
          }

          @Override
          protected String valueToString(Integer value) {
            return String.valueOf(value);
          }

          @Override
          protected void sync(Integer newValue) {
            String value;
            StringBuilder builder = StringBuilderSpinAllocator.alloc();
            try {
              value = builder.append(textAround.first).append(newValue).append(textAround.second).toString();
            } finally {
              // The pooled builder is handed back even if appending throws.
              StringBuilderSpinAllocator.dispose(builder);
            }

            synchronizer.sync(value);
          }

          @Override
          protected Mapper<Integer> createMapper(Integer currentValue) {
            // The current value is not used; every adjuster gets the same LinearNumberMapper with
            // arguments 0 and 100.
            return new Mapper.LinearNumberMapper(0, 100);
          }
        };
      }
    });
  }
}
