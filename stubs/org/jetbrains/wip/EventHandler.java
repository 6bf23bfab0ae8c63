// Stand-in for the debugger's handler of one kind of browser protocol event.
package org.jetbrains.wip;

public interface EventHandler<T> {
  void consume(T data, WipVm vm);
}
