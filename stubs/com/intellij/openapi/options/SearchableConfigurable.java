// Stand-in for the IDE's settings page contract.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;

/**
 * Stands alone here, where the IDE's version extends Configurable.
 */
public interface SearchableConfigurable {
  String getId();

  Runnable enableSearch(String option);

  @Nls
  String getDisplayName();

  String getHelpTopic();

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  void reset();

  void disposeUIResources();
}
