// Stand-in for the IDE's disposable contract.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
