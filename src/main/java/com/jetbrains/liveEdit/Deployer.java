package com.jetbrains.liveEdit;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Uploads saved files to a deployment server before pages reload. Optional: without a registered
 * service, PageReloader runs its callback at once.
 */
public abstract class Deployer {
  /**
   * Null when no implementation is registered.
   */
  @Nullable
  public static Deployer getInstance() {
    return ServiceManager.getService(Deployer.class);
  }

  /**
   * The returned callback tells when the upload is done; the flag tells whether an explicit action
   * asked for it.
   */
  public abstract ActionCallback deploy(@NotNull VirtualFile file, @NotNull Project project, boolean triggeredByExplicitAction);

  public abstract ActionCallback deploy(@NotNull PsiFile file, boolean triggeredByExplicitAction);
}
