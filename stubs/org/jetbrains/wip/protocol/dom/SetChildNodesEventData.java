// Stand-in for the browser's DOM.setChildNodes event.
package org.jetbrains.wip.protocol.dom;

import java.util.List;

import org.jetbrains.wip.protocol.WipEventType;

public interface SetChildNodesEventData {
  WipEventType<SetChildNodesEventData> TYPE = new WipEventType<SetChildNodesEventData>(SetChildNodesEventData.class);

  int parentId();
  List<NodeValue> nodes();
}
