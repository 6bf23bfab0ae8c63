/*
 * Previews the highlighted completion item in the browser through a RangeValueSynchronizer while a
 * lookup is open, debounced by 100 ms, or synced at once in unit tests. Construction flushes
 * pending sync and marks the lookup's original file as ignored, so ordinary tree synchronization
 * skips it. Cancelling reverts the preview, and selecting syncs any item still waiting. Either way
 * the file is un-ignored afterwards.
 */
package com.jetbrains.liveEdit;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupEvent;
import com.intellij.codeInsight.lookup.LookupListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.SingleAlarm;
import com.intellij.xml.util.UserColorLookup;
import com.jetbrains.liveEdit.rangeValue.RangeValueSynchronizer;

import org.jetbrains.annotations.Nullable;

class LiveLookupListener implements LookupListener, Runnable {
  /**
   * Runs this object 100 ms after the latest cancelAndRequest.
   */
  private final SingleAlarm alarm = new SingleAlarm(this, 100);

  private final RangeValueSynchronizer lookupSynchronizer;
  private final Lookup lookup;
  /**
   * True while a delayed sync is pending, so itemSelected can still push the chosen item if the
   * alarm has not fired yet.
   */
  private boolean syncScheduled;

  public LiveLookupListener(Lookup lookup, RangeValueSynchronizer lookupSynchronizer) {
    this.lookup = lookup;
    this.lookupSynchronizer = lookupSynchronizer;
    LiveEditManager liveEditManager = LiveEditManager.getInstance();
    liveEditManager.ignoreFile(lookup.getPsiFile().getOriginalFile().getViewProvider().getVirtualFile(), true);
    liveEditManager.flush();
  }

  private void lookupClosed(LookupEvent event, boolean fromItemSelected) {
    try {
      // Cancelling first keeps the alarm from firing after the lookup has closed.
      alarm.cancelRequest(this);
      boolean syncScheduled = this.syncScheduled;
      this.syncScheduled = false;
      if (!fromItemSelected) {
        // A cancelled lookup restores the values that were shown before any preview.
        lookupSynchronizer.revert();
      }
      else if (syncScheduled) {
        sync(event.getItem());
      }
    }
    finally {
      // Done in finally so the file is un-ignored even if revert or sync throws.
      LiveEditManager.getInstance()
        .ignoreFile(lookup.getPsiFile().getOriginalFile().getViewProvider().getVirtualFile(), false);
    }
  }

  @Override
  public void itemSelected(LookupEvent event) {
    lookupClosed(event, true);
  }

  @Override
  public void lookupCanceled(LookupEvent event) {
    lookupClosed(event, false);
  }

  @Override
  public void currentItemChanged(LookupEvent event) {
    LookupElement item = event.getItem();
    // Null items and UserColorLookup items are never previewed.
    if (item == null || !isApplicableItem(item)) {
      return;
    }

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      lookupSynchronizer.sync(item);
    }
    else {
      alarm.cancelAndRequest();
      syncScheduled = true;
    }
  }

  @Override
  public void run() {
    // Syncs the lookup's current item when the alarm fires, not the item from the event that
    // scheduled it.
    sync(lookup.getCurrentItem());
  }

  private void sync(@Nullable LookupElement lookupElement) {
    // Must run on the event dispatch thread.
    ApplicationManager.getApplication().assertIsDispatchThread();
    if (lookupElement == null || !isApplicableItem(lookupElement)) {
      return;
    }

    syncScheduled = false;
    lookupSynchronizer.sync(lookupElement);
  }

  private  static boolean isApplicableItem(LookupElement item) {
    return !(item instanceof UserColorLookup);
  }
}
