// Stand-in for the IDE's knowledge of HTML elements.
package com.intellij.xml.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class HtmlUtil {
  /**
   * Lists current HTML void tags only; the IDE also counts older ones such as frame and basefont.
   */
  private static final Set<String> VOID_TAGS = new HashSet<String>(Arrays.asList(
    "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));
  private static final Set<String> INLINE_TAGS = new HashSet<String>(Arrays.asList(
    "a", "abbr", "b", "bdi", "bdo", "br", "button", "cite", "code", "data", "dfn", "em", "i", "img", "input", "kbd", "label",
    "mark", "q", "s", "samp", "select", "small", "span", "strong", "sub", "sup", "textarea", "time", "u", "var", "wbr"));

  public static boolean isSingleHtmlTag(@NotNull String tagName) {
    return VOID_TAGS.contains(tagName.toLowerCase(Locale.ROOT));
  }

  public static boolean isPossiblyInlineTag(@NotNull String tagName) {
    return INLINE_TAGS.contains(tagName.toLowerCase(Locale.ROOT));
  }
}
