// Stand-in for the browser's DOM.childNodeRemoved event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipEventType;

public interface ChildNodeRemovedEventData extends NodeIdentifiable {
  WipEventType<ChildNodeRemovedEventData> TYPE = new WipEventType<ChildNodeRemovedEventData>(ChildNodeRemovedEventData.class);

  int parentNodeId();
}
