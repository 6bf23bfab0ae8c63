/*
 * Stores the live editing and element highlighting flags in the application's editor.xml and
 * exports that file with the settings. Each setter returns early when the value is unchanged. Only
 * fromUser calls pass the change on to LiveEditManager's switch or to ElementHighlighter, while
 * loadState always reapplies the highlighting flag.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ExportableComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.PlatformUtils;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.jetbrains.liveEdit.highlighting.ElementHighlighter;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@State(
  name = "LiveEditOptions",
  storages = {
    @Storage(
      file = "$APP_CONFIG$/editor.xml")
  }
)
public class LiveEditOptions implements PersistentStateComponent<LiveEditOptions>, ExportableComponent {
  // Defaults to off in internal mode and in WebStorm, and to on otherwise.
  private boolean liveEditing = !ApplicationManager.getApplication().isInternal() && !PlatformUtils.isWebStorm();

  // Defaults to off in unit test mode.
  private boolean elementHighlighting = !ApplicationManager.getApplication().isUnitTestMode();


  public static LiveEditOptions getInstance() {
    return ServiceManager.getService(LiveEditOptions.class);
  }

  public boolean isLiveEditing() {
    return liveEditing;
  }

  // When fromUser is false, only the stored flag changes and the running service is left as is.
  public void setLiveEditing(boolean value, boolean fromUser) {
    if (liveEditing == value) {
      return;
    }

    liveEditing = value;
    if (fromUser) {
      SwitchControlledProjectService.setServiceEnabled(LiveEditManager.class, value);
    }
  }

  public void setLiveEditing(boolean value) {
    setLiveEditing(value, false);
  }

  public void setElementHighlighting(boolean value) {
    setElementHighlighting(value, false);
  }

  public boolean isElementHighlighting() {
    return elementHighlighting;
  }

  public void setElementHighlighting(boolean value, boolean fromUser) {
    if (elementHighlighting == value) {
      return;
    }

    elementHighlighting = value;
    if (fromUser) {
      ElementHighlighter.getInstance().setEnabled(value);
    }
  }

  @Override
  public LiveEditOptions getState() {
    return this;
  }

  @Override
  public void loadState(LiveEditOptions state) {
    // The saved highlighting flag is pushed to the highlighter; live editing is not pushed here.
    XmlSerializerUtil.copyBean(state, this);

    ElementHighlighter.getInstance().setEnabled(elementHighlighting);
  }

  @Override
  @NotNull
  public File[] getExportFiles() {
    return new File[]{PathManager.getOptionsFile("editor")};
  }

  @Override
  @NotNull
  public String getPresentableName() {
    return LiveEditBundle.message("configurable.displayName");
  }
}
