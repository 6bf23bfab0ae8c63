// Stand-in for the IDE's undo keys.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.util.Key;

public interface UndoConstants {
  Key<Boolean> DONT_RECORD_UNDO = Key.create("DONT_RECORD_UNDO");
}
