// Stand-in for the IDE's object helpers.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public class ObjectUtils {
  public static <T> T notNull(@Nullable T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  @Nullable
  public static <T> T tryCast(@Nullable Object o, Class<T> aClass) {
    return aClass.isInstance(o) ? aClass.cast(o) : null;
  }
}
