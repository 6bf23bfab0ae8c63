// Stand-in for the IDE's processor of pairs; false stops the processing.
package com.intellij.util;

public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
