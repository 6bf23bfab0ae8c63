// Stand-in for the browser's request CSS.setStyleSheetText.
package org.jetbrains.wip.protocol.css;

public class SetStyleSheetText {
  public final String styleSheetId;
  public final String text;

  public SetStyleSheetText(String styleSheetId, String text) {
    this.styleSheetId = styleSheetId;
    this.text = text;
  }
}
