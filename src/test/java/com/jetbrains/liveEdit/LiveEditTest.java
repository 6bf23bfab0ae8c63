/*
 * End-to-end tests of live editing. A site is opened and its pages are loaded in a connected
 * browser. Editor changes to HTML, CSS and JavaScript are then checked against the page model, the
 * page's reload count and the file on disk. Every page opened is kept in a list so that tear-down
 * can end its debug session before closing the project. Ide.flushEdt runs after edits and page
 * openings so that queued work reaches the page before the assertions. CssSaver is registered
 * through the synchronizer extension point and records the saved text each time its callback runs.
 */
package com.jetbrains.liveEdit;

import com.intellij.idea.Ide;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssFileType;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class LiveEditTest {
  private final List<Page> pages = new ArrayList<Page>();
  private Project project;
  private Page page;

  @Before
  public void setUp() {
    project = TestHost.openSite();
    page = open("index.html");
  }

  @After
  public void tearDown() {
    for (Page each : pages) {
      each.endDebugSession();
    }
    Ide.closeProject(project);
  }

  private Page open(String name) {
    // Opens the page under the project's name in Chrome. Flushing lets the connection settle
    // before tests use the page.
    Page page = BrowserConnectionManager.getInstance().openInChrome(project, "http://localhost:63342/" + project.getName() + "/" + name);
    Ide.flushEdt();
    pages.add(page);
    return page;
  }

  private EditorImpl editor(String name) {
    return (EditorImpl)FileEditorManager.getInstance(project).openTextEditor(TestHost.file(project, name));
  }

  // replaces the first occurrence of text in the editor's document, as the user would
  private static void replace(EditorImpl editor, String text, String by) {
    int start = editor.getDocument().getText().indexOf(text);
    // Fails with the searched text as the message if that text is not in the document.
    assertTrue(text, start >= 0);
    editor.replace(start, start + text.length(), by);
    Ide.flushEdt();
  }

  private static String onDisk(EditorImpl editor) throws IOException {
    String path = FileDocumentManager.getInstance().getFile(editor.getDocument()).getPath();
    // Reads the saved bytes as UTF-8, so assertions see what was written to disk rather than the
    // document.
    return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
  }

  @Test
  public void editsOfElementsReachThePage() {
    EditorImpl editor = editor("index.html");
    replace(editor, "Hello", "Hello world");
    // A text edit inside the element with id intro reaches that element.
    assertEquals("Hello world", page.select("#intro").text());

    replace(editor, "<li>a</li>", "<li>a</li><li>b</li>");
    // The inserted item shows up as a second child of the list.
    assertEquals("[a, b]", page.select("ul").children().eachText().toString());

    replace(editor, "\"list\"", "\"menu\"");
    assertEquals("menu", page.select("ul").attr("class"));

    // the page learns the new id; the next edit must still find the element without it
    replace(editor, "\"intro\"", "\"first\"");
    // Once the id has changed, the old selector finds nothing. The following text edit still lands
    // in the renamed element, and none of these edits reloaded the page.
    assertNull(page.select("#intro"));
    replace(editor, "Hello world", "Hi");
    assertEquals("Hi", page.select("#first").text());
    assertEquals(0, page.getReloadCount());
  }

  @Test
  public void titleIsSetAndHeadOrBodyEditsReload() throws IOException {
    EditorImpl editor = editor("index.html");
    replace(editor, "Live edit", "Live title");
    // The title is set in place, without a reload.
    assertEquals("Live title", page.getTitle());
    assertEquals(0, page.getReloadCount());

    replace(editor, "<link ", "<link media=\"all\" ");
    // An attribute edit in the head reloads the page once, and the file is saved so the change is
    // also on disk. The body-tag edit then brings the count to two.
    assertEquals(1, page.getReloadCount());
    assertEquals("all", page.select("link").attr("media"));
    assertTrue(onDisk(editor).contains("media=\"all\""));

    replace(editor, "<body>", "<body class=\"dark\">");
    assertEquals(2, page.getReloadCount());
    assertEquals("dark", page.select("body").attr("class"));
  }

  @Test
  public void attributeTypedKeyByKeyIntoBodyReachesThePage() {
    EditorImpl editor = editor("index.html");
    // Adding 5 puts the caret right after "<body", so typing one character at a time passes
    // through incomplete attribute text.
    editor.moveCaret(editor.getDocument().getText().indexOf("<body>") + 5);
    for (char c : " lang=\"en\"".toCharArray()) {
      editor.type(String.valueOf(c));
      Ide.flushEdt();
    }
    // Only the final attribute is checked, and the title is unchanged, so none of the partial
    // states broke the page.
    assertEquals("en", page.select("body").attr("lang"));
    assertEquals("Live edit", page.getTitle());
  }

  @Test
  public void incompleteMarkupWhitespaceAndSwitchedOffEditsSendNothing() {
    EditorImpl editor = editor("index.html");
    Element list = page.select("ul");
    replace(editor, "</li>\n", "</li>\n\n");
    // A blank line between items leaves the list untouched, the same element as before.
    assertSame(list, page.select("ul"));

    replace(editor, "Hello<", "Hello<b><");
    // An unclosed tag sends nothing to the page. Once it is closed with content, it appears.
    assertNull(page.select("#intro b"));
    assertEquals("Hello", page.select("#intro").text());
    replace(editor, "<b><", "<b>bold</b><");
    assertEquals("bold", page.select("#intro b").text());

    // a tag typed before an item is not in the page, so the item is still found by its position
    replace(editor, "<li>a", "<<li>a");
    replace(editor, "<<li>a", "<li<li>a");
    replace(editor, ">a<", ">A<");
    // The list still holds one item, now A, because the edit reached the existing item.
    assertEquals("[A]", page.select("ul").children().eachText().toString());

    // Toggles live editing off, so the edit stays out of the page. The finally block switches it
    // back so live editing is on again afterwards.
    Ide.performAction("LiveEdit.Enable", project, null, null);
    try {
      assertFalse(LiveEditOptions.getInstance().isLiveEditing());
      replace(editor, "bold", "plain");
      assertEquals("bold", page.select("#intro b").text());
    }
    finally {
      Ide.performAction("LiveEdit.Enable", project, null, null);
    }
    assertTrue(LiveEditOptions.getInstance().isLiveEditing());
  }

  @Test
  public void scriptEditReplacesSourceInPagesThatLoadIt() throws IOException {
    Page other = open("other.html");
    EditorImpl editor = editor("app.js");
    replace(editor, "1;", "2;");
    // Only the page that loads app.js gets the new source, and other.html has none. Neither page
    // reloads, and the file on disk keeps the old text, so the script change reached the page
    // without a save.
    assertEquals("var answer = 2;", page.getScriptSource("app.js").trim());
    assertNull(other.getScriptSource("app.js"));
    assertEquals(0, page.getReloadCount() + other.getReloadCount());
    assertEquals("var answer = 1;", onDisk(editor).trim());

    // a broken script stays out of the page until it is fixed
    replace(editor, "2;", "(2;");
    assertEquals("var answer = 2;", page.getScriptSource("app.js").trim());
    replace(editor, "(2;", "(3);");
    assertEquals("var answer = (3);", page.getScriptSource("app.js").trim());
  }

  @Test
  public void otherPluginSynchronizerGetsCallbackOnlyForFilesWithoutErrors() throws IOException {
    EditorImpl editor = editor("style.css");
    // Activated only inside this test, because the static block registers it for every test in the
    // class.
    CssSaver.INSTANCE.active = true;
    try {
      // Removing the closing brace makes the CSS invalid, so the next edit never reaches the save
      // callback. Restoring the brace gives one save whose text on disk equals the document.
      replace(editor, "#ff0000; }", "#ff0000; ");
      replace(editor, "red", "blue");
      assertTrue(CssSaver.INSTANCE.saved.isEmpty());

      replace(editor, "#ff0000; ", "#ff0000; }");
      assertEquals(1, CssSaver.INSTANCE.saved.size());
      assertEquals(editor.getDocument().getText(), CssSaver.INSTANCE.saved.get(0));
      assertTrue(onDisk(editor).contains("p { color: blue; }"));
    }
    finally {
      CssSaver.INSTANCE.active = false;
    }
  }

  @Test
  public void reloadInBrowser() {
    EditorImpl html = editor("index.html");
    PsiFile htmlFile = PsiDocumentManager.getInstance(project).getPsiFile(html.getDocument());
    // The action fails without a project, without an editor, and with the HTML editor once the
    // only Chrome page has ended. A Firefox page makes it succeed even without a PSI file.
    assertFalse(Ide.performAction("LiveEdit.ReloadInBrowser", null, null, null));
    assertFalse(Ide.performAction("LiveEdit.ReloadInBrowser", project, null, null));
    page.endDebugSession();
    pages.remove(page);
    assertFalse(Ide.performAction("LiveEdit.ReloadInBrowser", project, html, htmlFile));
    Page firefox = BrowserConnectionManager.getInstance().openInFirefox(project, "http://localhost:63342/" + project.getName() + "/index.html");
    assertTrue(Ide.performAction("LiveEdit.ReloadInBrowser", project, html, null));
    firefox.endDebugSession();

    page = open("index.html");
    Page other = open("other.html");
    // With two Chrome pages, reloading for index.html reloads just that page. Reloading for app.js
    // reloads only the page that loads it, and style.css reloads both, bringing the counts to 3
    // and 1.
    assertTrue(Ide.performAction("LiveEdit.ReloadInBrowser", project, html, htmlFile));
    Ide.flushEdt();
    assertEquals(1, page.getReloadCount());

    assertTrue(Ide.performAction("LiveEdit.ReloadInBrowser", project, editor("app.js"), null));
    Ide.flushEdt();
    assertEquals(2, page.getReloadCount());
    assertEquals(0, other.getReloadCount());

    assertTrue(Ide.performAction("LiveEdit.ReloadInBrowser", project, editor("style.css"), null));
    Ide.flushEdt();
    assertEquals(3, page.getReloadCount());
    assertEquals(1, other.getReloadCount());
  }

  // plays another plug-in that syncs its changed CSS files together
  static class CssSaver extends FileBasedSynchronizer {
    /**
     * Created once and added to the extension point in the static block, so it is registered as
     * soon as the class loads.
     */
    static final CssSaver INSTANCE = new CssSaver();
    final List<String> saved = new CopyOnWriteArrayList<String>();
    volatile boolean active;

    static {
      Ide.addExtension("com.jetbrains.liveEdit.synchronizer", INSTANCE);
    }

    @Override
    public boolean canHandle(FileType fileType) {
      // Handles CSS only while active, so other tests do not reach it.
      return active && fileType == CssFileType.INSTANCE;
    }

    @Override
    protected void sync(final List<PsiFile> files) {
      // Saves the files under the modified-or-errors condition. After the save, it records the
      // first file's text on disk as UTF-8.
      PageReloader.save(files, getIsPsiFileModifiedOrContainsErrorCondition(), new Runnable() {
        @Override
        public void run() {
          try {
            saved.add(new String(Files.readAllBytes(Paths.get(files.get(0).getVirtualFile().getPath())), StandardCharsets.UTF_8));
          }
          catch (IOException e) {
            throw new RuntimeException(e);
          }
        }
      });
    }

    @Override
    public void reload(PsiFile psiFile) {
    }
  }
}
