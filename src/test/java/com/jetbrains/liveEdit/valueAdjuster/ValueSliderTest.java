/*
 * Checks the value slider in a CSS editor and the linear number mapper behind it. Running
 * LiveEdit.AdjustValue with the caret on a number opens a slider whose value starts at that
 * number, and ShowValueSliderAction.lastSlider exposes it to the test. Setting the slider rewrites
 * the number in the document and pushes the stylesheet to the open Chrome page. A digit in a
 * selector gets no slider. The second test pins the mapper's clamping at both ends.
 */
package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.idea.Ide;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;
import com.jetbrains.liveEdit.TestHost;

import org.junit.Test;

import static org.junit.Assert.*;

public class ValueSliderTest {
  @Test
  public void sliderEditsNumberAndPreviewsIt() {
    Project project = TestHost.openSite();
    Page page = BrowserConnectionManager.getInstance().openInChrome(project, "http://localhost:63342/" + project.getName() + "/index.html");
    EditorImpl editor = (EditorImpl)FileEditorManager.getInstance(project).openTextEditor(TestHost.file(project, "style.css"));
    Ide.flushEdt();

    editor.moveCaret(editor.getDocument().getText().indexOf("10px"));
    adjust(project, editor);
    assertEquals(10, ShowValueSliderAction.lastSlider.getValue());
    ShowValueSliderAction.lastSlider.setValue(42);
    // The document keeps its spacing, while the page's stylesheet text reads margin:42px 7px;
    // without the space.
    assertTrue(editor.getDocument().getText().contains("margin: 42px 7px;"));
    Ide.flushEdt();
    assertTrue(page.getStyleSheetText("style.css").contains("margin:42px 7px;"));

    // a second number of the same file, after the first one was adjusted
    editor.moveCaret(editor.getDocument().getText().indexOf("7px"));
    // The earlier change moved the text, so the offset of 7px is looked up again from the current
    // document.
    adjust(project, editor);
    assertEquals(7, ShowValueSliderAction.lastSlider.getValue());
    ShowValueSliderAction.lastSlider.setValue(60);
    assertTrue(editor.getDocument().getText().contains("margin: 42px 60px;"));
    Ide.flushEdt();
    assertTrue(page.getStyleSheetText("style.css").contains("margin:42px 60px;"));

    // the digit of a selector is no number of a declaration
    editor.replace(0, 1, "h1");
    editor.moveCaret(1);
    // Cleared first so a null afterwards proves that the action made no new slider.
    ShowValueSliderAction.lastSlider = null;
    adjust(project, editor);
    assertNull(ShowValueSliderAction.lastSlider);
    page.endDebugSession();
    Ide.closeProject(project);
  }

  @Test
  public void linearMapperKeepsTheSliderInItsRange() {
    // For -50..50 the checks show a slider range of 0..100: real 0 gives 50, -80 is clamped to 0,
    // 80 to 100; slider 25 gives -25 and 130 is clamped to 50.
    Mapper<Integer> mapper = new Mapper.LinearNumberMapper(-50, 50);
    assertEquals(50, mapper.getSliderValue(0));
    assertEquals(0, mapper.getSliderValue(-80));
    assertEquals(100, mapper.getSliderValue(80));
    assertEquals(Integer.valueOf(-25), mapper.getRealValue(25));
    assertEquals(Integer.valueOf(50), mapper.getRealValue(130));
  }

  private static void adjust(Project project, EditorImpl editor) {
    // Runs the action with the project, the editor and the PSI file of its document.
    Ide.performAction("LiveEdit.AdjustValue", project, editor, PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument()));
  }
}
