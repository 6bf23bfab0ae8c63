// Stand-in for the IDE's document change event.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public class DocumentEvent {
  private final Document document;
  private final int offset;
  private final int oldLength;
  private final CharSequence newFragment;

  public DocumentEvent(Document document, int offset, int oldLength, CharSequence newFragment) {
    this.document = document;
    this.offset = offset;
    this.oldLength = oldLength;
    this.newFragment = newFragment;
  }

  public Document getDocument() {
    return document;
  }

  public int getOffset() {
    return offset;
  }

  public int getOldLength() {
    return oldLength;
  }

  public int getNewLength() {
    return newFragment.length();
  }

  public CharSequence getNewFragment() {
    return newFragment;
  }
}
