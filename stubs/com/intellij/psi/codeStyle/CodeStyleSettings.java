// Stand-in for the IDE's code style settings.
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {
}
