// Stand-in for the browser's DOM.attributeRemoved event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipEventType;

public interface AttributeRemovedEventData extends NodeIdentifiable {
  WipEventType<AttributeRemovedEventData> TYPE = new WipEventType<AttributeRemovedEventData>(AttributeRemovedEventData.class);

  String name();
}
