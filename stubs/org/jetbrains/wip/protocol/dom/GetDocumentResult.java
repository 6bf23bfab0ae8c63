// Stand-in for the browser's reply to DOM.getDocument.
package org.jetbrains.wip.protocol.dom;

public interface GetDocumentResult {
  NodeValue root();
}
