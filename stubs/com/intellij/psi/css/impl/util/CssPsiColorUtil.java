// Stand-in for the IDE's CSS colour writer.
package com.intellij.psi.css.impl.util;

import com.intellij.psi.css.browse.ColorDeclarationType;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class CssPsiColorUtil {
  private static final String[] NAMES = {"black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia", "green", "lime",
    "olive", "yellow", "navy", "blue", "teal", "aqua"};
  private static final int[] VALUES = {0x000000, 0xc0c0c0, 0x808080, 0xffffff, 0x800000, 0xff0000, 0x800080, 0xff00ff, 0x008000,
    0x00ff00, 0x808000, 0xffff00, 0x000080, 0x0000ff, 0x008080, 0x00ffff};

  public static String convertTo(@NotNull ColorDeclarationType type, @NotNull Color color) {
    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();
    switch (type) {
      case RGB:
        return "rgb(" + r + ", " + g + ", " + b + ")";
      case RGBA:
        return "rgba(" + r + ", " + g + ", " + b + ", " + Math.round(color.getAlpha() / 2.55) / 100.0 + ")";
      case HSL:
        float[] hsb = Color.RGBtoHSB(r, g, b, null);
        float l = hsb[2] * (1 - hsb[1] / 2);
        float s = l == 0 || l == 1 ? 0 : (hsb[2] - l) / Math.min(l, 1 - l);
        return "hsl(" + Math.round(hsb[0] * 360) + ", " + Math.round(s * 100) + "%, " + Math.round(l * 100) + "%)";
      case NAME:
        for (int i = 0; i < VALUES.length; i++) {
          if (VALUES[i] == (color.getRGB() & 0xffffff)) {
            return NAMES[i];
          }
        }
      default:
        return String.format("#%02x%02x%02x", r, g, b);
    }
  }
}
