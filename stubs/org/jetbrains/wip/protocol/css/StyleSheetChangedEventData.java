// Stand-in for the browser's CSS.styleSheetChanged event.
package org.jetbrains.wip.protocol.css;

import org.jetbrains.wip.protocol.WipEventType;

public interface StyleSheetChangedEventData {
  WipEventType<StyleSheetChangedEventData> TYPE = new WipEventType<StyleSheetChangedEventData>(StyleSheetChangedEventData.class);

  String styleSheetId();
}
