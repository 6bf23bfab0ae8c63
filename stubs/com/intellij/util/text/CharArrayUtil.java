// Stand-in for the IDE's char array helpers.
package com.intellij.util.text;

public class CharArrayUtil {
  public static void getChars(CharSequence src, char[] dst, int dstOffset) {
    for (int i = 0; i < src.length(); i++) {
      dst[dstOffset + i] = src.charAt(i);
    }
  }
}
