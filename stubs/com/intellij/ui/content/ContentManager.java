// Stand-in for the IDE's owner of a window's contents.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

public interface ContentManager extends Disposable {
}
