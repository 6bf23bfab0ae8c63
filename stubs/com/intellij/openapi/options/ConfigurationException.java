// Stand-in for the IDE's error of a settings page that cannot apply its values.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  public ConfigurationException(String message) {
    super(message);
  }
}
