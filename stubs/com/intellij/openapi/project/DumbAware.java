// Stand-in for the IDE's marker of actions and services usable while indexing.
package com.intellij.openapi.project;

public interface DumbAware {
}
