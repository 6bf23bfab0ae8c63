// Stand-in for the browser's request CSS.enable.
package org.jetbrains.wip.protocol.css;

public class Enable {
}
