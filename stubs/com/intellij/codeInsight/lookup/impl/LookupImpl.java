// Stand-in for the IDE's completion popup shown in an editor.
package com.intellij.codeInsight.lookup.impl;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupEvent;
import com.intellij.codeInsight.lookup.LookupListener;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.idea.Ide;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LookupImpl implements Lookup {
  private final LookupManager manager;
  private final Editor editor;
  private final List<LookupElement> items = new ArrayList<LookupElement>();
  private final List<LookupListener> listeners = new CopyOnWriteArrayList<LookupListener>();
  private final int prefixLength;
  private int index = -1;

  public LookupImpl(@NotNull LookupManager manager, @NotNull Editor editor, @NotNull String[] items) {
    this.manager = manager;
    this.editor = editor;
    for (final String item : items) {
      this.items.add(new LookupElement() {
        @Override
        public String getLookupString() {
          return item;
        }
      });
    }
    CharSequence text = editor.getDocument().getCharsSequence();
    int offset = editor.getCaretModel().getOffset();
    int start = offset;
    while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || "-_".indexOf(text.charAt(start - 1)) >= 0)) {
      start--;
    }
    prefixLength = offset - start;
  }

  public Editor getEditor() {
    return editor;
  }

  public int getPrefixLength(@NotNull LookupElement item) {
    // The item argument is ignored, so every item gets the single prefix length counted once in
    // the constructor from the letters, digits, '-' and '_' just before the caret; the platform's
    // lookup works out a prefix for each item.
    return prefixLength;
  }

  @Override
  public PsiFile getPsiFile() {
    return PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
  }

  @Nullable
  @Override
  public PsiElement getPsiElement() {
    int offset = editor.getCaretModel().getOffset();
    // The caret usually ends the word being completed, so the element is the one just before it.
    return getPsiFile().findElementAt(offset > 0 ? offset - 1 : 0);
  }

  @Nullable
  @Override
  public LookupElement getCurrentItem() {
    return index < 0 ? null : items.get(index);
  }

  @Override
  public void addLookupListener(@NotNull LookupListener listener) {
    listeners.add(listener);
  }

  public void moveDown() {
    Ide.onEdt(new Runnable() {
      @Override
      public void run() {
        // The first move is the one that shows the lookup.
        if (index < 0) {
          manager.setActiveLookup(LookupImpl.this);
        }
        index = (index + 1) % items.size();
        for (LookupListener listener : listeners) {
          listener.currentItemChanged(new LookupEvent(getCurrentItem()));
        }
      }
    });
  }

  public void finishLookup() {
    Ide.onEdt(new Runnable() {
      @Override
      public void run() {
        LookupElement item = getCurrentItem();
        int offset = editor.getCaretModel().getOffset();
        ((EditorImpl)editor).replace(offset - prefixLength, offset, item.getLookupString());
        ((EditorImpl)editor).moveCaret(offset - prefixLength + item.getLookupString().length());
        for (LookupListener listener : listeners) {
          listener.itemSelected(new LookupEvent(item));
        }
        manager.setActiveLookup(null);
      }
    });
  }

  public void cancel() {
    Ide.onEdt(new Runnable() {
      @Override
      public void run() {
        for (LookupListener listener : listeners) {
          listener.lookupCanceled(new LookupEvent(null));
        }
        manager.setActiveLookup(null);
      }
    });
  }
}
