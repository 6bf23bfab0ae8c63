// Stand-in for the IDE's changes of one model aspect.
package com.intellij.pom.event;

public interface PomChangeSet {
}
