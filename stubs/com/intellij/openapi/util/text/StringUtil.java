// Stand-in for the IDE's string helpers.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.Nullable;

public class StringUtil {
  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  @Nullable
  public static String nullize(@Nullable String s) {
    return isEmpty(s) ? null : s;
  }
}
