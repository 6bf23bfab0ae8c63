// Stand-in for the browser's DOM.inlineStyleInvalidated event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.WipEventType;

public interface InlineStyleInvalidatedEventData {
  WipEventType<InlineStyleInvalidatedEventData> TYPE = new WipEventType<InlineStyleInvalidatedEventData>(InlineStyleInvalidatedEventData.class);

  int[] nodeIds();
}
