// Stand-in for the IDE's helpers that run UI code on the event dispatch thread.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;

public class AppUIUtil {
  public static void invokeLaterIfProjectAlive(final Project project, final Runnable runnable) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (!project.isDisposed()) {
          runnable.run();
        }
      }
    });
  }

  public static void invokeOnEdt(Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  }
}
