// Stand-in for the browser's CSS.styleSheetRemoved event.
package org.jetbrains.wip.protocol.css;

import org.jetbrains.wip.protocol.WipEventType;

public interface StyleSheetRemovedEventData {
  WipEventType<StyleSheetRemovedEventData> TYPE = new WipEventType<StyleSheetRemovedEventData>(StyleSheetRemovedEventData.class);

  String styleSheetId();
}
