// Stand-in for the IDE's array helpers.
package com.intellij.util;

import java.util.Objects;

public class ArrayUtil {
  @SafeVarargs
  public static <T> boolean contains(T o, T... array) {
    return indexOf(array, o) >= 0;
  }

  public static <T> int indexOf(T[] array, T o) {
    for (int i = 0; i < array.length; i++) {
      if (Objects.equals(array[i], o)) {
        return i;
      }
    }
    return -1;
  }
}
