// Stand-in for the IDE's logger; messages go to standard error.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.Nullable;

public class Logger {
  private final String category;

  private Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> aClass) {
    return new Logger(aClass.getName());
  }

  public void warn(@Nullable String message) {
    System.err.println("WARN [" + category + "] " + message);
  }

  public void error(@Nullable String message) {
    System.err.println("ERROR [" + category + "] " + message);
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "Assertion failed");
  }

  public boolean assertTrue(boolean value, @Nullable String message) {
    if (!value) {
      error(message);
    }
    return value;
  }
}
