/*
 * Turns CSS declaration values into the text sent to Chrome and splits a value's text around a
 * number inside it. The text gets " !important" appended when the declaration carries that flag.
 * Offsets from the PSI tree are made relative to the start of the value before the text is cut.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssTermList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CssPsiUtil {
  public static CharSequence prepareValueForChrome(@NotNull CharSequence value, boolean isImportant) {
    return isImportant ? value + " !important" : value;
  }

  @Nullable
  public static CharSequence getValue(@NotNull CssDeclaration declaration) {
    CssTermList value = declaration.getValue();
    return value == null ? null : prepareValueForChrome(value.getText(), declaration.isImportant());
  }

  public static Pair<CharSequence, CharSequence> collectBeforeAndAfterText(@NotNull PsiElement numberElement, @NotNull CssTermList value) {
    String text = value.getText();
    int valueStart = value.getTextRange().getStartOffset();
    // Example: a value at offset 40 with text "10px solid" and a number element at 40..42 gives
    // numberStart 0 and numberEnd 2, so the text before is "" and the text after is "px solid".
    int numberStart = numberElement.getTextRange().getStartOffset() - valueStart;
    int numberEnd = numberElement.getTextRange().getEndOffset() - valueStart;
    return Pair.<CharSequence, CharSequence>create(text.substring(0, numberStart), text.substring(numberEnd));
  }
}
