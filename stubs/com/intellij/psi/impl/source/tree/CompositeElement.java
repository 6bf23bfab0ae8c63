// Stand-in for the IDE's inner node of the syntax tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.pom.tree.events.ChangeInfo;
import com.intellij.pom.tree.events.impl.TreeChangeEventImpl;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeElement extends TreeElement {
  List<TreeElement> children = new ArrayList<TreeElement>();
  private int length = -1;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Only this node's cached length is reset, not its parents'; the IDE clears the caches of every
   * ancestor on a change.
   */
  public void add(@NotNull TreeElement child) {
    child.parent = this;
    children.add(child);
    length = -1;
  }

  @Override
  List<TreeElement> kids() {
    return children;
  }

  @Override
  public int getTextLength() {
    if (length < 0) {
      int sum = 0;
      for (TreeElement child : children) {
        sum += child.getTextLength();
      }
      length = sum;
    }
    return length;
  }

  @Override
  void appendText(StringBuilder builder) {
    for (TreeElement child : children) {
      child.appendText(builder);
    }
  }

  @Nullable
  protected <T> T findChild(@NotNull Class<T> aClass) {
    for (TreeElement child : children) {
      if (aClass.isInstance(child)) {
        return aClass.cast(child);
      }
    }
    return null;
  }

  protected <T> List<T> findChildren(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<T>();
    for (TreeElement child : children) {
      if (aClass.isInstance(child)) {
        result.add(aClass.cast(child));
      }
    }
    return result;
  }

  // Puts the new children in place of the old ones, so that the old nodes that are kept stay valid.
  void setChildren(@NotNull List<TreeElement> newChildren) {
    for (TreeElement child : children) {
      child.parent = null;
    }
    children = newChildren;
    for (TreeElement child : newChildren) {
      child.parent = this;
    }
    for (CompositeElement element = this; element != null; element = element.parent) {
      element.length = -1;
    }
  }

  // Compares the children with those of a fresh parse: equal nodes are kept, nodes of the same kind are compared
  // in depth, the rest is replaced, removed or added, and each change is put into the event under its parent.
  protected void mergeChildren(@NotNull CompositeElement fresh, @NotNull TreeChangeEventImpl event) {
    List<TreeElement> old = children;
    List<TreeElement> now = fresh.children;
    int start = 0;
    int oldEnd = old.size();
    int newEnd = now.size();
    while (start < oldEnd && start < newEnd && same(old.get(start), now.get(start))) {
      start++;
    }
    while (oldEnd > start && newEnd > start && same(old.get(oldEnd - 1), now.get(newEnd - 1))) {
      oldEnd--;
      newEnd--;
    }
    int front = 0;
    while (start + front < oldEnd && start + front < newEnd && similar(old.get(start + front), now.get(start + front))) {
      front++;
    }
    int back = 0;
    while (oldEnd - back - 1 >= start + front && newEnd - back - 1 >= start + front &&
           similar(old.get(oldEnd - back - 1), now.get(newEnd - back - 1))) {
      back++;
    }
    for (int i = 0; i < front; i++) {
      ((CompositeElement)old.get(start + i)).mergeChildren((CompositeElement)now.get(start + i), event);
    }
    for (int i = 1; i <= back; i++) {
      ((CompositeElement)old.get(oldEnd - i)).mergeChildren((CompositeElement)now.get(newEnd - i), event);
    }
    List<TreeElement> removed = old.subList(start + front, oldEnd - back);
    List<TreeElement> added = now.subList(start + front, newEnd - back);
    if (removed.isEmpty() && added.isEmpty()) {
      return;
    }
    for (TreeElement child : removed.size() == added.size() ? added : removed) {
      event.addChange(this, child, removed.size() == added.size() ? ChangeInfo.REPLACE : ChangeInfo.REMOVED);
    }
    if (removed.size() != added.size()) {
      for (TreeElement child : added) {
        event.addChange(this, child, ChangeInfo.ADD);
      }
    }
    List<TreeElement> result = new ArrayList<TreeElement>(old.subList(0, start + front));
    result.addAll(added);
    result.addAll(old.subList(oldEnd - back, old.size()));
    setChildren(result);
  }

  private static boolean same(TreeElement a, TreeElement b) {
    if (a.getClass() != b.getClass() || a.type != b.type) {
      return false;
    }
    if (a instanceof LeafElement) {
      return ((LeafElement)a).text.equals(((LeafElement)b).text);
    }
    List<TreeElement> x = a.kids();
    List<TreeElement> y = b.kids();
    if (x.size() != y.size()) {
      return false;
    }
    for (int i = 0; i < x.size(); i++) {
      if (!same(x.get(i), y.get(i))) {
        return false;
      }
    }
    return true;
  }

  // A tag that is or was broken is replaced as a whole, so the page learns of it only once it is complete again.
  private static boolean similar(TreeElement a, TreeElement b) {
    return a.getClass() == b.getClass() && a.type == b.type && a instanceof CompositeElement &&
           !(a instanceof XmlTag && (PsiUtilCore.hasErrorElementChild(a) || PsiUtilCore.hasErrorElementChild(b)));
  }

  public static class Error extends CompositeElement implements PsiErrorElement {
    public Error(@NotNull IElementType type) {
      super(type);
    }
  }
}
