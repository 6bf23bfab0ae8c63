// Stand-in for the debugger's script loaded by a debugged program.
package org.jetbrains.debugger;

import com.intellij.util.Url;

public interface Script {
  Url getUrl();
}
