// Stand-in for the IDE's pool of string builders; builders are simply created.
package com.intellij.util;

public class StringBuilderSpinAllocator {
  public static StringBuilder alloc() {
    return new StringBuilder();
  }

  public static void dispose(StringBuilder builder) {
  }
}
