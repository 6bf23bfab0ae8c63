// Stand-in for the IDE's read action token; the host takes no lock.
package com.intellij.openapi.application;

public class ReadAction {
  public static AccessToken start() {
    return new AccessToken() {
      @Override
      public void finish() {
      }
    };
  }
}
