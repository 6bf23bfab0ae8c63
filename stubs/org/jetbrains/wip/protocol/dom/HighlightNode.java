// Stand-in for the browser's request DOM.highlightNode.
package org.jetbrains.wip.protocol.dom;

public class HighlightNode {
  public int nodeId;

  /**
   * The config is dropped here, while the browser's DOM.highlightNode request carries it.
   */
  public HighlightNode(HighlightConfig config) {
  }

  public HighlightNode nodeId(int nodeId) {
    this.nodeId = nodeId;
    return this;
  }
}
