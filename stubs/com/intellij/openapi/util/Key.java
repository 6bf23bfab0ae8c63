// Stand-in for the IDE's typed user data key.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

public final class Key<T> {
  private final String name;

  private Key(String name) {
    this.name = name;
  }

  public static <T> Key<T> create(String name) {
    return new Key<T>(name);
  }

  @Nullable
  public T get(@Nullable UserDataHolder holder) {
    return holder == null ? null : holder.getUserData(this);
  }

  public void set(UserDataHolder holder, @Nullable T value) {
    holder.putUserData(this, value);
  }

  @Override
  public String toString() {
    return name;
  }
}
