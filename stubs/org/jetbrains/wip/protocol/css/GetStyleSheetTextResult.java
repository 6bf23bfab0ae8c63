// Stand-in for the browser's reply to CSS.getStyleSheetText.
package org.jetbrains.wip.protocol.css;

public interface GetStyleSheetTextResult {
  String text();
}
