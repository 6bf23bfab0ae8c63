package com.jetbrains.liveEdit;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.impl.DocumentImpl;

import org.junit.Test;

import static org.junit.Assert.*;

public class RangeMarkerTest {
  @Test
  public void markerFollowsEdits() {
    Document document = new DocumentImpl("p { margin: 10px; }");
    RangeMarker number = document.createRangeMarker(12, 14);
    document.insertString(0, "  ");
    document.insertString(15, "1");
    assertEquals("110", text(number));
    // text typed at either edge stays outside
    document.insertString(17, "0");
    document.insertString(14, "-");
    assertEquals("110", text(number));
    // the slider replaces exactly the marked value, again and again
    document.replaceString(15, 18, "5");
    assertEquals("5", text(number));
    document.deleteString(14, 17);
    assertFalse(number.isValid());
  }

  private static String text(RangeMarker marker) {
    assertTrue(marker.isValid());
    return marker.getDocument().getText().substring(marker.getStartOffset(), marker.getEndOffset());
  }
}
