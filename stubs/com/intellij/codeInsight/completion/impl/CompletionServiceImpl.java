// Stand-in for the IDE's code completion service.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.CompletionProgressIndicator;

import org.jetbrains.annotations.Nullable;

public class CompletionServiceImpl {
  private static final CompletionServiceImpl INSTANCE = new CompletionServiceImpl();

  private CompletionProgressIndicator currentCompletion;

  public static CompletionServiceImpl getCompletionService() {
    return INSTANCE;
  }

  @Nullable
  public CompletionProgressIndicator getCurrentCompletion() {
    return currentCompletion;
  }

  public void setCurrentCompletion(@Nullable CompletionProgressIndicator indicator) {
    currentCompletion = indicator;
  }
}
