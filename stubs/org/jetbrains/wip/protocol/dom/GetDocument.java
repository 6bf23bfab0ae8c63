// Stand-in for the browser's request DOM.getDocument.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.RequestWithResponse;

public class GetDocument implements RequestWithResponse<GetDocumentResult> {
}
