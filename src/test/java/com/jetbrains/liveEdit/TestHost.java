package com.jetbrains.liveEdit;

import com.intellij.idea.Ide;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the host once per JVM and opens copies of the test site (src/test/resources/site) as projects.
 */
public final class TestHost {
  private TestHost() {
  }

  @NotNull
  public static Project openSite() {
    try {
      // Setting this before the start keeps the test IDE's configuration in a temporary folder.
      if (System.getProperty("idea.config.path") == null) {
        System.setProperty("idea.config.path", Files.createTempDirectory("liveEditConfig").toString());
      }
      // The application starts once per JVM, and later tests reuse it.
      if (ApplicationManager.getApplication() == null) {
        Ide.start(true);
      }
      // a fresh copy each time: tests edit the files, and the folder name is the project name
      Path site = Paths.get(TestHost.class.getClassLoader().getResource("site/index.html").toURI()).getParent();
      Path dir = Files.createTempDirectory("site");
      for (File file : site.toFile().listFiles()) {
        // Only top-level entries are copied. A subfolder would arrive empty.
        Files.copy(file.toPath(), dir.resolve(file.getName()));
      }
      return Ide.openProject(dir.toFile());
    }
    catch (Exception e) {
      // Wrapping the exception means setUp methods need no throws clause.
      throw new IllegalStateException(e);
    }
  }

  @NotNull
  public static VirtualFile file(@NotNull Project project, @NotNull String name) {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(name);
    assertNotNull(name, file);
    return file;
  }

  public static void shutdown() {
    if (ApplicationManager.getApplication() != null) {
      Ide.shutdown();
    }
  }
}
