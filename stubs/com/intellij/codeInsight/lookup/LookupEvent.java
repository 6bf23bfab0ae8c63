// Stand-in for the IDE's completion popup event.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.Nullable;

public class LookupEvent {
  private final LookupElement item;

  public LookupEvent(@Nullable LookupElement item) {
    this.item = item;
  }

  @Nullable
  public LookupElement getItem() {
    return item;
  }
}
