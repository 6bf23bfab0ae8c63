// Stand-in for the browser's common shape of DOM events about one node.
package org.jetbrains.wip.protocol;

public interface NodeIdentifiable {
  int nodeId();
}
