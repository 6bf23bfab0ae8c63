/*
 * Tracks edited PSI elements and passes the files holding error-free changes to a subclass's sync.
 * schedule puts each changed element into a pending set, or into an error set when its subtree has
 * parse errors. flushSyncTask takes and clears the pending set, then returns a task that maps the
 * elements to distinct files under a read action and calls sync.
 * getFileTextIfValidAndRemoveRelatedPendingElements and the condition from
 * getIsPsiFileModifiedOrContainsErrorCondition refuse a file that still has a recorded error
 * element. Otherwise they drop that file's pending elements so they are not synced again. All
 * access to both sets is synchronized on the pending set.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.pom.tree.events.ChangeInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.WeakHashMap;

import gnu.trove.THashSet;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileBasedSynchronizer extends PsiSynchronizer {
  protected static final Logger LOG = Logger.getInstance(FileBasedSynchronizer.class);

  /**
   * Pending changed elements waiting for the next flush; this set is also the lock that guards
   * invalidElements.
   */
  private final Set<PsiElement> elements = new THashSet<PsiElement>();
  /**
   * Elements last seen with parse errors, held by weak keys so elements that are garbage collected
   * drop out on their own.
   */
  private final Set<PsiElement> invalidElements = Collections.newSetFromMap(new WeakHashMap<PsiElement, Boolean>());
  /**
   * Built on first request and reused after that.
   */
  private Condition<List<PsiFile>> isPsiFileModifiedOrContainsError;

  /**
   * Returns each distinct live project once, in the order first met, skipping invalid files and
   * disposed projects.
   */
  protected static List<Project> filesToProjects(List<PsiFile> files) {
    List<Project> projects = new SmartList<Project>();
    for (PsiFile file : files) {
      Project project = file.isValid() ? file.getProject() : null;
      if (project != null && !project.isDisposed()) {
        if (!projects.contains(project)) {
          projects.add(project);
        }
      }
    }
    return projects;
  }

  /**
   * Returns null while psiFile has a recorded error element; otherwise drops pending elements of
   * this file, and invalid ones, before returning the text.
   */
  @Nullable
  protected String getFileTextIfValidAndRemoveRelatedPendingElements(PsiFile psiFile) {
    AccessToken token = ReadAction.start();
    try {
      synchronized (elements) {
        if (containsErrors(psiFile)) {
          return null;
        }

        Iterator<PsiElement> iterator = elements.iterator();
        while (iterator.hasNext()) {
          PsiElement element = iterator.next();
          if (!element.isValid() || element.getContainingFile() == psiFile) {
            iterator.remove();
          }
        }
        return psiFile.getText();
      }
    }
    finally {
      token.finish();
    }
  }

  /**
   * The condition is false if any listed file has a recorded error element; otherwise it drops
   * pending elements of those files, and invalid ones, and is true.
   */
  protected Condition<List<PsiFile>> getIsPsiFileModifiedOrContainsErrorCondition() {
    if (isPsiFileModifiedOrContainsError == null) {
      isPsiFileModifiedOrContainsError = new Condition<List<PsiFile>>() {
        @Override
        public boolean value(List<PsiFile> files) {
          synchronized (elements) {
            for (PsiFile file : files) {
              if (containsErrors(file)) {
                return false;
              }
            }

            Iterator<PsiElement> iterator = elements.iterator();
            while (iterator.hasNext()) {
              PsiElement element = iterator.next();
              if (!element.isValid() || files.contains(element.getContainingFile())) {
                iterator.remove();
              }
            }

            return true;
          }
        }
      };
    }
    return isPsiFileModifiedOrContainsError;
  }

  /**
   * Callers hold the lock on elements. While scanning, this drops entries that are invalid or no
   * longer have errors, and it returns true at the first remaining error element inside psiFile,
   * leaving later entries unpruned.
   */
  private boolean containsErrors(PsiFile psiFile) {
    if (invalidElements.isEmpty()) {
      return false;
    }

    Iterator<PsiElement> iterator = invalidElements.iterator();
    while (iterator.hasNext()) {
      PsiElement element = iterator.next();
      if (!element.isValid() || !PsiTreeUtil.hasErrorElements(element)) {
        iterator.remove();
      }
      else if (element.getContainingFile() == psiFile) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true when the change can be synced; an element that gains or loses errors moves
   * between the two sets.
   */
  @Override
  public boolean schedule(int changeType, @NotNull PsiElement child, @NotNull PsiElement parent, @NotNull PsiFile file) {
    // for a contents change the child itself is the affected element, otherwise its parent
    PsiElement element = changeType == ChangeInfo.CONTENTS_CHANGED ? child : parent;
    // Recording the erroneous element lets containsErrors block its whole file until the error is
    // gone.
    if (PsiTreeUtil.hasErrorElements(element)) {
      synchronized (elements) {
        elements.remove(element);
        invalidElements.add(element);
      }
      return false;
    }
    else {
      synchronized (elements) {
        invalidElements.remove(element);
        elements.add(element);
      }
      return true;
    }
  }

  @Override
  @Nullable
  public Runnable flushSyncTask() {
    final PsiElement[] psiElements;
    synchronized (elements) {
      if (elements.isEmpty()) {
        return null;
      }

      //noinspection ToArrayCallWithZeroLengthArrayArgument
      psiElements = elements.toArray(new PsiElement[elements.size()]);
      elements.clear();
    }
    return new Runnable() {
      @Override
      public void run() {
        AccessToken token = ReadAction.start();
        List<PsiFile> files;
        try {
          // Only element-to-file resolution runs in the read action; sync is called after the
          // token is finished.
          files = getPsiFiles(psiElements);
        }
        finally {
          token.finish();
        }
        // Null means no element qualified.
        if (files != null) {
          sync(files);
        }
      }
    };
  }

  protected abstract void sync(List<PsiFile> files);

  /**
   * Example: elements a, b and c in file F, with only b erroneous. a adds F, b removes F and
   * blacklists it, and c is skipped, so the result is an empty list rather than null.
   */
  @Nullable
  private static List<PsiFile> getPsiFiles(PsiElement[] elements) {
    List<PsiFile> files = null;
    List<PsiFile> blackListedFiles = null;
    for (PsiElement element : elements) {
      if (!element.isValid()) {
        continue;
      }

      PsiFile psiFile = element.getContainingFile();
      // An erroneous element blacklists its file for this batch: the file is removed if already
      // collected and skipped for later elements.
      if (PsiTreeUtil.hasErrorElements(element)) {
        if (files != null) {
          files.remove(psiFile);
        }
        if (blackListedFiles == null) {
          blackListedFiles = new SmartList<PsiFile>();
        }
        blackListedFiles.add(psiFile);
        continue;
      }

      if (blackListedFiles != null && blackListedFiles.contains(psiFile)) {
        continue;
      }

      if (files == null) {
        files = new SmartList<PsiFile>(psiFile);
      }
      else if (!files.contains(psiFile)) {
        files.add(psiFile);
      }
    }
    return files;
  }

  /**
   * Delegates to PageReloader.save with true as its last argument.
   */
  protected static void saveFile(PsiFile file, Runnable task) {
    PageReloader.save(file, task, true);
  }
}
