package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for {@link ValueAdjuster} implementations.
 */
public abstract class ValueAdjusterFactory {
  private static final ExtensionPointName<ValueAdjusterFactory> EP_NAME =
    ExtensionPointName.create("com.jetbrains.liveEdit.valueAdjusterFactory");

  /**
   * Creates a value adjuster for the specified element.
   *
   * @param element the element for which the value adjuster is requested.
   * @return the value adjuster instance, or null if the factory does not support the element.
   */
  @Nullable
  public abstract ValueAdjuster createAdjuster(PsiElement element);

  /**
   * Returns the first non-null adjuster from the registered factories in extension order, or null
   * if none applies.
   */
  @Nullable
  public static ValueAdjuster forElement(@NotNull PsiElement element) {
    for(ValueAdjusterFactory factory: EP_NAME.getExtensions()) {
      ValueAdjuster adjuster = factory.createAdjuster(element);
      if (adjuster != null) {
        return adjuster;
      }
    }

    return null;
  }

  /**
   * User interface for modifying the value of an element.
   */
  public static abstract class ValueAdjuster {

    public abstract int getMaximum();
    public abstract int getMinimum();
    public abstract int getCurrentSliderValue();

    /**
     * Package-private, so only adjusters in this package can apply slider values.
     */
    abstract void setValue(Editor editor, int newValue);

    public abstract void dispose();
  }
}
