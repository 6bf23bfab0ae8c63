/*
 * Settings page for two live-edit options, live editing and element highlighting, edited through a
 * LiveEditConfigurationUi that createComponent builds and disposeUIResources drops. isModified,
 * apply and reset read that UI, so they rely on createComponent having run first.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

class LiveEditConfigurable implements SearchableConfigurable {
  private LiveEditConfigurationUi ui;

  @NotNull
  @Override
  public String getId() {
    return "liveEdit";
  }

  @Override
  public Runnable enableSearch(String option) {
    // No search action is offered for any option.
    return null;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return LiveEditBundle.message("configurable.displayName");
  }

  @Override
  public String getHelpTopic() {
    return "settings.liveEdit";
  }

  @Override
  public JComponent createComponent() {
    ui = new LiveEditConfigurationUi();
    return ui.getComponent();
  }

  @Override
  public boolean isModified() {
    LiveEditOptions options = LiveEditOptions.getInstance();
    return ui.isLiveEdit() != options.isLiveEditing() || ui.isElementHighlighting() != options.isElementHighlighting();
  }

  @Override
  public void apply() throws ConfigurationException {
    LiveEditOptions options = LiveEditOptions.getInstance();
    // Live editing is written on every apply, while element highlighting is written only when the
    // UI value differs from the stored one.
    options.setLiveEditing(ui.isLiveEdit(), true);

    if (ui.isElementHighlighting() != options.isElementHighlighting()) {
      options.setElementHighlighting(ui.isElementHighlighting(), true);
    }
  }

  @Override
  public void reset() {
    ui.reset(LiveEditOptions.getInstance());
  }

  @Override
  public void disposeUIResources() {
    ui = null;
  }
}
