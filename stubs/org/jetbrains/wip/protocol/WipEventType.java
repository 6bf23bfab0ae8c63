// Stand-in for the browser's event type; its data is read as the given interface.
package org.jetbrains.wip.protocol;

public final class WipEventType<T> {
  public final Class<T> dataType;

  public WipEventType(Class<T> dataType) {
    this.dataType = dataType;
  }
}
