/*
 * Checks whether an XML tag's name is one of seven tag names that belong to a page's head section.
 */
package com.jetbrains.liveEdit;

import com.intellij.psi.xml.XmlTag;

import gnu.trove.THashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PsiUtil {
  private static final Set<String> HEAD_TAGS = new THashSet<String>();

  static {
    HEAD_TAGS.add("title");
    HEAD_TAGS.add("style");
    HEAD_TAGS.add("script");
    HEAD_TAGS.add("link");
    HEAD_TAGS.add("meta");
    HEAD_TAGS.add("noscript");
    HEAD_TAGS.add("base");
  }

  public static boolean isTagHeadRole(@NotNull XmlTag tag) {
    // The lookup is an exact, case-sensitive match on getName(), so a name that differs only in
    // case is not found.
    return HEAD_TAGS.contains(tag.getName());
  }
}
