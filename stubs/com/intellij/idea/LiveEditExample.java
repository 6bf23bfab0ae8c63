// Stand-in for the user at the IDE: the README's example, run from the project folder.
package com.intellij.idea;

import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.browserConnection.Page;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class LiveEditExample {
  public static void main(String[] args) throws Exception {
    // a copy, so the edit leaves example/ as it is; the folder name stays the project name
    Path dir = Files.createDirectories(Files.createTempDirectory("liveEdit").resolve("example"));
    for (File file : new File(args.length > 0 ? args[0] : "example").listFiles()) {
      Files.copy(file.toPath(), dir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
    }
    if (System.getProperty("idea.config.path") == null) {
      System.setProperty("idea.config.path", Files.createTempDirectory("liveEditConfig").toString());
    }

    Ide.start(false);
    Project project = Ide.openProject(dir.toFile());
    Page page = BrowserConnectionManager.getInstance().openInChrome(project, "http://localhost:63342/" + project.getName() + "/index.html");
    Ide.flushEdt();
    System.out.println("Page before the edit:\n" + page.getDom().outerHtml());

    EditorImpl editor = (EditorImpl)FileEditorManager.getInstance(project).openTextEditor(project.getBaseDir().findFileByRelativePath("index.html"));
    editor.moveCaret(editor.getDocument().getText().indexOf("Hello") + "Hello".length());
    editor.type(", live edit");
    // the plug-in sends edits a moment after the last keystroke
    Ide.sleepAndFlush(1000);
    System.out.println("\nPage after typing \", live edit\" into <h1>:\n" + page.getDom().outerHtml());

    page.endDebugSession();
    Ide.shutdown();
    System.exit(0);
  }
}
