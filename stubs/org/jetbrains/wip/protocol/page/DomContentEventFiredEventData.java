// Stand-in for the browser's Page.domContentEventFired event.
package org.jetbrains.wip.protocol.page;

import org.jetbrains.wip.protocol.WipEventType;

/**
 * The protocol's event carries a timestamp, which this stub does not read.
 */
public interface DomContentEventFiredEventData {
  WipEventType<DomContentEventFiredEventData> TYPE = new WipEventType<DomContentEventFiredEventData>(DomContentEventFiredEventData.class);
}
