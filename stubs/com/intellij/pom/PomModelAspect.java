// Stand-in for the IDE's aspect of the program model that changes.
package com.intellij.pom;

public interface PomModelAspect {
}
