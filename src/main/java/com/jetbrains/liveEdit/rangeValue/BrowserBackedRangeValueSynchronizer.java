/*
 * Pushes edited or completion-chosen values to a live browser page and can undo them. Both sync
 * overloads set the dirty flag before handing text to the subclass's doSync. The lookup overload
 * skips an item whose lookup string equals the last one sent, and lets itemToString turn the item
 * into text; a null result suppresses the push. revert calls doRevert only while dirty is set, and
 * clears the remembered lookup string so the same item is sent again afterwards.
 */
package com.jetbrains.liveEdit.rangeValue;

import com.intellij.codeInsight.completion.CompletionProgressIndicator;
import com.intellij.codeInsight.completion.impl.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BrowserBackedRangeValueSynchronizer extends RangeValueSynchronizer {
  private String lastSyncedValue;
  protected final Project project;
  protected boolean dirty;

  protected BrowserBackedRangeValueSynchronizer(Project project) {
    this.project = project;
  }

  @Override
  public final void sync(CharSequence value) {
    dirty = true;
    doSync(value);
  }

  @Override
  public void sync(LookupElement item) {
    dirty = true;
    String itemLookupString = item.getLookupString();
    // lastSyncedValue starts null, so the first item always passes this check; a repeated
    // selection of the same item sends nothing.
    if (itemLookupString.equals(lastSyncedValue)) {
      return;
    }

    CharSequence value = itemToString(item, itemLookupString);
    if (value != null) {
      doSync(value);
      // Recorded only after a push, so an item whose text came back null is evaluated again next
      // time.
      lastSyncedValue = itemLookupString;
    }
  }

  /**
   * The default sends the lookup string unchanged; subclasses override it to merge the string with
   * the surrounding document text.
   */
  @Nullable
  protected CharSequence itemToString(LookupElement item, String itemLookupString) {
    return itemLookupString;
  }

  /**
   * Get text, accounting for user typing in completion editor: the part of the value before the typed prefix
   * and the part after the caret are kept around the lookup string.
   */
  @Nullable
  protected static CharSequence getEffectiveText(LookupElement item, String itemLookupString, int valueStart, int valueEnd) {
    CompletionProgressIndicator indicator = CompletionServiceImpl.getCompletionService().getCurrentCompletion();
    if (indicator == null) {
      return null;
    }

    LookupImpl lookup = indicator.getLookup();
    int caretOffset = lookup.getEditor().getCaretModel().getOffset();
    // Example: valueStart 10, valueEnd 20, caret 15, prefix length 2 gives end 13, so the result
    // is chars 10 to 13, then the lookup string, then chars 15 to 20. If the value range lies
    // within end and the caret, only the lookup string is returned.
    int end = caretOffset - lookup.getPrefixLength(item);
    if (end <= valueStart && valueEnd <= caretOffset) {
      return itemLookupString;
    }
    else {
      StringBuilder builder = new StringBuilder();
      CharSequence chars = lookup.getEditor().getDocument().getCharsSequence();
      if (end > valueStart) {
        builder.append(chars, valueStart, end);
      }
      builder.append(itemLookupString);
      if (valueEnd > caretOffset) {
        builder.append(chars, caretOffset, valueEnd);
      }
      return builder;
    }
  }

  protected abstract void doSync(@NotNull CharSequence value);

  @Override
  public void revert() {
    if (dirty) {
      lastSyncedValue = null;
      doRevert();
    }
  }

  protected abstract void doRevert();
}
