// Stand-in for the IDE's application.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;

public interface Application extends Disposable {
  boolean isUnitTestMode();

  boolean isInternal();

  boolean isDispatchThread();

  void assertIsDispatchThread();

  void runWriteAction(Runnable action);

  void invokeLater(Runnable runnable, ModalityState state);
}
