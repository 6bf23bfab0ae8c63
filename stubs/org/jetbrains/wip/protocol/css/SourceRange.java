// Stand-in for the browser's CSS.SourceRange: lines and columns from 0, end exclusive.
package org.jetbrains.wip.protocol.css;

public class SourceRange {
  public final int startLine;
  public final int startColumn;
  public final int endLine;
  public final int endColumn;

  public SourceRange(int startLine, int startColumn, int endLine, int endColumn) {
    this.startLine = startLine;
    this.startColumn = startColumn;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }
}
