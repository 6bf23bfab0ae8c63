// Stand-in for the browser's request CSS.setPropertyText.
package org.jetbrains.wip.protocol.css;

import org.jetbrains.wip.protocol.old.CSSStyleId;

public class SetPropertyText {
  public final String styleSheetId;
  public final SourceRange range;
  public final String text;

  public SetPropertyText(String styleSheetId, SourceRange range, String text) {
    this.styleSheetId = styleSheetId;
    this.range = range;
    this.text = text;
  }

  // the older address of the property; the page stand-in uses the range
  public SetPropertyText styleId(CSSStyleId styleId, int propertyIndex) {
    return this;
  }
}
