// Stand-in for the IDE's tree of disposables.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<Disposable, List<Disposable>>();
  private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<Disposable, Disposable>();
  private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new WeakHashMap<Disposable, Boolean>());

  public static Disposable newDisposable() {
    return new Disposable() {
      @Override
      public void dispose() {
      }
    };
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    if (DISPOSED.contains(parent)) {
      throw new IllegalStateException("Already disposed: " + parent);
    }
    unlink(child);
    if (!CHILDREN.containsKey(parent)) {
      CHILDREN.put(parent, new ArrayList<Disposable>());
    }
    CHILDREN.get(parent).add(child);
    PARENT.put(child, parent);
  }

  public static synchronized boolean isDisposed(Disposable disposable) {
    return DISPOSED.contains(disposable);
  }

  // Children go first, the last registered first.
  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      if (!DISPOSED.add(disposable)) {
        return;
      }
      unlink(disposable);
      children = CHILDREN.remove(disposable);
    }
    for (int i = children == null ? -1 : children.size() - 1; i >= 0; i--) {
      dispose(children.get(i));
    }
    disposable.dispose();
  }

  private static void unlink(Disposable child) {
    List<Disposable> siblings = CHILDREN.get(PARENT.remove(child));
    if (siblings != null) {
      siblings.remove(child);
    }
  }
}
