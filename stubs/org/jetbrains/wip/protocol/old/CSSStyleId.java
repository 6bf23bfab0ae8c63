// Stand-in for the browser's older CSS.CSSStyleId; the page stand-in addresses properties by source range.
package org.jetbrains.wip.protocol.old;

public class CSSStyleId {
  public CSSStyleId(String styleSheetId, int ordinal) {
  }
}
