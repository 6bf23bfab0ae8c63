// Stand-in for the IDE's read/write lock token.
package com.intellij.openapi.application;

public abstract class AccessToken {
  public abstract void finish();
}
