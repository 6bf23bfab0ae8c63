// Stand-in for the browser's CSS.styleSheetAdded event.
package org.jetbrains.wip.protocol.css;

import org.jetbrains.wip.protocol.WipEventType;

public interface StyleSheetAddedEventData {
  WipEventType<StyleSheetAddedEventData> TYPE = new WipEventType<StyleSheetAddedEventData>(StyleSheetAddedEventData.class);

  CSSStyleSheetHeaderValue header();
}
