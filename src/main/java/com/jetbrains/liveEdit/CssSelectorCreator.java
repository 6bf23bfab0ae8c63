package com.jetbrains.liveEdit;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the selector that finds a tag in the page as the page is now: edits that have not reached
 * the page yet (NEW tags, MODIFIED ids) are left out of it.
 */
public class CssSelectorCreator {
  public static final String[] REF_ATTRIBUTES = {"id"};

  /**
   * Only ids that can follow '#' without escaping are used. "my-id" passes, "1a" does not, and
   * such a tag is found by position instead.
   */
  private static final Pattern IDENTIFIER = Pattern.compile("-?[_a-zA-Z][_a-zA-Z0-9-]*");

  private String selector;
  private PageInspector.SelectorSubject subject = PageInspector.SelectorSubject.AS_IS;

  /**
   * The title gets a fixed selector, and its subject is HTML rather than AS_IS.
   */
  public static CssSelectorCreator createForTitle() {
    CssSelectorCreator creator = new CssSelectorCreator();
    creator.selector = "title";
    creator.subject = PageInspector.SelectorSubject.HTML;
    return creator;
  }

  /**
   * The attribute is ignored; the selector always names the tag.
   */
  public CssSelectorCreator create(@NotNull XmlAttribute attribute, @NotNull XmlTag tag) {
    return create(tag);
  }

  /**
   * Walks from the tag up to the root, prepending one step per level, and stops at the first
   * usable id. This gives e.g. "#main > ul:nth-child(2) > li:nth-child(1)"; the root step has no
   * index.
   */
  public CssSelectorCreator create(@NotNull XmlTag tag) {
    StringBuilder builder = new StringBuilder();
    for (XmlTag current = tag; current != null; current = current.getParentTag()) {
      if (builder.length() > 0) {
        builder.insert(0, " > ");
      }

      String id = getId(current);
      if (id != null) {
        builder.insert(0, '#' + id);
        break;
      }

      XmlTag parent = current.getParentTag();
      if (parent == null) {
        builder.insert(0, current.getName());
      }
      else {
        builder.insert(0, current.getName() + ":nth-child(" + getIndexInPage(current, parent) + ")");
      }
    }
    selector = builder.toString();
    // Reset so a creator that was first built for the title reports AS_IS after this call.
    subject = PageInspector.SelectorSubject.AS_IS;
    return this;
  }

  // An id that was changed or added in the editor may not be in the page yet.
  @Nullable
  private static String getId(@NotNull XmlTag tag) {
    XmlAttribute attribute = tag.getAttribute("id");
    if (attribute == null || !HtmlSynchronizer.isElementNotChanged(attribute)) {
      return null;
    }

    String id = attribute.getDisplayValue();
    return id != null && IDENTIFIER.matcher(id).matches() ? id : null;
  }

  // Tags marked NEW are not in the page, so they do not count.
  private static int getIndexInPage(@NotNull XmlTag tag, @NotNull XmlTag parent) {
    // nth-child counts from 1. With siblings [p, NEW div, ul], ul gets 2, as the page lacks the
    // div.
    int index = 1;
    for (XmlTag subTag : parent.getSubTags()) {
      if (subTag == tag) {
        break;
      }
      if (subTag.getUserData(HtmlSynchronizer.ELEMENT_STATE_KEY) != HtmlSynchronizer.ElementState.NEW) {
        index++;
      }
    }
    return index;
  }

  @Nullable
  public String getSelector() {
    return selector;
  }

  public PageInspector.SelectorSubject selectorSubject() {
    return subject;
  }
}
