// Stand-in for the browser's reply to DOM.getAttributes.
package org.jetbrains.wip.protocol.dom;

import java.util.List;

public interface GetAttributesResult {
  List<String> attributes();
}
