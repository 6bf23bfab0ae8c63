// Stand-in for the browser's request DOM.getAttributes.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.RequestWithResponse;

public class GetAttributes implements RequestWithResponse<GetAttributesResult> {
  public final int nodeId;

  public GetAttributes(int nodeId) {
    this.nodeId = nodeId;
  }
}
