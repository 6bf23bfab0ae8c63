// Stand-in for the IDE's consumer.
package com.intellij.util;

public interface Consumer<T> {
  void consume(T t);
}
