// Stand-in for the IDE's listener of a socket connection's status.
package com.intellij.util.io.socketConnection;

import org.jetbrains.annotations.NotNull;

public interface SocketConnectionListener {
  void statusChanged(@NotNull ConnectionStatus status);
}
