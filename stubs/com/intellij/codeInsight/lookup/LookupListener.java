// Stand-in for the IDE's completion popup listener.
package com.intellij.codeInsight.lookup;

public interface LookupListener {
  void itemSelected(LookupEvent event);

  void lookupCanceled(LookupEvent event);

  void currentItemChanged(LookupEvent event);
}
