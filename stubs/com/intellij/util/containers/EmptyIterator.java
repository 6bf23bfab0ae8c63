// Stand-in for the IDE's empty iterator.
package com.intellij.util.containers;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EmptyIterator<T> implements Iterator<T> {
  private static final EmptyIterator<?> INSTANCE = new EmptyIterator<Object>();

  @SuppressWarnings("unchecked")
  public static <T> EmptyIterator<T> getInstance() {
    return (EmptyIterator<T>)INSTANCE;
  }

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public T next() {
    throw new NoSuchElementException();
  }
}
