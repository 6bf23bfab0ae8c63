// Stand-in for the browser's Runtime.RemoteObject.
package org.jetbrains.wip.protocol.runtime;

import org.jetbrains.annotations.Nullable;

public interface RemoteObjectValue {
  @Nullable
  Object value();
}
