// Stand-in for the browser's DOM.attributeModified event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipEventType;

public interface AttributeModifiedEventData extends NodeIdentifiable {
  WipEventType<AttributeModifiedEventData> TYPE = new WipEventType<AttributeModifiedEventData>(AttributeModifiedEventData.class);

  String name();
  String value();
}
