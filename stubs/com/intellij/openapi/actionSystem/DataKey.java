// Stand-in for the IDE's typed data context key.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public final class DataKey<T> {
  private final String name;

  private DataKey(String name) {
    this.name = name;
  }

  /**
   * Each call makes a new key, while the IDE returns one shared key per name.
   */
  public static <T> DataKey<T> create(String name) {
    return new DataKey<T>(name);
  }

  public String getName() {
    return name;
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) {
    return (T)dataContext.getData(name);
  }
}
