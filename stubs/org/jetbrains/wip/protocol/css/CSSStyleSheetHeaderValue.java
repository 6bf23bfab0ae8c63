// Stand-in for the browser's CSS.CSSStyleSheetHeader.
package org.jetbrains.wip.protocol.css;

public interface CSSStyleSheetHeaderValue {
  String styleSheetId();
  String sourceURL();
  String sourceMapURL();
  String frameId();
}
