// Stand-in for the IDE's document implementation with listeners and range markers.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DocumentImpl extends UserDataHolderBase implements DocumentEx {
  // one counter for all documents, so that stamps never repeat
  private static final AtomicLong STAMP = new AtomicLong();

  private final List<DocumentListener> listeners = new CopyOnWriteArrayList<DocumentListener>();
  private final Set<Marker> markers = Collections.newSetFromMap(new WeakHashMap<Marker, Boolean>());
  private volatile String text;
  private volatile long stamp = STAMP.incrementAndGet();
  private boolean acceptSlashR;

  public DocumentImpl(CharSequence text) {
    this(text, false);
  }

  public DocumentImpl(CharSequence text, boolean acceptSlashR) {
    this.acceptSlashR = acceptSlashR;
    this.text = checked(text);
  }

  public void setAcceptSlashR(boolean accept) {
    acceptSlashR = accept;
  }

  private String checked(CharSequence s) {
    if (!acceptSlashR && s.toString().indexOf('\r') >= 0) {
      throw new IllegalArgumentException("'\\r' in a document that does not accept it");
    }
    return s.toString();
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public CharSequence getCharsSequence() {
    return text;
  }

  @Override
  public int getTextLength() {
    return text.length();
  }

  @Override
  public int getLineCount() {
    return getLineNumber(text.length()) + 1;
  }

  @Override
  public int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset; i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    return line;
  }

  @Override
  public int getLineStartOffset(int line) {
    int offset = 0;
    for (int i = 0; i < line; i++) {
      offset = text.indexOf('\n', offset) + 1;
      if (offset == 0) {
        throw new IndexOutOfBoundsException("No line " + line);
      }
    }
    return offset;
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public void setText(CharSequence text) {
    replaceString(0, getTextLength(), text);
  }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    // No write-action check is made, so the text can change from any thread at any time; the IDE's
    // document asserts write access first.
    String newText = text.substring(0, startOffset) + checked(s) + text.substring(endOffset);
    DocumentEvent event = new DocumentEvent(this, startOffset, endOffset - startOffset, s.toString());
    for (DocumentListener listener : listeners) {
      listener.beforeDocumentChange(event);
    }
    synchronized (this) {
      text = newText;
      stamp = STAMP.incrementAndGet();
      for (Marker marker : new ArrayList<Marker>(markers)) {
        marker.changed(startOffset, endOffset - startOffset, s.length());
      }
    }
    for (DocumentListener listener : listeners) {
      listener.documentChanged(event);
    }
  }

  @Override
  public synchronized RangeMarker createRangeMarker(int startOffset, int endOffset) {
    // Only the end is checked, while the IDE also checks that the start is not negative and not
    // past the end.
    if (endOffset > text.length()) {
      throw new IndexOutOfBoundsException(endOffset + " > " + text.length());
    }
    Marker marker = new Marker(new TextRange(startOffset, endOffset));
    markers.add(marker);
    return marker;
  }

  @Override
  public RangeMarker createRangeMarker(TextRange range) {
    return createRangeMarker(range.getStartOffset(), range.getEndOffset());
  }

  @Override
  public long getModificationStamp() {
    return stamp;
  }

  @Override
  public void addDocumentListener(DocumentListener listener) {
    listeners.add(listener);
  }

  @Override
  public void addDocumentListener(final DocumentListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, new Disposable() {
      @Override
      public void dispose() {
        listeners.remove(listener);
      }
    });
  }

  @Override
  public void removeDocumentListener(DocumentListener listener) {
    listeners.remove(listener);
  }

  private class Marker implements RangeMarker {
    private volatile int start;
    private volatile int end;
    private volatile boolean valid = true;

    Marker(TextRange range) {
      start = range.getStartOffset();
      end = range.getEndOffset();
    }

    // Text inserted at either edge stays outside. A replacement of exactly the marked text becomes
    // the marked text; any other change over the whole range invalidates the marker.
    void changed(int offset, int oldLength, int newLength) {
      int changeEnd = offset + oldLength;
      if (offset >= end) {
        return;
      }
      if (changeEnd <= start) {
        start += newLength - oldLength;
        end += newLength - oldLength;
      }
      else if (offset == start && changeEnd == end && newLength > 0) {
        end = start + newLength;
      }
      else if (offset <= start && changeEnd >= end) {
        dispose();
      }
      else if (offset < start) {
        start = offset + newLength;
        end += newLength - oldLength;
      }
      else {
        end = changeEnd > end ? offset : end + newLength - oldLength;
      }
    }

    @Override
    public Document getDocument() {
      return DocumentImpl.this;
    }

    @Override
    public int getStartOffset() {
      return start;
    }

    @Override
    public int getEndOffset() {
      return end;
    }

    @Override
    public boolean isValid() {
      return valid;
    }

    @Override
    public void dispose() {
      synchronized (DocumentImpl.this) {
        valid = false;
        markers.remove(this);
      }
    }
  }
}
