/*
 * Tests previews of values in the page before they are committed. Completion lookups and the
 * colour picker send the item under selection to the browser, cancelling restores the original
 * value, and finishing writes the chosen value into the document. One Chrome page shows
 * index.html. css() and ul() flush queued work before reading the stylesheet text or the list's
 * attribute.
 */
package com.jetbrains.liveEdit;

import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.idea.Ide;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.ui.ColorPicker;
import com.intellij.ui.ColorPickerListenerFactory;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;

import java.awt.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class LivePreviewTest {
  private Project project;
  private Page page;

  @Before
  public void setUp() {
    project = TestHost.openSite();
    page = BrowserConnectionManager.getInstance().openInChrome(project, "http://localhost:63342/" + project.getName() + "/index.html");
    Ide.flushEdt();
  }

  @After
  public void tearDown() {
    page.endDebugSession();
    Ide.closeProject(project);
  }

  private EditorImpl open(String name, String text, int shift) {
    EditorImpl editor = (EditorImpl)FileEditorManager.getInstance(project).openTextEditor(TestHost.file(project, name));
    // shift moves the caret past the start of text. For example, 3 puts it just after "red".
    editor.moveCaret(editor.getDocument().getText().indexOf(text) + shift);
    return editor;
  }

  private String css() {
    Ide.flushEdt();
    return page.getStyleSheetText("style.css");
  }

  private String ul(String attribute) {
    Ide.flushEdt();
    return page.select("ul").attr(attribute);
  }

  @Test
  public void completionPreviewsItemInStyleSheet() {
    EditorImpl editor = open("style.css", "red", 3);
    // Showing the lookup previews its first item, blue. Cancelling brings red back. Moving down
    // and finishing picks black, both in the page and in the source.
    LookupImpl lookup = LookupManager.getInstance(project).showLookup(editor, "blue", "black");
    assertTrue(css().contains("color:blue;"));
    lookup.cancel();
    assertTrue(css().contains("color:red;"));

    lookup = LookupManager.getInstance(project).showLookup(editor, "blue", "black");
    lookup.moveDown();
    lookup.finishLookup();
    assertTrue(css().contains("color:black;"));
    assertTrue(editor.getDocument().getText().contains("p { color: black; }"));
  }

  @Test
  public void completionPreviewsAttributeAndInlineStyle() {
    // Adding 4 puts the caret right after "list", inside the class value.
    EditorImpl editor = open("index.html", "list\"", 4);
    LookupImpl lookup = LookupManager.getInstance(project).showLookup(editor, "menu", "nav");
    assertEquals("menu", ul("class"));
    int hello = editor.getDocument().getText().indexOf("Hello");
    // While a preview is on, an ordinary edit in the file is kept out of the page. Cancelling then
    // restores the class.
    editor.replace(hello, hello + 5, "Bye");
    Ide.flushEdt();
    assertEquals("Hello", page.select("#intro").text());
    lookup.cancel();
    assertEquals("list", ul("class"));

    // For a value in the inline style, the preview goes to the list's style attribute, and
    // finishing writes it into the source.
    editor.moveCaret(editor.getDocument().getText().indexOf("red\"") + 3);
    lookup = LookupManager.getInstance(project).showLookup(editor, "blue");
    assertTrue(ul("style").contains("blue"));
    lookup.finishLookup();
    assertTrue(editor.getDocument().getText().contains("style=\"color: blue\""));
  }

  @Test
  public void colourPickerPreviewsInSourceNotation() {
    PsiFile css = psi("style.css");
    ColorPicker picker = ColorPicker.open(css.findElementAt(css.getText().indexOf("#ff0000")));
    // Green 0,128,0 previews as #008000, matching the hex notation of the source. Closing with
    // null restores #ff0000.
    picker.choose(new Color(0, 128, 0));
    assertTrue(css().contains("color:#008000;"));
    picker.close(null);
    assertTrue(css().contains("color:#ff0000;"));
    assertTrue(ColorPickerListenerFactory.EP_NAME.getExtensions().length > 0);
    for (ColorPickerListenerFactory factory : ColorPickerListenerFactory.EP_NAME.getExtensions()) {
      // At the .box selector there is no colour value, so every registered factory returns null.
      assertNull(factory.createListener(css.findElementAt(css.getText().indexOf(".box"))));
    }

    PsiFile html = psi("index.html");
    picker = ColorPicker.open(html.findElementAt(html.getText().indexOf("red\"")));
    // In the inline style, Color.BLUE previews as the name blue, while 1,2,3 previews as #010203.
    // Closing restores red.
    picker.choose(Color.BLUE);
    assertTrue(ul("style").contains("blue"));
    picker.choose(new Color(1, 2, 3));
    assertTrue(ul("style").contains("#010203"));
    picker.close(null);
    assertTrue(ul("style").contains("red"));
  }

  private PsiFile psi(String name) {
    // Opens the file in an editor with the caret at offset 0 and returns its PSI file.
    return PsiDocumentManager.getInstance(project).getPsiFile(open(name, "", 0).getDocument());
  }
}
