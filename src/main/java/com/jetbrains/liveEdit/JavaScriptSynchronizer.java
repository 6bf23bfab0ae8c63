/*
 * Script files are synchronized by replacing the page's script source with the file's full text,
 * and a reload reloads every page that contains the script.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.javascript.debugger.JsFileUtil;

final class JavaScriptSynchronizer extends InSingleFileBasedSynchronizer {
  @Override
  public boolean canHandle(FileType fileType) {
    return JsFileUtil.isScript(fileType);
  }

  @Override
  protected void doSyncValidFile(Project project, VirtualFile virtualFile, String text) {
    PageInspector.getInstance().setScriptSource(project, virtualFile, text);
  }

  @Override
  protected void doReload(Project project, VirtualFile virtualFile) {
    PageInspector.getInstance().reloadPagesContainingScript(project, virtualFile);
  }
}
