// Stand-in for the IDE's range marker that follows document edits.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;

public interface RangeMarker extends Segment {
  Document getDocument();

  boolean isValid();

  void dispose();
}
