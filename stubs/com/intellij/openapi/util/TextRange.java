// Stand-in for the IDE's immutable text range.
package com.intellij.openapi.util;

/**
 * No equals, unlike the IDE's TextRange.
 */
public class TextRange implements Segment {
  private final int startOffset;
  private final int endOffset;

  public TextRange(int startOffset, int endOffset) {
    if (startOffset < 0 || startOffset > endOffset) {
      throw new IllegalArgumentException("Invalid range [" + startOffset + "," + endOffset + ")");
    }
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }
}
