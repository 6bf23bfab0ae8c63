// Stand-in for the browser's Page.frameNavigated event.
package org.jetbrains.wip.protocol.page;

import org.jetbrains.wip.protocol.WipEventType;

public interface FrameNavigatedEventData {
  WipEventType<FrameNavigatedEventData> TYPE = new WipEventType<FrameNavigatedEventData>(FrameNavigatedEventData.class);

  FrameValue frame();
}
