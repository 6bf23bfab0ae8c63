// Stand-in for the browser's Page.frameDetached event.
package org.jetbrains.wip.protocol.page;

import org.jetbrains.wip.protocol.WipEventType;

public interface FrameDetachedEventData {
  WipEventType<FrameDetachedEventData> TYPE = new WipEventType<FrameDetachedEventData>(FrameDetachedEventData.class);

  String frameId();
}
