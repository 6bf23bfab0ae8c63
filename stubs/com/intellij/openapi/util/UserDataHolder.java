// Stand-in for the IDE's holder of keyed user data.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

public interface UserDataHolder {
  @Nullable
  <T> T getUserData(Key<T> key);

  <T> void putUserData(Key<T> key, @Nullable T value);
}
