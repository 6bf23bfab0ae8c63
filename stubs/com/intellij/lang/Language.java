// Stand-in for the IDE's language of a file or tree node.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  private final String id;

  protected Language(@NotNull String id) {
    this.id = id;
  }

  /**
   * Identity only here; the IDE also counts a dialect as a kind of its base language.
   */
  public boolean isKindOf(Language another) {
    return this == another;
  }

  @Override
  public String toString() {
    return id;
  }
}
