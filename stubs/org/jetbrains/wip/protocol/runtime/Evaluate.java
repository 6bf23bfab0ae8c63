// Stand-in for the browser's request Runtime.evaluate.
package org.jetbrains.wip.protocol.runtime;

import org.jetbrains.wip.protocol.RequestWithResponse;

/**
 * The protocol's Runtime.evaluate also accepts objectGroup and includeCommandLineAPI; this stub
 * keeps only expression and returnByValue.
 */
public class Evaluate implements RequestWithResponse<EvaluateResult> {
  public final String expression;
  public boolean returnByValue;

  public Evaluate(String expression) {
    this.expression = expression;
  }

  public Evaluate returnByValue(boolean returnByValue) {
    this.returnByValue = returnByValue;
    return this;
  }
}
