// Stand-in for the IDE's CSS colour notation kinds.
package com.intellij.psi.css.browse;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public enum ColorDeclarationType {
  HEX, RGB, RGBA, HSL, NAME;

  public static ColorDeclarationType fromColorTerm(@NotNull PsiElement element) {
    String text = element.getText().trim().toLowerCase();
    if (text.startsWith("rgba")) {
      return RGBA;
    }
    else if (text.startsWith("rgb")) {
      return RGB;
    }
    else if (text.startsWith("hsl")) {
      return HSL;
    }
    return text.startsWith("#") || text.isEmpty() || !Character.isLetter(text.charAt(0)) ? HEX : NAME;
  }
}
