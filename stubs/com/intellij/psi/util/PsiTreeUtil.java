// Stand-in for the IDE's PSI tree helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiTreeUtil {
  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element != null && strict) {
      element = element.getParent();
    }
    // Unlike the IDE, this walk does not stop at a file and climbs on to the root.
    while (element != null && !aClass.isInstance(element)) {
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  @SafeVarargs
  @Nullable
  public static <T extends PsiElement> T getNonStrictParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    for (; element != null; element = element.getParent()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(element)) {
          return aClass.cast(element);
        }
      }
    }
    return null;
  }

  @Nullable
  public static <T extends PsiElement> T getPrevSiblingOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    for (element = element == null ? null : element.getPrevSibling(); element != null; element = element.getPrevSibling()) {
      if (aClass.isInstance(element)) {
        return aClass.cast(element);
      }
    }
    return null;
  }

  public static boolean hasErrorElements(@NotNull PsiElement element) {
    if (element instanceof PsiErrorElement) {
      return true;
    }
    for (PsiElement child : element.getChildren()) {
      if (hasErrorElements(child)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    for (PsiElement parent = strict ? element.getParent() : element; parent != null; parent = parent.getParent()) {
      if (parent == ancestor) {
        return true;
      }
    }
    return false;
  }
}
