// Stand-in for the browser's DOM.childNodeInserted event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.WipEventType;

public interface ChildNodeInsertedEventData {
  WipEventType<ChildNodeInsertedEventData> TYPE = new WipEventType<ChildNodeInsertedEventData>(ChildNodeInsertedEventData.class);

  int parentNodeId();
  int previousNodeId();
  NodeValue node();
}
