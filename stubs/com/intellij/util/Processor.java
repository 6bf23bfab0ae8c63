// Stand-in for the IDE's processor; false stops the processing.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
