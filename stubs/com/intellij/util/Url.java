// Stand-in for the IDE's URL value.
package com.intellij.util;

public interface Url {
  Url trimParameters();

  String toDecodedForm();
}
