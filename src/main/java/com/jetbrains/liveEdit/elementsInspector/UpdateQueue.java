/*
 * Collects DOM change events and applies them in batches to the document that mirrors the DOM.
 * Queued events are stored twice under one lock: in a hash set whose strategy treats events on the
 * same node and key as duplicates, and in an ordered list where a superseded entry is nulled so
 * that only its latest copy runs. A single alarm drains both queues, along with the node ids whose
 * inline style was invalidated. doUpdate then applies the tasks in one write action inside an
 * undo-transparent command, finding each node through the range markers kept by the elements view.
 * Edited ranges are gathered and reformatted at the end of each batch.
 */
package com.jetbrains.liveEdit.elementsInspector;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.impl.source.codeStyle.CodeFormatterFacade;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.Function;
import com.intellij.util.SingleAlarm;
import com.intellij.util.SmartList;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;
import gnu.trove.TObjectHashingStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.dom.AttributeModifiedEventData;
import org.jetbrains.wip.protocol.dom.AttributeRemovedEventData;
import org.jetbrains.wip.protocol.dom.CharacterDataModifiedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeCountUpdatedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeInsertedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeRemovedEventData;
import org.jetbrains.wip.protocol.dom.GetAttributes;
import org.jetbrains.wip.protocol.dom.GetAttributesResult;
import org.jetbrains.wip.protocol.dom.NodeValue;
import org.jetbrains.wip.protocol.dom.SetChildNodesEventData;

public class UpdateQueue implements Runnable {
  /**
   * When previousNodeId is 0, addChildNodes inserts at its parent's marker start + 1, or at the
   * document end when there is no marker.
   */
  private static final int NULL_NODE_ID = 0;

  /**
   * Decides when two queued events are duplicates: they need the same class and node id, plus the
   * same attribute name for attribute events and the same parent for removals. Character-data and
   * child-count events match any event of their class on the same node.
   */
  private static final TObjectHashingStrategy<NodeIdentifiable> HASHING_STRATEGY = new TObjectHashingStrategy<NodeIdentifiable>() {
    @Override
    public int computeHashCode(NodeIdentifiable object) {
      if (object instanceof AttributeModifiedEventData) {
        AttributeModifiedEventData data = (AttributeModifiedEventData)object;
        return data.nodeId() * 31 + data.name().hashCode();
      }
      else if (object instanceof AttributeRemovedEventData) {
        AttributeRemovedEventData data = (AttributeRemovedEventData)object;
        return data.nodeId() * 23 + data.name().hashCode();
      }
      else if (object instanceof ChildNodeRemovedEventData) {
        ChildNodeRemovedEventData data = (ChildNodeRemovedEventData)object;
        return data.nodeId() + data.parentNodeId() * 23;
      }
      else if (object instanceof ChildNodeCountUpdatedEventData) {
        return object.nodeId() * 17;
      }
      else if (object instanceof UpdateTagTask) {
        // UpdateTagTask subclasses supply their own hash, for example nodeId * 31 for the style
        // task and nodeId * 13 for set-child-nodes.
        return object.hashCode();
      }
      else {
        CharacterDataModifiedEventData data = (CharacterDataModifiedEventData)object;
        return data.nodeId();
      }
    }

    @Override
    public boolean equals(NodeIdentifiable first, NodeIdentifiable second) {
      if (first == second) {
        return true;
      }
      // The class must match exactly, so a SetChildNodesUpdateTask and a
      // ChildNodeInsertedUpdateTask on the same parent are never equal.
      if (first.nodeId() != second.nodeId() || first.getClass() != second.getClass()) {
        return false;
      }

      if (first instanceof AttributeModifiedEventData) {
        return ((AttributeModifiedEventData)first).name().equals(((AttributeModifiedEventData)second).name());
      }
      else if (first instanceof AttributeRemovedEventData) {
        return ((AttributeRemovedEventData)first).name().equals(((AttributeRemovedEventData)second).name());
      }
      else if (first instanceof ChildNodeRemovedEventData) {
        return ((ChildNodeRemovedEventData)first).parentNodeId() == ((ChildNodeRemovedEventData)second).parentNodeId();
      }
      else if (first instanceof UpdateTagTask) {
        return first.equals(second);
      }

      // Character-data and child-count events match on class and node id alone, so a newer event
      // replaces the queued one for that node.
      return true;
    }
  };

  private final SingleAlarm alarm;
  private final ElementsView elementsInspector;
  /**
   * Node ids whose inline style must be re-fetched. The set is guarded by the events lock, drained
   * in run, and collapses duplicate ids.
   */
  private final TIntHashSet nodeIdsInlineStyleInvalid = new TIntHashSet();
  private final PsiDocumentManager psiDocumentManager;
  /**
   * True while the document holds text edits not yet committed to PSI. insertString sets it, and
   * commitDocument clears it before PSI lookups.
   */
  private boolean documentUncommitted;
  /**
   * Set by doUpdateRegularTasks for the duration of one batch and nulled when the batch ends.
   */
  DocumentEx document;
  /**
   * Reused by newStringBuilder, which clears it on each call, so each builder must be consumed
   * before the next call.
   */
  private final StringBuilder sharedStringBuilder = new StringBuilder();

  public UpdateQueue(ElementsView elementsInspector, Project project) {
    this.elementsInspector = elementsInspector;
    alarm = new SingleAlarm(this, 500);
    psiDocumentManager = PsiDocumentManager.getInstance(project);
  }

  public void childNodeInserted(ChildNodeInsertedEventData event) {
    doAdd(new ChildNodeInsertedUpdateTask(event), false);
  }

  public void add(NodeIdentifiable event) {
    doAdd(event, false);
  }

  /**
   * Appends the event under the events lock and replaces any queued duplicate. The set removal
   * reports whether a duplicate existed, and if so the list is scanned to null out the older
   * entry. The new event always goes at the end, so the list keeps arrival order.
   */
  private void doAdd(NodeIdentifiable event, boolean forceRun) {
    synchronized (events) {
      List<NodeIdentifiable> list = orderedEvents;
      // an equal queued event is replaced, so only the latest one runs; inserted-child tasks are never merged
      if (!(event instanceof ChildNodeInsertedUpdateTask) && events.remove(event)) {
        // never execute "old" event
        for (int i = list.size() - 1; i >= 0; i--) {
          // For example, with two AttributeModified events for node 5 and name "class", the first
          // slot becomes null and the second is appended, so only the newer value is applied.
          NodeIdentifiable candidate = list.get(i);
          if (candidate == null) {
            continue;
          }

          // The scan compares with the strategy, the same way the set matched. At most one live
          // entry can match, because each earlier duplicate was already nulled.
          if (HASHING_STRATEGY.equals(event, candidate)) {
            list.set(i, null);
            break;
          }
        }
      }

      events.add(event);
      list.add(event);
    }

    // The alarm is requested outside the lock; childNodesSet passes forceRun true, and all other
    // callers pass false.
    alarm.request(forceRun);
  }

  public void childNodesSet(SetChildNodesEventData event) {
    // An empty child list is dropped, since there is nothing to insert.
    if (event.nodes().isEmpty()) {
      return;
    }

    doAdd(new SetChildNodesUpdateTask(event), true);
  }

  public void inlineStyleInvalidated(int[] nodeIds) {
    synchronized (events) {
      nodeIdsInlineStyleInvalid.addAll(nodeIds);
    }

    alarm.request();
  }

  @Override
  public void run() {
    NodeIdentifiable[] list;
    int[] invalidInlineStyle;
    // Snapshots and clears both queues under the lock, then applies them outside it, so events
    // that arrive meanwhile go into the next batch.
    synchronized (events) {
      if (orderedEvents.isEmpty()) {
        list = null;
      }
      else {
        list = new NodeIdentifiable[orderedEvents.size()];
        // The array keeps the null slots of superseded events, and doUpdateRegularTasks skips
        // them.
        orderedEvents.toArray(list);
        orderedEvents.clear();
        events.clear();
      }
      if (nodeIdsInlineStyleInvalid.isEmpty()) {
        invalidInlineStyle = null;
      }
      else {
        invalidInlineStyle = nodeIdsInlineStyleInvalid.toArray();
        nodeIdsInlineStyleInvalid.clear();
      }
    }

    doUpdate(list, invalidInlineStyle);
  }

  // document changes are applied inside an undo-transparent action
  private void doUpdate(NodeIdentifiable[] tasks, int[] invalidInlineStyle) {
    // Map from DOM node id to the range marker over that node's text. The tasks below read, remove
    // and replace its entries.
    final TIntObjectHashMap<RangeMarker> nodeIdToPointer = elementsInspector.nodeIdToRangeMarker;
    if (tasks != null) {
      CommandProcessor.getInstance().runUndoTransparentAction(new Runnable() {
        @Override
        public void run() {
          doUpdateRegularTasks(tasks, nodeIdToPointer);
        }
      });
    }

    // Style refreshes run after the tasks and only for nodes that are still mapped. Each refresh
    // sends GetAttributes, and the reply queues an update task for a later batch.
    if (invalidInlineStyle != null) {
      for (int nodeId : invalidInlineStyle) {
        if (nodeIdToPointer.contains(nodeId)) {
          updateStyleAttribute(nodeId);
        }
      }
    }
  }

  /**
   * Applies the tasks in queue order under one write action. Markers for inserted or deleted text
   * are collected in unformatted so they can be reformatted once at the end, and a finally block
   * resets document state on every exit.
   */
  private void doUpdateRegularTasks(NodeIdentifiable[] tasks, TIntObjectHashMap<RangeMarker> nodeIdToRangeMarker) {
    List<RangeMarker> unformatted = new SmartList<RangeMarker>();
    boolean rangeMarkersDisposed = false;
    document = elementsInspector.getDocument();
    // Records whether PSI is stale, so that the first PSI lookup commits the document.
    documentUncommitted = !psiDocumentManager.isCommitted(document);
    boolean needToValidateRangeMarkers = false;
    final AccessToken writeToken = WriteAction.start();
    try {
      // Lets inserted text contain carriage returns during the batch; the flag is reset in the
      // finally block.
      if (document instanceof DocumentImpl) {
        ((DocumentImpl)document).setAcceptSlashR(true);
      }

      int n = tasks.length;
      int maxI = n - 1;
      for (int i = 0; i < n; i++) {
        NodeIdentifiable task = tasks[i];
        if (task == null) {
          continue;
        }

        RangeMarker rangeMarker;
        // A removed node loses its mapping right away, while every other task only looks its node
        // up.
        if (task instanceof ChildNodeRemovedEventData) {
          rangeMarker = nodeIdToRangeMarker.remove(task.nodeId());
        }
        else {
          rangeMarker = nodeIdToRangeMarker.get(task.nodeId());
        }

        // Skips the task when the node is unmapped, unless it is the document node, or when
        // earlier edits invalidated its marker. For the document node the marker is null, and
        // addChildNodes then inserts at the end of the document.
        if (rangeMarker == null ? task.nodeId() != elementsInspector.documentId : !rangeMarker.isValid()) {
          continue;
        }

        if (task instanceof CharacterDataModifiedEventData) {
          XmlText xmlText = getText(rangeMarker);
          String value = ((CharacterDataModifiedEventData)task).characterData();
          // No XmlText at the marker means the text is currently empty, since getText asserts a
          // zero-length marker. The text is therefore inserted, the node gets a new marker
          // spanning value.length() characters from the old start, and the old marker is disposed.
          if (xmlText == null) {
            StringBuilder builder = newStringBuilder();
            ElementsView.convertLineSeparators(value, builder);
            insertText(rangeMarker, builder, unformatted);
            nodeIdToRangeMarker.put(task.nodeId(), document.createRangeMarker(rangeMarker.getStartOffset(), rangeMarker.getStartOffset() + value.length()));
            rangeMarker.dispose();
          }
          else {
            xmlText.setValue(value);
          }
        }
        else if (task instanceof AttributeModifiedEventData) {
          updateAttributeValue((AttributeModifiedEventData)task, rangeMarker, unformatted);
        }
        else if (task instanceof AttributeRemovedEventData) {
          removeAttribute((AttributeRemovedEventData)task, rangeMarker, unformatted);
        }
        else if (task instanceof ChildNodeCountUpdatedEventData) {
          // A count change does not edit the text; the view is asked to request the node's
          // children instead.
          elementsInspector.requestChildNodes(task.nodeId());
        }
        else if (task instanceof ChildNodeRemovedEventData) {
          removeChild(rangeMarker, unformatted);
          // Deleting text invalidates the markers of nodes inside it, so the finally block sweeps
          // the map.
          needToValidateRangeMarkers = true;
        }
        else if (task instanceof ChildNodeInsertedUpdateTask && i < maxI && tasks[i + 1] instanceof ChildNodeRemovedEventData) {
          ChildNodeInsertedUpdateTask inserted = (ChildNodeInsertedUpdateTask)task;
          ChildNodeRemovedEventData removed = (ChildNodeRemovedEventData)tasks[i + 1];
          if (inserted.data.node().nodeId() == removed.nodeId() && inserted.data.parentNodeId() == removed.parentNodeId()) {
            // the inserted child is removed right away, skip both events
            i++;
          }
          else {
            ((UpdateTagTask)task).update(rangeMarker, unformatted);
          }
        }
        else {
          ((UpdateTagTask)task).update(rangeMarker, unformatted);
        }
      }

      // Commits, reformats each gathered range and disposes every gathered marker.
      formatChanged(unformatted);
      // Set only after formatChanged has disposed the gathered markers, so finally disposes them
      // only when the batch ended early.
      rangeMarkersDisposed = true;
    }
    finally {
      // The nested finally makes sure the write action ends even if resetting the flag throws.
      try {
        if (document instanceof DocumentImpl) {
          ((DocumentImpl)document).setAcceptSlashR(false);
        }
      }
      finally {
        writeToken.finish();
      }

      // Drops and disposes every map entry whose marker a removal in this batch invalidated.
      if (needToValidateRangeMarkers) {
        nodeIdToRangeMarker.retainEntries(new TIntObjectProcedure<RangeMarker>() {
          @Override
          public boolean execute(int nodeId, RangeMarker rangeMarker) {
            if (rangeMarker.isValid()) {
              return true;
            }
            else {
              rangeMarker.dispose();
              return false;
            }
          }
        });
      }

      document = null;
      if (!rangeMarkersDisposed && !unformatted.isEmpty()) {
        for (RangeMarker rangeMarker : unformatted) {
          rangeMarker.dispose();
        }
      }
    }
  }

  private void formatChanged(List<RangeMarker> unformatted) {
    if (unformatted.isEmpty()) {
      return;
    }

    commitDocument();

    CodeFormatterFacade codeFormatter = new CodeFormatterFacade(CodeStyleSettingsManager.getSettings(elementsInspector.project));
    ASTNode treeElement = elementsInspector.psiFile.getNode();
    for (RangeMarker rangeMarker : unformatted) {
      // A marker invalidated by later edits is not formatted, but it is still disposed.
      if (rangeMarker.isValid()) {
        codeFormatter.processRange(treeElement, rangeMarker);
      }
      rangeMarker.dispose();
    }
  }

  /**
   * Finds the tag or text under the marker, deletes it, and queues a one-character range at the
   * deletion point, clamped to the document length. For example, deleting at 120 in a
   * 300-character document queues 120..121; at the very end of the document the range is empty.
   */
  private void removeChild(RangeMarker rangeMarker, List<RangeMarker> unformatted) {
    XmlTagChild element = getXmlTagOrText(rangeMarker);
    // The marker is disposed before the early return, because the caller has already removed its
    // map entry.
    rangeMarker.dispose();
    if (element == null) {
      return;
    }

    int startOffsetToFormat = element.getNode().getStartOffset();
    element.delete();
    unformatted.add(document.createRangeMarker(startOffsetToFormat, Math.min(document.getTextLength(), startOffsetToFormat + 1)));
  }

  private void updateStyleAttribute(final int nodeId) {
    // The reply reaches the queue through add, so the style change is applied in a later batch.
    elementsInspector.commandProcessor.send(new GetAttributes(nodeId), new Function<GetAttributesResult, Void>() {
      @Override
      public Void fun(final GetAttributesResult result) {
        final List<String> attributes = result.attributes();
        if (attributes.isEmpty()) {
          return null;
        }

        add(new UpdateTagTask(nodeId) {
          @Override
          public int hashCode() {
            return nodeId * 31;
          }

          @Override
          public void update(RangeMarker rangeMarker, List<RangeMarker> unformatted) {
            String value = null;
            // Attributes arrive as a flat name, value, name, value list, and names are compared
            // case-insensitively. For example, ["id","a","STYLE","color:red"] yields "color:red".
            for (int i = 0; i < attributes.size(); i += 2) {
              if ("style".equalsIgnoreCase(attributes.get(i))) {
                value = attributes.get(i + 1);
                break;
              }
            }

            XmlTag tag = getTag(rangeMarker);
            XmlAttribute styleAttribute = tag.getAttribute("style");
            // A reply without a style removes the attribute. A new non-empty style is inserted as
            // text at the marker start, and an existing attribute just gets the new value.
            if (value == null) {
              doRemoveAttribute(styleAttribute, unformatted);
            }
            else if (styleAttribute == null) {
              if (!StringUtil.isEmpty(value)) {
                insertText(rangeMarker, " style=\"" + value + '"', unformatted);
              }
            }
            else {
              styleAttribute.setValue(value);
            }
          }
        });
        return null;
      }
    });
  }

  private void removeAttribute(AttributeRemovedEventData data, RangeMarker rangeMarker, List<RangeMarker> unformatted) {
    doRemoveAttribute(getTag(rangeMarker).getAttribute(data.name()), unformatted);
  }

  /**
   * A null attribute is a no-op; otherwise an empty range at the deleted spot is queued for
   * formatting.
   */
  private void doRemoveAttribute(@Nullable XmlAttribute attribute, List<RangeMarker> unformatted) {
    if (attribute != null) {
      int startOffset = attribute.getNode().getStartOffset();
      attribute.delete();
      unformatted.add(document.createRangeMarker(startOffset, startOffset));
    }
  }

  @NotNull
  protected XmlTag getTag(RangeMarker rangeMarker) {
    // Commits pending edits first, then takes the innermost XmlTag at the marker's start offset
    // and asserts that one exists.
    XmlTag tag = getElement(rangeMarker, XmlTag.class);
    ElementsView.LOG.assertTrue(tag != null);
    return tag;
  }

  @Nullable
  protected XmlText getText(RangeMarker rangeMarker) {
    XmlText xmlText = getElement(rangeMarker, XmlText.class);
    if (xmlText == null) {
      // A missing XmlText is expected only for a zero-length marker, which stands for an empty
      // text node.
      ElementsView.LOG.assertTrue(rangeMarker.getStartOffset() == rangeMarker.getEndOffset(), "empty text, doesn't relates to any XmlText element");
    }
    return xmlText;
  }

  @Nullable
  protected XmlTagChild getXmlTagOrText(RangeMarker rangeMarker) {
    // A zero-length marker can only denote empty text; otherwise the nearest tag or text at the
    // start offset is used.
    if (rangeMarker.getStartOffset() == rangeMarker.getEndOffset()) {
      return getText(rangeMarker);
    }

    commitDocument();
    XmlTagChild element = PsiTreeUtil.getNonStrictParentOfType(elementsInspector.psiFile.findElementAt(rangeMarker.getStartOffset()), XmlTag.class, XmlText.class);
    ElementsView.LOG.assertTrue(element != null);
    return element;
  }

  @Nullable
  private <T extends XmlTagChild> T getElement(RangeMarker rangeMarker, Class<T> aClass) {
    commitDocument();
    // Non-strict lookup: the leaf at the offset counts if it already has the requested class.
    return PsiTreeUtil.getParentOfType(elementsInspector.psiFile.findElementAt(rangeMarker.getStartOffset()), aClass, false);
  }

  private void commitDocument() {
    // Commits only when insertString has marked the document dirty since the last commit.
    if (documentUncommitted) {
      psiDocumentManager.commitDocument(document);
      documentUncommitted = false;
    }
  }

  private void insertString(int offset, CharSequence text) {
    document.insertString(offset, text);
    documentUncommitted = true;
  }

  private void updateAttributeValue(AttributeModifiedEventData data, RangeMarker rangeMarker, List<RangeMarker> unformatted) {
    // An existing attribute gets its new value through PSI. A missing one is inserted at the
    // marker start as text: a space, the name, and the value formatted by appendAttributeValue.
    XmlTag tag = getTag(rangeMarker);
    String name = data.name();
    XmlAttribute attribute = tag.getAttribute(name);
    if (attribute == null) {
      StringBuilder builder = newStringBuilder();
      builder.append(' ').append(name);

      ElementsView.appendAttributeValue(data.value(), builder);

      insertText(rangeMarker, builder, unformatted);
    }
    else {
      attribute.setValue(data.value());
    }
  }

  /**
   * Both collections are guarded by the events lock: the set finds duplicates by HASHING_STRATEGY,
   * and the list keeps arrival order with null for superseded entries.
   */
  private final THashSet<NodeIdentifiable> events = new THashSet<NodeIdentifiable>(HASHING_STRATEGY);
  private final List<NodeIdentifiable> orderedEvents = new ArrayList<NodeIdentifiable>();

  /**
   * Cancels the pending run and drops all queued work. A batch whose snapshot was already taken in
   * run is not affected.
   */
  public void clear() {
    synchronized (events) {
      alarm.cancelAllRequests();
      events.clear();
      orderedEvents.clear();
      nodeIdsInlineStyleInvalid.clear();
    }
  }

  /**
   * Inserts at the marker's start and queues exactly the inserted range for formatting.
   */
  private void insertText(RangeMarker rangeMarker, CharSequence text, List<RangeMarker> unformatted) {
    int elementAttributesOffset = rangeMarker.getStartOffset();
    insertString(elementAttributesOffset, text);
    unformatted.add(document.createRangeMarker(elementAttributesOffset, elementAttributesOffset + text.length()));
  }

  /**
   * Picks the insertion offset: the previous sibling's end when previousNodeId is set (skipping
   * the task if that sibling is unmapped), otherwise the parent marker's start + 1, or the
   * document end without a marker. For example, a parent at 50 with 20 rendered characters inserts
   * at 51 and queues 51..74, clamped to the document length.
   */
  private void addChildNodes(List<NodeValue> nodes, @Nullable RangeMarker rangeMarker, int previousNodeId, List<RangeMarker> unformatted) {
    StringBuilder builder = newStringBuilder();
    int insertionOffset;
    if (previousNodeId == NULL_NODE_ID) {
      if (rangeMarker == null) {
        insertionOffset = document.getTextLength();
      }
      else {
        insertionOffset = rangeMarker.getStartOffset() + 1;
      }
    }
    else {
      RangeMarker prevElementRangeMarker = elementsInspector.nodeIdToRangeMarker.get(previousNodeId);
      if (prevElementRangeMarker == null) {
        return;
      }

      insertionOffset = prevElementRangeMarker.getEndOffset();
    }

    TIntObjectHashMap<Segment> nodeIdToOffset = new TIntObjectHashMap<Segment>();
    elementsInspector.buildStringRepresentation(nodes, builder, nodeIdToOffset, true);
    insertString(insertionOffset, builder);
    // createPointers receives the node segments gathered while rendering, together with the
    // insertion offset, so the new nodes get map entries.
    elementsInspector.createPointers(nodeIdToOffset, insertionOffset);
    unformatted.add(document.createRangeMarker(insertionOffset, Math.min(document.getTextLength(), insertionOffset + builder.length() + 3)));
  }

  /**
   * Inserts a parent's whole child list at the start of that parent, keyed in the queue by the
   * parent id.
   */
  private class SetChildNodesUpdateTask extends UpdateTagTask {
    private final SetChildNodesEventData data;

    public SetChildNodesUpdateTask(SetChildNodesEventData data) {
      super(data.parentId());
      this.data = data;
    }

    @Override
    public int hashCode() {
      return nodeId * 13;
    }

    @Override
    public void update(@Nullable RangeMarker rangeMarker, List<RangeMarker> unformatted) {
      addChildNodes(data.nodes(), rangeMarker, NULL_NODE_ID, unformatted);
    }
  }

  /**
   * Inserts one child after its previous sibling. doAdd never merges these tasks, so each
   * insertion is applied.
   */
  private class ChildNodeInsertedUpdateTask extends UpdateTagTask {
    private final ChildNodeInsertedEventData data;

    public ChildNodeInsertedUpdateTask(ChildNodeInsertedEventData data) {
      super(data.parentNodeId());
      this.data = data;
    }

    @Override
    public void update(@Nullable RangeMarker rangeMarker, List<RangeMarker> unformatted) {
      addChildNodes(Collections.singletonList(data.node()), rangeMarker, data.previousNodeId(), unformatted);
    }

    @Override
    public int hashCode() {
      int result = data.node().nodeId();
      result = 31 * result + data.parentNodeId();
      result = 31 * result + data.previousNodeId();
      return result;
    }

    @Override
    public boolean equals(Object other) {
      ChildNodeInsertedUpdateTask otherTask = (ChildNodeInsertedUpdateTask)other;
      // Adds checks for the inserted node and previous sibling on top of super.equals.
      return super.equals(other) && data.node().nodeId() == otherTask.data.node().nodeId() && data.previousNodeId() == otherTask.data.previousNodeId();
    }
  }

  private StringBuilder newStringBuilder() {
    sharedStringBuilder.setLength(0);
    return sharedStringBuilder;
  }
}
