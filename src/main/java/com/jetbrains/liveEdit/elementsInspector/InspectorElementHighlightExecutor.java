/*
 * Highlights in the remote page the DOM node that matches a tag in the inspector editor, and hides
 * that highlight again. It finds the node by scanning the view's node-id-to-marker map for the
 * first marker whose end offset equals the tag's end offset, then sends a highlight command with a
 * fixed overlay config. Hiding sends a single hide command whatever element is passed.
 */
package com.jetbrains.liveEdit.elementsInspector;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.liveEdit.highlighting.ElementHighlightExecutor;

import gnu.trove.TIntObjectProcedure;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.wip.protocol.dom.HideHighlight;
import org.jetbrains.wip.protocol.dom.HighlightConfig;
import org.jetbrains.wip.protocol.dom.HighlightNode;
import org.jetbrains.wip.protocol.dom.RGBA;

final class InspectorElementHighlightExecutor extends ElementHighlightExecutor {
  /**
   * One overlay config is shared by every highlight: it shows the info label and uses
   * semi-transparent colors for the border, content, padding and margin areas.
   */
  private static final HighlightConfig HIGHLIGHT_CONFIG = new HighlightConfig()
    .showInfo(true)
    .borderColor(new RGBA(255, 229, 153).a(0.66d))
    .contentColor(new RGBA(111, 168, 220).a(0.66d))
    .paddingColor(new RGBA(147, 196, 125).a(0.55d))
    .marginColor(new RGBA(246, 178, 107).a(0.66d));

  private final ElementsView view;

  public InspectorElementHighlightExecutor(ElementsView view) {
    this.view = view;
  }

  @Override
  protected void doHighlight(Editor editor, Project project, XmlTag tag) {
    lastHighlightedTagRef = new WeakReference<XmlTag>(tag);
    // Matching uses the end offset because element markers start at the opening tag's '>', not at
    // the tag's start.
    final int endOffset = tag.getNode().getStartOffset() + tag.getTextLength();
    view.nodeIdToRangeMarker.forEachEntry(new TIntObjectProcedure<RangeMarker>() {
      @Override
      public boolean execute(int nodeId, RangeMarker rangeMarker) {
        if (rangeMarker.getEndOffset() == endOffset) {
          view.commandProcessor.send(new HighlightNode(HIGHLIGHT_CONFIG).nodeId(nodeId));
          // Returning false stops the scan at the first match, so at most one highlight command is
          // sent.
          return false;
        }
        return true;
      }
    });
  }

  @Override
  protected void doHideHighlight(Project project, @Nullable XmlTag ifElement) {
    view.commandProcessor.send(new HideHighlight());
  }
}
