// Stand-in for the IDE's status of a socket connection.
package com.intellij.util.io.socketConnection;

public enum ConnectionStatus {
  WAITING_FOR_CONNECTION, CONNECTED, DISCONNECTED
}
