// Stand-in for the browser's Page.Frame.
package org.jetbrains.wip.protocol.page;

public interface FrameValue {
  String id();
}
