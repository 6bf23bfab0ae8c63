// Stand-in for the IDE's running code completion.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.impl.LookupImpl;

import org.jetbrains.annotations.NotNull;

public class CompletionProgressIndicator {
  private final LookupImpl lookup;

  public CompletionProgressIndicator(@NotNull LookupImpl lookup) {
    this.lookup = lookup;
  }

  public LookupImpl getLookup() {
    return lookup;
  }
}
