// Stand-in for the browser's DOM.documentUpdated event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.WipEventType;

public interface DocumentUpdatedEventData {
  WipEventType<DocumentUpdatedEventData> TYPE = new WipEventType<DocumentUpdatedEventData>(DocumentUpdatedEventData.class);
}
