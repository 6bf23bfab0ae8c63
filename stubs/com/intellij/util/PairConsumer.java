// Stand-in for the IDE's consumer of pairs.
package com.intellij.util;

public interface PairConsumer<S, T> {
  void consume(S s, T t);
}
