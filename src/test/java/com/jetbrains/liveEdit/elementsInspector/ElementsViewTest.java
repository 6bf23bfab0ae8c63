/*
 * Checks the Elements view that a Chrome debug session adds to its debugger UI. A runner content
 * provider, registered once per JVM, captures the RunnerLayoutUi of the latest session. The test
 * then reads the Text content's text area and the Structure content's tree. waitForText polls the
 * UI after each PageInspector change or reload until the text shows or loses a fragment. Caret
 * moves in the text area highlight elements in the page, and ending the session empties the UI.
 */
package com.jetbrains.liveEdit.elementsInspector;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.RunnerLayoutUiImpl;
import com.intellij.idea.Ide;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.content.Content;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;
import com.jetbrains.javascript.debugger.RunnerContentProvider;
import com.jetbrains.liveEdit.LiveEditOptions;
import com.jetbrains.liveEdit.PageInspector;
import com.jetbrains.liveEdit.PageInspector.SelectorSubject;
import com.jetbrains.liveEdit.TestHost;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ElementsViewTest {
  /**
   * Static, so it lives across tests in the JVM; while it is null the provider has not been
   * registered yet, which keeps the provider from being added twice.
   */
  private static RunnerLayoutUi lastUi;

  @Test
  public void elementsTabShowsAndFollowsThePageDom() throws Exception {
    Project project = TestHost.openSite();
    if (lastUi == null) {
      Ide.addExtension("com.jetbrains.javascript.debugger.runnerContentProvider", new RunnerContentProvider() {
        @Override
        public void registerContent(@NotNull RunnerLayoutUi ui, @NotNull JSDebugProcess<?> debugProcess, @NotNull AtomicInteger tabIdCounter) {
          // Each registration overwrites the field, so it always holds the UI of the most recent
          // debug session.
          lastUi = ui;
        }
      });
    }
    Page page = BrowserConnectionManager.getInstance().openInChrome(project, "http://localhost:63342/" + project.getName() + "/index.html");
    // Read right after openInChrome and before any flush, so this relies on the provider having
    // been called while the page was opened.
    RunnerLayoutUiImpl ui = (RunnerLayoutUiImpl)lastUi;
    Ide.flushEdt();
    assertEquals("Elements", ((JTabbedPane)ui.getComponent()).getTitleAt(0));

    // The text area shows the page's HTML and must stay read-only.
    JTextArea text = waitForText(ui, "<p id=\"intro\">Hello</p>", true);
    assertFalse(text.isEditable());
    Ide.sleepAndFlush(700);
    // The tree is read after a 700 ms pause; its nodes in depth-first order must contain the tags
    // body, p, ul, li, div and span in a row.
    JTree tree = find(content(ui, "Structure").getComponent(), JTree.class);
    assertTrue(tags(tree.getModel(), tree.getModel().getRoot()).contains(" body p ul li div span"));

    PageInspector inspector = PageInspector.getInstance();
    inspector.setOuterHtml(project, "#intro", SelectorSubject.AS_IS, "<p id=\"intro\">Bye</p>");
    waitForText(ui, "<p id=\"intro\">Bye</p>", true);
    inspector.setProperty(project, ".box", SelectorSubject.AS_IS, "title", "t", false);
    waitForText(ui, "title=\"t\"", true);
    inspector.setProperty(project, ".box", SelectorSubject.AS_IS, "title", null, false);
    // Here the wait is for the attribute to disappear, after the null value removed it.
    waitForText(ui, "title=", false);
    inspector.setProperty(project, ".box", SelectorSubject.AS_IS, "margin", "2px", true);
    waitForText(ui, "2px", true);
    inspector.setProperty(project, "span", SelectorSubject.AS_IS, "color", "red", true);
    waitForText(ui, "<span style=\"color: red;\">", true);

    VirtualFile file = TestHost.file(project, "index.html");
    Path path = Paths.get(file.getPath());
    // Edits index.html on disk and tells the IDE, so the reload below serves the new text.
    Files.write(path, new String(Files.readAllBytes(path), "UTF-8").replace("Hello", "Reloaded").getBytes("UTF-8"));
    Ide.fileChangedOnDisk(file);
    inspector.reloadPages(project);
    waitForText(ui, "Reloaded", true);

    LiveEditOptions.getInstance().setElementHighlighting(true, true);
    // Putting the caret on the word inside #intro must highlight that element in the page once
    // element highlighting is on.
    text.setCaretPosition(text.getText().indexOf("Reloaded"));
    Ide.sleepAndFlush(500);
    assertEquals("intro", page.getHighlighted().id());
    LiveEditOptions.getInstance().setElementHighlighting(false, true);

    // Taken before the session ends, because afterwards no content is left and content() would
    // throw.
    Container textWrapper = content(ui, "Text").getComponent();
    page.endDebugSession();
    Ide.flushEdt();
    assertTrue(ui.getContents().isEmpty());
    // Ending the session removes all contents and empties the Text wrapper of its children.
    assertEquals(0, textWrapper.getComponentCount());
    Ide.closeProject(project);
  }

  /**
   * Returns the first content whose display name equals the name exactly, or fails with the name
   * as the message.
   */
  private static Content content(RunnerLayoutUiImpl ui, String name) {
    for (Content content : ui.getContents()) {
      if (content.getDisplayName().equals(name)) {
        return content;
      }
    }
    throw new AssertionError(name);
  }

  /**
   * Tries up to 50 times, 100 ms apart (about 5 s), finding the text area anew each time until its
   * text contains the fragment or lacks it, as present asks; on failure the message is the last
   * text, or "no text" if no area was found.
   */
  private static JTextArea waitForText(RunnerLayoutUiImpl ui, String part, boolean present) {
    JTextArea area = null;
    for (int i = 0; i < 50 && (area == null || area.getText().contains(part) != present); i++) {
      Ide.sleepAndFlush(100);
      area = find(content(ui, "Text").getComponent(), JTextArea.class);
    }
    assertTrue(area == null ? "no text" : area.getText(), area != null && area.getText().contains(part) == present);
    return area;
  }

  /**
   * Depth-first search that checks the component itself before its children and returns the first
   * instance found, or null.
   */
  private static <T> T find(Component component, Class<T> aClass) {
    if (aClass.isInstance(component)) {
      return aClass.cast(component);
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        T found = find(child, aClass);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Puts a space and each node's string in depth-first order, e.g. a root html with one child body
   * gives " html body".
   */
  private static String tags(TreeModel model, Object node) {
    StringBuilder builder = new StringBuilder().append(' ').append(node);
    for (int i = 0; i < model.getChildCount(node); i++) {
      builder.append(tags(model, model.getChild(node, i)));
    }
    return builder.toString();
  }
}
