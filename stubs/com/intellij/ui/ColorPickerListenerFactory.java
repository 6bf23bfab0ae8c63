// Stand-in for the IDE's extension point that listens to the colour picker.
package com.intellij.ui;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public abstract class ColorPickerListenerFactory {
  public static final ExtensionPointName<ColorPickerListenerFactory> EP_NAME = ExtensionPointName.create("com.intellij.colorPickerListenerFactory");

  @Nullable
  public abstract ColorPickerListener createListener(@Nullable PsiElement element);
}
