// Stand-in for the browser's request whose reply is read as R.
package org.jetbrains.wip.protocol;

public interface RequestWithResponse<R> {
}
