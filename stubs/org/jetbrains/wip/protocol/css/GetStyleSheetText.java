// Stand-in for the browser's request CSS.getStyleSheetText.
package org.jetbrains.wip.protocol.css;

import org.jetbrains.wip.protocol.RequestWithResponse;

public class GetStyleSheetText implements RequestWithResponse<GetStyleSheetTextResult> {
  public final String styleSheetId;

  public GetStyleSheetText(String styleSheetId) {
    this.styleSheetId = styleSheetId;
  }
}
