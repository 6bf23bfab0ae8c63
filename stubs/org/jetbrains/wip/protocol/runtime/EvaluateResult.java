// Stand-in for the browser's reply to Runtime.evaluate.
package org.jetbrains.wip.protocol.runtime;

public interface EvaluateResult {
  RemoteObjectValue result();
}
