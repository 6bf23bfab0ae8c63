// Stand-in for the IDE's syntax tree aspect of the program model.
package com.intellij.pom.tree;

import com.intellij.pom.PomModelAspect;

public class TreeAspect implements PomModelAspect {
}
