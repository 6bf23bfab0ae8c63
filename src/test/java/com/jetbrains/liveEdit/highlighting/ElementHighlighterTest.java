/*
 * Checks that the editor's caret in index.html highlights the matching element in a Chrome page.
 * setUp opens the page and an editor, keeps the document text to compute offsets, and turns
 * element highlighting on; tearDown turns it off again because the option is shared. moveTo moves
 * the caret, waits 100 ms and returns what the page highlights. The tests cover switching
 * highlighting off and the rule that an element just edited stays unhighlighted until the caret
 * has been on another element.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.idea.Ide;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;
import com.jetbrains.liveEdit.LiveEditOptions;
import com.jetbrains.liveEdit.TestHost;

import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ElementHighlighterTest {
  private Project project;
  private Page page;
  private EditorImpl editor;
  private String text;

  @Before
  public void setUp() {
    project = TestHost.openSite();
    page = BrowserConnectionManager.getInstance().openInChrome(project, "http://localhost:63342/" + project.getName() + "/index.html");
    editor = (EditorImpl)FileEditorManager.getInstance(project).openTextEditor(TestHost.file(project, "index.html"));
    // Offsets are taken from this text as it was before any typing.
    text = editor.getDocument().getText();
    Ide.sleepAndFlush(100);
    LiveEditOptions.getInstance().setElementHighlighting(true, true);
  }

  @After
  public void tearDown() {
    LiveEditOptions.getInstance().setElementHighlighting(false, true);
    page.endDebugSession();
    Ide.closeProject(project);
  }

  private Element moveTo(int offset) {
    editor.moveCaret(offset);
    Ide.sleepAndFlush(100);
    return page.getHighlighted();
  }

  @Test
  public void caretHighlightsItsTagUntilSwitchedOff() {
    assertEquals("intro", moveTo(text.indexOf("Hello")).id());
    // One past the found offset is just after the closing >, on the list item's text.
    assertEquals("li", moveTo(text.indexOf(">a<") + 1).tagName());
    // At offset 0 the caret is inside no element, so nothing is highlighted.
    assertNull(moveTo(0));

    assertEquals("span", moveTo(text.indexOf("x</span>")).tagName());
    LiveEditOptions.getInstance().setElementHighlighting(false, true);
    Ide.sleepAndFlush(100);
    assertNull(page.getHighlighted());
    // With highlighting off, caret moves highlight nothing, even on an element that matched
    // before.
    assertNull(moveTo(text.indexOf("Hello")));
  }

  @Test
  public void editedElementIsNotHighlightedAgainUntilCaretLeavesIt() {
    int hello = text.indexOf("Hello");
    assertEquals("intro", moveTo(hello + 2).id());
    // Typing at hello + 2 turns Hello into He!llo; the loop waits up to 5 s for the page to show
    // it.
    editor.type("!");
    for (int i = 0; i < 50 && !page.select("#intro").text().equals("He!llo"); i++) {
      Ide.sleepAndFlush(100);
    }
    assertEquals("He!llo", page.select("#intro").text());
    assertNull(page.getHighlighted());
    // Moving within the edited element still highlights nothing; only after the caret has been on
    // the list item does #intro get highlighted again.
    assertNull(moveTo(hello + 1));

    assertEquals("li", moveTo(text.indexOf(">a<") + 2).tagName());
    assertEquals("intro", moveTo(hello).id());
  }
}
