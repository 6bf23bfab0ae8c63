// Stand-in for the browser's DOM.childNodeCountUpdated event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipEventType;

/**
 * The protocol's event also carries childNodeCount, which this stub does not read.
 */
public interface ChildNodeCountUpdatedEventData extends NodeIdentifiable {
  WipEventType<ChildNodeCountUpdatedEventData> TYPE = new WipEventType<ChildNodeCountUpdatedEventData>(ChildNodeCountUpdatedEventData.class);
}
