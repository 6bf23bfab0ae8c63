// Stand-in for the browser's request DOM.requestChildNodes; depth -1 is the whole subtree.
package org.jetbrains.wip.protocol.dom;

public class RequestChildNodes {
  public final int nodeId;
  public int depth = 1;

  public RequestChildNodes(int nodeId) {
    this.nodeId = nodeId;
  }

  public RequestChildNodes depth(int depth) {
    this.depth = depth;
    return this;
  }
}
