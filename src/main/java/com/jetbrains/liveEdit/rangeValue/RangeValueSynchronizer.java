/*
 * Contract for pushing a raw value or a completion item to the live view and undoing it.
 */
package com.jetbrains.liveEdit.rangeValue;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class RangeValueSynchronizer {
  public abstract void sync(CharSequence value);

  public abstract void sync(LookupElement item);

  public abstract void revert();
}
