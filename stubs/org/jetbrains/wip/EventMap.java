// Stand-in for the debugger's table of browser event handlers.
package org.jetbrains.wip;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.wip.protocol.WipEventType;

public final class EventMap {
  private final Map<WipEventType<?>, List<EventHandler<?>>> handlers = new ConcurrentHashMap<WipEventType<?>, List<EventHandler<?>>>();

  public synchronized <T> void add(WipEventType<T> type, EventHandler<T> handler) {
    if (!handlers.containsKey(type)) {
      handlers.put(type, new CopyOnWriteArrayList<EventHandler<?>>());
    }
    handlers.get(type).add(handler);
  }

  @SafeVarargs
  public final <T> void addMulti(EventHandler<T> handler, WipEventType<? extends T>... types) {
    for (WipEventType<? extends T> type : types) {
      //noinspection unchecked
      add((WipEventType<T>)type, handler);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> void handleEvent(WipEventType<T> type, T data, WipVm vm) {
    if (handlers.containsKey(type)) {
      for (EventHandler<?> handler : handlers.get(type)) {
        ((EventHandler<T>)handler).consume(data, vm);
      }
    }
  }
}
