// Stand-in for the IDE's form designer spacer: an empty component.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
