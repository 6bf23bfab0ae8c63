// Stand-in for the IDE's extension point name.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.Nullable;

public final class ExtensionPointName<T> {
  private final String name;

  private ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<T>(name);
  }

  public String getName() {
    return name;
  }

  public T[] getExtensions() {
    return Extensions.getExtensions(this);
  }

  @Nullable
  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensions()) {
      if (instanceOf.isInstance(extension)) {
        return instanceOf.cast(extension);
      }
    }
    return null;
  }
}
