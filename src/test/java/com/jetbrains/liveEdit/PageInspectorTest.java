/*
 * Checks that PageInspector calls reach the pages of a project through a Chrome connection. Each
 * test gets a fresh copy of the test site as a project and a Chrome page on its index.html, and
 * both are closed again after the test. A test makes a group of inspector calls, flushes the event
 * thread with Ide.flushEdt(), and only then reads the page through Page's select,
 * getStyleSheetText, getScriptSource and reload counters. Some tests open more pages, including
 * one in Firefox, to check which pages a call reaches, and they end those sessions themselves in
 * finally blocks.
 */
package com.jetbrains.liveEdit;

import com.intellij.chromeConnector.debugger.ChromeDebugProcess;
import com.intellij.idea.Ide;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.CssFile;
import com.intellij.util.Urls;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;
import com.jetbrains.liveEdit.PageInspector.SelectorSubject;

import java.io.File;
import java.nio.file.Files;

import org.jetbrains.wip.WipVm;
import org.jetbrains.wip.protocol.ProtocolReader;
import org.jetbrains.wip.protocol.css.CSSStyleSheetHeaderValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class PageInspectorTest {
  private PageInspector inspector;
  private Project project;
  private Page page;

  @Before
  public void setUp() {
    // TestHost.openSite copies the site to a new temporary folder each time, so files written to
    // disk by one test never show up in another.
    project = TestHost.openSite();
    inspector = PageInspector.getInstance();
    page = open("index.html");
  }

  @After
  public void tearDown() {
    page.endDebugSession();
    Ide.closeProject(project);
  }

  private Page open(String path) {
    Page page = BrowserConnectionManager.getInstance().openInChrome(project, "http://localhost:63342/" + project.getName() + "/" + path);
    Ide.flushEdt();
    return page;
  }

  private void writeOnDisk(String name, String text) throws Exception {
    // Writes straight to the file under the project's base folder as UTF-8, without going through
    // an IDE document, so the IDE learns of it only by a reload or an explicit
    // Ide.fileChangedOnDisk call.
    Files.write(new File(project.getBaseDir().getPath(), name).toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void pageCallsChangeTheConnectedPage() {
    // A connection must exist before the calls; the checks at the end show that ending the page's
    // session removes it.
    assertTrue(inspector.hasConnections(project));
    inspector.setOuterHtml(project, "#intro", SelectorSubject.AS_IS, "<p id=\"intro\">Bye <b>now</b></p>");
    // The last argument picks the kind of property: false sets an HTML attribute (title on .box),
    // true a style property, as the style check on ul below shows.
    inspector.setProperty(project, ".box", SelectorSubject.AS_IS, "title", "Box", false);
    // PARENT targets the parent of each match, so margin lands on the ul around the li, added
    // after the color the ul already had in its style.
    inspector.setProperty(project, "li", SelectorSubject.PARENT, "margin", "2px", true);
    // With SelectorSubject.HTML this call changes the document title, as the getTitle check below
    // shows.
    inspector.setProperty(project, "title", SelectorSubject.HTML, "title", "Renamed", false);
    // PARENT again moves from the matched span to its parent, which is the .box element the
    // highlight check expects.
    inspector.highlightElement(project, TestHost.file(project, "index.html"), "span", SelectorSubject.PARENT);
    Ide.flushEdt();
    // text() joins the new paragraph's own text and its bold child into "Bye now".
    assertEquals("Bye now", page.select("#intro").text());
    assertEquals("Box", page.select(".box").attr("title"));
    assertEquals("color: red; margin: 2px;", page.select("ul").attr("style"));
    assertEquals("Renamed", page.getTitle());
    // assertSame passes only because select returns the very element object that the page reports
    // as highlighted.
    assertSame(page.select(".box"), page.getHighlighted());

    // A null value removes the attribute entirely rather than setting it empty.
    inspector.setProperty(project, ".box", SelectorSubject.AS_IS, "title", null, false);
    // With the style flag, null drops only that one property and keeps the margin set earlier.
    inspector.setProperty(project, "ul", SelectorSubject.AS_IS, "color", null, true);
    inspector.hideHighlight(project);
    Ide.flushEdt();
    assertFalse(page.select(".box").hasAttr("title"));
    assertEquals("margin: 2px;", page.select("ul").attr("style"));
    assertNull(page.getHighlighted());

    page.endDebugSession();
    assertFalse(inspector.hasConnections(project));
    assertFalse(BrowserConnectionManager.getInstance().hasConnections());
  }

  @Test
  public void reloadPagesRestoresScrollAndReloadsOnlyMatchingPages() throws Exception {
    Page firefox = BrowserConnectionManager.getInstance().openInFirefox(project, "http://localhost:63342/" + project.getName() + "/other.html");
    Page other = open("other.html");
    try {
      // The scroll offset set here must come back after the reload, checked with a delta of 0.
      page.scrollTo(0, 120);
      // The new index.html still has a p.box, so the element-based reload later matches only this
      // page.
      writeOnDisk("index.html", "<html><head><link rel=\"stylesheet\" href=\"style.css\"></head><body><p class=\"box\">new</p></body></html>");
      inspector.reloadPages(project);
      Ide.flushEdt();
      // reloadPages reloads every page of the project, in any browser, and the reloaded page shows
      // the new file text.
      assertEquals(1, page.getReloadCount());
      assertEquals("new", page.select(".box").text());
      assertEquals(120, page.getScrollY(), 0);
      assertEquals(1, other.getReloadCount());
      assertEquals(1, firefox.getReloadCount());

      // Only pages whose DOM matches p.box are reloaded, so other.html keeps its count of 1.
      inspector.reloadPagesContainingElement(project, "p.box");
      Ide.flushEdt();
      assertEquals(2, page.getReloadCount());
      assertEquals(1, other.getReloadCount());
    }
    finally {
      other.endDebugSession();
      firefox.endDebugSession();
    }
  }

  @Test
  public void styleSheetAndScriptReachOnlyPagesUsingThem() throws Exception {
    Page other = open("other.html");
    try {
      VirtualFile css = TestHost.file(project, "style.css");
      VirtualFile js = TestHost.file(project, "app.js");
      inspector.setStyleSheetText(project, css, "p { color: blue; }");
      inspector.setScriptSource(project, js, "var answer = 2;");
      Ide.flushEdt();
      assertEquals("p { color: blue; }", page.getStyleSheetText("style.css"));
      assertEquals("var answer = 2;", page.getScriptSource("app.js"));

      // after a reload the page has new stylesheets, and the pushed text must reach them
      inspector.reloadPagesContainingStyleSheet(project, css);
      Ide.flushEdt();
      assertEquals(1, page.getReloadCount());
      // The pushed blue text was never written to disk, so the reload brings back the file's own
      // rule, which contains red.
      assertTrue(page.getStyleSheetText("style.css").contains("red"));
      inspector.setStyleSheetText(project, css, "p { color: green; }");
      Ide.flushEdt();
      assertEquals("p { color: green; }", page.getStyleSheetText("style.css"));

      inspector.reloadPagesContainingScript(project, js);
      Ide.flushEdt();
      assertEquals(2, page.getReloadCount());
      assertEquals(0, other.getReloadCount());
    }
    finally {
      other.endDebugSession();
    }
  }

  @Test
  public void changeDuringStopReloadsStyleSheetAfterAnIncrementalUpdate() {
    Page.StyleSheet css = page.getStyleSheets().get(0);
    // The casts expect the page's debug process to be a ChromeDebugProcess whose VM is a WipVm;
    // the header holds only the id of the page's first stylesheet.
    RemoteCssStyleSheet styleSheet = new RemoteCssStyleSheet(ProtocolReader.read(CSSStyleSheetHeaderValue.class, "styleSheetId", css.getId()),
                                                             Urls.parseEncoded(css.getUrl()),
                                                             ((WipVm)((ChromeDebugProcess)page.getDebugProcess()).getVm()).getCommandProcessor(), project);
    AsyncResult<CssFile> file = styleSheet.getFile();
    // no change was counted, so the update's own change must not cancel a later one
    styleSheet.addIncrementalUpdate(new Runnable() {
      @Override
      public void run() {
      }
    });
    styleSheet.stopUpdates();
    styleSheet.onChanged();
    styleSheet.startUpdates(false);
    // A new AsyncResult shows that the change made while updates were stopped was kept and made
    // the file load again once updates started.
    assertNotSame(file, styleSheet.getFile());
    // Flushes the event thread so work queued by the restart finishes before tearDown closes the
    // page.
    Ide.flushEdt();
  }

  @Test
  public void savedCssAndJsArePushedOnlyWhileLiveEditingIsOn() throws Exception {
    // LiveEditOptions is one shared instance, so the option is switched back on in finally and
    // later tests still get pushes.
    LiveEditOptions options = LiveEditOptions.getInstance();
    options.setLiveEditing(true);
    VirtualFile css = TestHost.file(project, "style.css");
    Document document = FileDocumentManager.getInstance().getDocument(css);
    document.setText("p { color: navy; }");
    // Saving the CSS document is what pushes it while live editing is on.
    Ide.saveAll();
    writeOnDisk("app.js", "var answer = 3;");
    // The script is written past the IDE, so the IDE is told of the change explicitly.
    Ide.fileChangedOnDisk(TestHost.file(project, "app.js"));
    Ide.flushEdt();
    assertEquals("p { color: navy; }", page.getStyleSheetText("style.css"));
    assertEquals("var answer = 3;", page.getScriptSource("app.js"));

    options.setLiveEditing(false);
    try {
      document.setText("p { color: olive; }");
      Ide.saveAll();
      Ide.flushEdt();
      // With live editing off, the saved olive rule is not pushed and the page keeps the navy
      // text.
      assertEquals("p { color: navy; }", page.getStyleSheetText("style.css"));
    }
    finally {
      options.setLiveEditing(true);
    }
  }
}
