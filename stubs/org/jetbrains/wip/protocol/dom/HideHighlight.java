// Stand-in for the browser's request DOM.hideHighlight.
package org.jetbrains.wip.protocol.dom;

public class HideHighlight {
}
