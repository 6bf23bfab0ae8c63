/*
 * Checks that the settings page, the enable action and a restart switch live editing and element
 * highlighting for every open project. Two sites are opened so that each switch is seen in both.
 * The listener holder of each project is read by reflection from LiveEditManager's DISPOSABLE_KEY.
 * Set-up and tear-down reset both options to live editing on and highlighting off, and tear-down
 * closes every open project, including ones opened during a test.
 */
package com.jetbrains.liveEdit;

import com.intellij.idea.Ide;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.jetbrains.liveEdit.highlighting.ElementHighlighter;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class LiveEditSettingsTest {
  private Project project;
  private Project other;

  @Before
  public void setUp() {
    project = TestHost.openSite();
    other = TestHost.openSite();
    LiveEditOptions.getInstance().setLiveEditing(true, true);
    LiveEditOptions.getInstance().setElementHighlighting(false, true);
  }

  @After
  public void tearDown() {
    LiveEditOptions.getInstance().setLiveEditing(true, true);
    LiveEditOptions.getInstance().setElementHighlighting(false, true);
    for (Project open : ProjectManager.getInstance().getOpenProjects()) {
      Ide.closeProject(open);
    }
  }

  @Test
  public void settingsPageSwitchesListenersOfEveryProject() throws Exception {
    // Both projects start with listeners because live editing is on.
    Disposable listeners = listeners(project);
    assertNotNull(listeners);
    assertNotNull(listeners(other));

    SearchableConfigurable page = Ide.openConfigurable("liveEdit");
    JCheckBox liveEdit = checkBox(page, "Enable live editing");
    JCheckBox highlighting = checkBox(page, "Highlight the element at the caret in the browser");
    assertTrue(liveEdit.isSelected());
    assertFalse(highlighting.isSelected());
    assertFalse(page.isModified());

    // Unticking live editing marks the page modified. Applying removes the listener holder from
    // both projects and disposes it.
    liveEdit.setSelected(false);
    assertTrue(page.isModified());
    page.apply();
    assertFalse(LiveEditOptions.getInstance().isLiveEditing());
    assertNull(listeners(project));
    assertNull(listeners(other));
    assertTrue(Disposer.isDisposed(listeners));

    liveEdit.setSelected(true);
    highlighting.setSelected(true);
    page.apply();
    assertTrue(ElementHighlighter.getInstance().isEnabled());
    listeners = listeners(project);
    assertNotNull(listeners);
    assertNotNull(listeners(other));
    // enabling again keeps the listeners that are there
    LiveEditManager.getInstance().setEnabled(true);
    assertSame(listeners, listeners(project));

    // Switching highlighting off again leaves the page matching the stored options, so it is no
    // longer modified.
    highlighting.setSelected(false);
    page.apply();
    assertFalse(ElementHighlighter.getInstance().isEnabled());
    assertFalse(page.isModified());
  }

  @Test
  public void enableActionFlipsLiveEditing() throws Exception {
    // The action toggles the option. The first run turns live editing off and drops this project's
    // listeners. The second turns it on again and restores listeners in the other project too.
    assertTrue(Ide.performAction("LiveEdit.Enable", project, null, null));
    assertFalse(LiveEditOptions.getInstance().isLiveEditing());
    assertNull(listeners(project));
    assertTrue(Ide.performAction("LiveEdit.Enable", project, null, null));
    assertTrue(LiveEditOptions.getInstance().isLiveEditing());
    assertNotNull(listeners(other));
  }

  @Test
  public void optionsPersistAcrossRestart() throws Exception {
    SearchableConfigurable page = Ide.openConfigurable("liveEdit");
    checkBox(page, "Enable live editing").setSelected(false);
    checkBox(page, "Highlight the element at the caret in the browser").setSelected(true);
    page.apply();

    // After the restart the options are read back from storage and highlighting is enabled at
    // start. A newly opened project gets no listeners because live editing stays off.
    Ide.shutdown();
    Ide.start(true);
    assertFalse(LiveEditOptions.getInstance().isLiveEditing());
    assertTrue(LiveEditOptions.getInstance().isElementHighlighting());
    assertTrue(ElementHighlighter.getInstance().isEnabled());
    project = TestHost.openSite();
    assertNull(listeners(project));
  }

  @SuppressWarnings("unchecked")
  private static Disposable listeners(Project project) throws Exception {
    Field field = LiveEditManager.class.getDeclaredField("DISPOSABLE_KEY");
    field.setAccessible(true);
    return ((Key<Disposable>)field.get(null)).get(project);
  }

  private static JCheckBox checkBox(SearchableConfigurable page, String text) {
    // Fails, with the label text as the message, when no check box carries that label.
    JCheckBox box = find(Ide.getPage(page), text);
    assertNotNull(text, box);
    return box;
  }

  /**
   * Searches the component tree depth-first for a check box whose text equals the label exactly.
   * Returns the first match, or null.
   */
  private static JCheckBox find(Component component, String text) {
    if (component instanceof JCheckBox && text.equals(((JCheckBox)component).getText())) {
      return (JCheckBox)component;
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        JCheckBox box = find(child, text);
        if (box != null) {
          return box;
        }
      }
    }
    return null;
  }
}
