// Stand-in for the IDE's list that holds its elements weakly.
package com.intellij.util.containers;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeakList<T> extends AbstractList<T> {
  private final List<WeakReference<T>> references = new ArrayList<WeakReference<T>>();

  @Override
  public T get(int index) {
    return references.get(index).get();
  }

  @Override
  public int size() {
    purge();
    return references.size();
  }

  @Override
  public void add(int index, T element) {
    purge();
    references.add(index, new WeakReference<T>(element));
  }

  @Override
  public T remove(int index) {
    return references.remove(index).get();
  }

  private void purge() {
    for (Iterator<WeakReference<T>> iterator = references.iterator(); iterator.hasNext(); ) {
      if (iterator.next().get() == null) {
        iterator.remove();
      }
    }
  }
}
