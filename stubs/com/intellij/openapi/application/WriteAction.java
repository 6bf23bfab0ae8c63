// Stand-in for the IDE's write action token; the host takes no lock.
package com.intellij.openapi.application;

public class WriteAction {
  public static AccessToken start() {
    return new AccessToken() {
      @Override
      public void finish() {
      }
    };
  }
}
