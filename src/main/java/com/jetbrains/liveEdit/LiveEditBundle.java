package com.jetbrains.liveEdit;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Messages of messages/LiveEditBundle.properties; parameters are filled in with MessageFormat.
 */
public final class LiveEditBundle {
  private static final String BUNDLE = "messages/LiveEditBundle";

  /**
   * Only static access; no instances.
   */
  private LiveEditBundle() {
  }

  public static String message(@NotNull String key, @NotNull Object... params) {
    // Throws MissingResourceException for an unknown key.
    String value = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the text is taken as it is, so quotes in it need no escaping.
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
