/*
 * Mirrors the DOM of the page behind a debugger connection as read-only HTML text in an IDE
 * editor, and keeps a map from DOM node ids to range markers in that text. The constructor waits
 * for two things that can arrive in either order: the connection's first DOM-content-ready event
 * and the first time the editor panel is shown. Whichever of the two flags is set second registers
 * the DOM change handlers and fetches the document. The fetched tree is serialized into a string
 * while each node's text range is recorded; then either a new editor is built over an in-memory
 * HTML file or the existing document's text is replaced, and the ranges become markers.
 * Incremental DOM events go to an update queue, a document-updated event resets state and reloads
 * everything, and caret moves highlight the matching node in the page.
 */
package com.jetbrains.liveEdit.elementsInspector;

import com.google.common.base.CharMatcher;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.impl.StructureViewSelectInTarget;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.xml.XmlFile;
import com.intellij.ui.AncestorListenerAdapter;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.content.Content;
import com.intellij.util.DocumentUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Url;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import com.intellij.util.io.socketConnection.SocketConnectionListener;
import com.intellij.xml.util.HtmlUtil;
import com.jetbrains.javascript.debugger.RunnerContentProvider;
import com.jetbrains.liveEdit.highlighting.ElementHighlighter;
import com.jetbrains.liveEdit.highlighting.ElementHighlighterOnCaretChangeBase;
import com.jetbrains.liveEdit.highlighting.LiveEditElementPreviewProvider;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.connection.VmConnection;
import org.jetbrains.wip.EventHandler;
import org.jetbrains.wip.EventMap;
import org.jetbrains.wip.WipCommandProcessor;
import org.jetbrains.wip.WipVm;
import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipEventType;
import org.jetbrains.wip.protocol.dom.AttributeModifiedEventData;
import org.jetbrains.wip.protocol.dom.AttributeRemovedEventData;
import org.jetbrains.wip.protocol.dom.CharacterDataModifiedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeCountUpdatedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeInsertedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeRemovedEventData;
import org.jetbrains.wip.protocol.dom.DocumentUpdatedEventData;
import org.jetbrains.wip.protocol.dom.GetDocument;
import org.jetbrains.wip.protocol.dom.GetDocumentResult;
import org.jetbrains.wip.protocol.dom.InlineStyleInvalidatedEventData;
import org.jetbrains.wip.protocol.dom.NodeValue;
import org.jetbrains.wip.protocol.dom.RequestChildNodes;
import org.jetbrains.wip.protocol.dom.SetChildNodesEventData;
import org.jetbrains.wip.protocol.page.DomContentEventFiredEventData;
import org.w3c.dom.Node;

public class ElementsView implements Disposable {
  static final Logger LOG = Logger.getInstance(ElementsView.class);

  private static final String TEXT_CONTENT_ID = "wi.textView";
  private static final String STRUCTURE_CONTENT_ID = "wi.structureView";

  /**
   * Set only when the connection reports CONNECTED; stays null before that, and every command send
   * depends on it.
   */
  WipCommandProcessor commandProcessor;
  private final JPanel editorWrapper = new JPanel(new BorderLayout());
  /**
   * Set to null once the status becomes anything other than CONNECTED or WAITING_FOR_CONNECTION,
   * which is why createEditor and addElementHighlighter check it for null.
   */
  private VmConnection connection;
  final Project project;
  private DebuggableFileFinder finder;

  /**
   * Null until the first document is loaded and again after dispose; loadDocument uses null to
   * choose between creating an editor and replacing the text.
   */
  volatile TextEditor textEditor;
  volatile XmlFile psiFile;

  /**
   * Element ranges start at the '>' that closes the opening tag, not at '<'. For "<p
   * class="a">hi</p>", p maps to [12,19) and its text node to [13,15). Markers move with later
   * edits, including the reformat.
   */
  final TIntObjectHashMap<RangeMarker> nodeIdToRangeMarker = new TIntObjectHashMap<RangeMarker>();
  /**
   * -1 means no document is loaded; otherwise it holds the root node id from the last GetDocument
   * result.
   */
  int documentId = -1;

  private final UpdateQueue updateQueue;

  /**
   * Together with panelShown, this makes the first load wait until the page content is ready and
   * the panel has been shown.
   */
  private final AtomicBoolean firstDomContentEventFired = new AtomicBoolean();
  private final AtomicBoolean panelShown = new AtomicBoolean();

  private final InspectorStructureViewWrapper inspectorStructureViewWrapper;

  public ElementsView(VmConnection connection, Project project, DebuggableFileFinder finder) {
    this.connection = connection;
    this.project = project;
    this.finder = finder;

    connection.addListener(new SocketConnectionListener() {
      @Override
      public void statusChanged(@NotNull final ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
          commandProcessor = ((WipVm)ElementsView.this.connection.getVm()).getCommandProcessor();
          commandProcessor.getEventMap().add(DomContentEventFiredEventData.TYPE, new EventHandler<DomContentEventFiredEventData>() {
            @Override
            public void consume(DomContentEventFiredEventData data, WipVm tab) {
              // compareAndSet lets only the first such event count; if the panel is not shown yet,
              // the ancestor listener starts the load later.
              if (firstDomContentEventFired.compareAndSet(false, true) && panelShown.get()) {
                initAndLoadDocument();
              }
            }
          });
        }
        else if (status != ConnectionStatus.WAITING_FOR_CONNECTION) {
          ElementsView.this.connection = null;
          ElementsView.this.finder = null;
        }
      }
    }, connection);

    editorWrapper.addAncestorListener(new AncestorListenerAdapter() {
      @Override
      public void ancestorAdded(AncestorEvent event) {
        if (panelShown.compareAndSet(false, true)) {
          // Only the first display matters, so the listener removes itself.
          editorWrapper.removeAncestorListener(this);
          if (firstDomContentEventFired.get()) {
            initAndLoadDocument();
          }
        }
      }
    });

    inspectorStructureViewWrapper = new InspectorStructureViewWrapper(this);
    updateQueue = new UpdateQueue(this, project);

  }

  /**
   * Adds an "Elements" tab with the structure view on the left and the text editor in the center,
   * but only when the debug process has the elements inspector enabled.
   */
  private static class ElementsRunnerContentProvider implements RunnerContentProvider {
    @Override
    public void registerContent(@NotNull RunnerLayoutUi ui, @NotNull JSDebugProcess<?> debugProcess, @NotNull AtomicInteger tabIdCounter) {
      if (!debugProcess.isElementsInspectorEnabled()) {
        return;
      }

      int tabId = tabIdCounter.incrementAndGet();
      ui.getDefaults().initTabDefaults(tabId, "Elements", HtmlFileType.INSTANCE.getIcon());

      ElementsView elementsView = new ElementsView((VmConnection)debugProcess.getConnection(), debugProcess.getSession().getProject(), debugProcess.getFinder());
      // Ties the view's disposal to the runner's content manager.
      Disposer.register(ui.getContentManager(), elementsView);

      final Content structureViewContent = ui.createContent(TEXT_CONTENT_ID, elementsView.inspectorStructureViewWrapper.getComponent(), "Structure", HtmlFileType.INSTANCE.getIcon(), null);
      structureViewContent.setCloseable(false);
      ui.addContent(structureViewContent, tabId, PlaceInGrid.left, false);


      final Content elementsViewContent = ui.createContent(STRUCTURE_CONTENT_ID, elementsView.editorWrapper, "Text", null, null);
      elementsViewContent.setCloseable(false);
      ui.addContent(elementsViewContent, tabId, PlaceInGrid.center, false);
    }
  }

  /**
   * Valid only while textEditor is non-null.
   */
  DocumentEx getDocument() {
    return (DocumentEx)textEditor.getEditor().getDocument();
  }

  private void initAndLoadDocument() {
    // Handlers are registered right before the first fetch, so DOM events are consumed only once
    // loading has begun.
    addDomChangeListeners(commandProcessor.getEventMap());
    loadDocument();
  }

  private void addDomChangeListeners(EventMap map) {
    map.add(DocumentUpdatedEventData.TYPE, new EventHandler<DocumentUpdatedEventData>() {
      @Override
      public void consume(DocumentUpdatedEventData data, WipVm tab) {
        // A document-updated event throws away queued updates and markers, then fetches again;
        // because the editor already exists, this takes the text-replacement path.
        clearQueueAndState();
        loadDocument();
      }
    });

    // Attribute, character-data, child-removed and child-count events only need a node id, so they
    // share one handler into the queue.
    map.addMulti(new EventHandler<NodeIdentifiable>() {
      @Override
      public void consume(NodeIdentifiable data, WipVm tab) {
        updateQueue.add(data);
      }
    }, AttributeModifiedEventData.TYPE, AttributeRemovedEventData.TYPE, CharacterDataModifiedEventData.TYPE, ChildNodeRemovedEventData.TYPE, ChildNodeCountUpdatedEventData.TYPE);

    map.add(ChildNodeInsertedEventData.TYPE, new EventHandler<ChildNodeInsertedEventData>() {
      @Override
      public void consume(ChildNodeInsertedEventData data, WipVm tab) {
        updateQueue.childNodeInserted(data);
      }
    });

    map.add(InlineStyleInvalidatedEventData.TYPE, new EventHandler<InlineStyleInvalidatedEventData>() {
      @Override
      public void consume(InlineStyleInvalidatedEventData data, WipVm tab) {
        updateQueue.inlineStyleInvalidated(data.nodeIds());
      }
    });

    map.add(SetChildNodesEventData.TYPE, new EventHandler<SetChildNodesEventData>() {
      @Override
      public void consume(SetChildNodesEventData data, WipVm tab) {
        updateQueue.childNodesSet(data);
      }
    });
  }

  /**
   * Sends GetDocument and builds the text on the UI thread, and only while the project is alive.
   * The first result creates the editor. Later results replace the text, rebuild the markers,
   * commit so the PSI matches the text, then reformat, all as one undo-transparent write.
   */
  private void loadDocument() {
    commandProcessor.send(new GetDocument(), new Function<GetDocumentResult, Void>() {
      @Override
      public Void fun(final GetDocumentResult result) {
        // A root with an empty or null document URL leaves the editor untouched.
        if (StringUtil.isEmpty(result.root().documentURL())) {
          return null;
        }

        AppUIUtil.invokeLaterIfProjectAlive(project, new Runnable() {
          @Override
          public void run() {
            final StringBuilder builder = new StringBuilder();
            final TIntObjectHashMap<Segment> nodeIdToOffset = new TIntObjectHashMap<Segment>();
            documentId = result.root().nodeId();
            // Only the root's children are serialized, so the root node itself gets no marker.
            // Passing false means the first top-level element or comment gets no leading newline.
            buildStringRepresentation(result.root().children(), builder, nodeIdToOffset, false);
            if (textEditor == null) {
              createEditor(builder, nodeIdToOffset);
            }
            else {
              DocumentUtil.writeInRunUndoTransparentAction(new Runnable() {
                @Override
                public void run() {
                  Document document = getDocument();
                  document.setText(builder);
                  // Markers are made before the reformat so the formatter's edits shift them along
                  // with the text.
                  createPointers(nodeIdToOffset, 0);
                  PsiDocumentManager.getInstance(project).commitDocument(document);
                  CodeStyleManager.getInstance(project).reformat(psiFile, true);
                }
              });
            }
          }
        });
        return null;
      }
    });
  }

  /**
   * Appends HTML for each node and records ranges only for elements and text nodes; CDATA,
   * comments and doctypes get none. newLineBeforeTag is local to each call: at top level the first
   * element or comment gets no newline and later ones do. Nested calls pass true, so even the
   * first child does. Non-inline elements are the only ones that take the newline.
   */
  void buildStringRepresentation(List<NodeValue> nodes, StringBuilder builder, TIntObjectHashMap<Segment> nodeIdToOffset, boolean newLineBeforeTag) {
    for (NodeValue node : nodes) {
      String nodeName = node.nodeName();
      if (!StringUtil.isEmpty(nodeName)) {
        // Null or empty names are kept as they are and show up as empty output in the cases that
        // use them.
        nodeName = nodeName.toLowerCase();
      }
      switch (node.nodeType()) {
        case Node.ELEMENT_NODE:
          if (newLineBeforeTag) {
            if (!HtmlUtil.isPossiblyInlineTag(nodeName)) {
              builder.append('\n');
            }
          } else {
            newLineBeforeTag = true;
          }

          buildTag(builder, nodeIdToOffset, node, nodeName);
          break;

        case Node.TEXT_NODE:
          int start = builder.length();
          convertLineSeparators(node.nodeValue(), builder);
          // The range covers the text after line separators are converted, so offsets match the
          // built string.
          nodeIdToOffset.put(node.nodeId(), new TextRange(start, builder.length()));
          break;

        case Node.CDATA_SECTION_NODE:
          builder.append("<![CDATA[");
          convertLineSeparators(node.nodeValue(), builder);
          builder.append("]]>");
          break;

        case Node.DOCUMENT_TYPE_NODE:
          builder.append("<!DOCTYPE ").append(nodeName);
          if (!StringUtil.isEmpty(node.publicId())) {
            builder.append(" PUBLIC \"").append(node.publicId()).append('"');
            // A non-null system id is appended after a public id even when it is empty.
            if (node.systemId() != null) {
              builder.append(' ').append('"').append(node.systemId()).append('"');
            }
          }
          else if (!StringUtil.isEmpty(node.systemId())) {
            builder.append(" SYSTEM \"").append(node.systemId()).append('"');
          }

          if (!StringUtil.isEmpty(node.internalSubset())) {
            builder.append(' ').append('[').append(node.internalSubset()).append(']');
          }
          builder.append('>');
          break;

        case Node.COMMENT_NODE:
          if (newLineBeforeTag) {
            builder.append('\n');
          } else {
            newLineBeforeTag = true;
          }

          builder.append("<!--");
          convertLineSeparators(node.nodeValue(), builder);
          builder.append("-->");
          break;

        case Node.ATTRIBUTE_NODE:
          builder.append(' ');
          builder.append(node.name());
          appendAttributeValue(node.value(), builder);
          break;

        default:
          // Unhandled node types are written as their name, with each run of whitespace collapsed
          // to a single space.
          builder.append(CharMatcher.WHITESPACE.collapseFrom(nodeName, ' '));
          break;
      }
    }
  }

  /**
   * Writes an opening tag with its attributes, then either a self-closing end for void tags or the
   * children followed by a closing tag. The recorded range starts at the tag's final '>' or '/>'.
   * Null children means they have not been fetched yet: the whole subtree is requested and the
   * element is written empty for now.
   */
  private void buildTag(StringBuilder builder, TIntObjectHashMap<Segment> nodeIdToOffset, NodeValue node, String nodeName) {
    builder.append('<').append(nodeName);

    List<String> attributes = node.attributes();
    boolean hasAttributes = attributes != null && !attributes.isEmpty();
    if (hasAttributes) {
      // The attribute list holds alternating names and values, so it is read in pairs.
      for (int i = 0; i < attributes.size(); i += 2) {
        String name = attributes.get(i);
        // nullize turns an empty value into null. An empty style attribute is therefore dropped,
        // while other empty attributes are written as a bare name.
        String value = StringUtil.nullize(attributes.get(i + 1));
        // if style is empty, skip it
        if (value == null && "style".equals(name)) {
          continue;
        }

        builder.append(' ');
        builder.append(name);
        appendAttributeValue(value, builder);
      }
    }

    int start = builder.length();
    if (HtmlUtil.isSingleHtmlTag(nodeName)) {
      builder.append('/').append('>');
      nodeIdToOffset.put(node.nodeId(), new TextRange(start, builder.length()));
    }
    else {
      builder.append('>');
      if (node.children() == null) {
        requestChildNodes(node.nodeId());
      }
      else if (!node.children().isEmpty()) {
        buildStringRepresentation(node.children(), builder, nodeIdToOffset, true);
      }
      builder.append('<').append('/').append(nodeName).append('>');

      nodeIdToOffset.put(node.nodeId(), new TextRange(start, builder.length()));
    }
  }

  void requestChildNodes(int id) {
    // Depth -1 asks the protocol for the entire subtree, not just direct children.
    commandProcessor.send(new RequestChildNodes(id).depth(-1));
  }

  /**
   * Null or empty values produce only the attribute name. Quotes inside the value are not escaped.
   */
  static void appendAttributeValue(String value, StringBuilder builder) {
    if (!StringUtil.isEmpty(value)) {
      builder.append('=').append('"');
      convertLineSeparators(value, builder);
      builder.append('"');
    }
  }

  /**
   * Turns CR and CRLF into LF, so "a\r\nb\rc" becomes "a\nb\nc". The LF after a CR is skipped
   * because prev is CR. prev starts as a space, so a leading LF is kept.
   */
  static void convertLineSeparators(String value, StringBuilder builder) {
    char c, prev = ' ';
    for (int i = 0, n = value.length(); i < n; i++) {
      c = value.charAt(i);
      if (c == '\r') {
        builder.append('\n');
      }
      else if (c == '\n' && prev == '\r') {
        // ignore
      }
      else {
        builder.append(c);
      }

      prev = c;
    }
  }

  /**
   * Shifts each recorded range by insertionOffset before making a marker, for text inserted at
   * that offset; both callers here pass 0. An existing marker for the same node id is replaced.
   */
  void createPointers(TIntObjectHashMap<Segment> nodeIdToOffset, final int insertionOffset) {
    final Document document = getDocument();
    nodeIdToOffset.forEachEntry(new TIntObjectProcedure<Segment>() {
      @Override
      public boolean execute(int nodeId, Segment range) {
        nodeIdToRangeMarker.put(nodeId, document.createRangeMarker(insertionOffset + range.getStartOffset(), insertionOffset + range.getEndOffset()));
        return true;
      }
    });
  }

  private void createEditor(CharSequence charSequence, TIntObjectHashMap<Segment> nodeIdToOffset) {
    assert nodeIdToOffset != null;
    // The file is created in memory from the serialized text; the editor is built on its virtual
    // file.
    psiFile = (XmlFile)PsiFileFactory.getInstance(project).createFileFromText("", HTMLLanguage.INSTANCE, charSequence, true, false);
    VirtualFile virtualFile = psiFile.getViewProvider().getVirtualFile();
    //noinspection ConstantConditions
    textEditor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, virtualFile);
    if (textEditor instanceof TextEditorImpl) {
      ((TextEditorImpl)textEditor).initFolding();
    }

    createPointers(nodeIdToOffset, 0);

    // After a disconnect there is no VM, so no real file is linked.
    Vm vm = connection == null ? null : connection.getVm();
    Url currentUrl = vm == null ? null : ((WipVm)vm).getCurrentUrl();
    VirtualFile realFile = currentUrl == null ? null : finder.findFile(currentUrl, project);
    // Linking the generated file to the file the finder resolves from the page URL marks that file
    // as its original and registers it with the inspector's reference helper.
    if (realFile != null) {
      if (psiFile instanceof PsiFileImpl) {
        PsiFile originalFile = PsiManager.getInstance(project).findFile(realFile);
        if (originalFile != null) {
          ((PsiFileImpl)psiFile).setOriginalFile(originalFile);
        }
      }
      InspectorFileReferenceHelper.registerFile(virtualFile, realFile);
    }

    DocumentUtil.writeInRunUndoTransparentAction(new Runnable() {
      @Override
      public void run() {
        CodeStyleManager.getInstance(project).reformat(psiFile, true);
      }
    });

    // Renderer mode makes the editor act as a viewer of the mirrored DOM.
    setReadOnly(true);

    // Makes the structure view for this virtual file use the inspector wrapper, and lets previews
    // route highlighting through this view's executor.
    StructureViewSelectInTarget.CUSTOM_STRUCTURE_VIEW_KEY.set(psiFile.getViewProvider().getVirtualFile(), inspectorStructureViewWrapper);
    inspectorStructureViewWrapper.setTextEditor(this.textEditor);

    InspectorElementHighlightExecutor highlightExecutor = new InspectorElementHighlightExecutor(this);
    LiveEditElementPreviewProvider.CUSTOM_HIGHLIGHT_EXECUTOR_KEY.set(psiFile, highlightExecutor);

    addElementHighlighter(highlightExecutor);

    editorWrapper.add(textEditor.getComponent(), BorderLayout.CENTER);
    // The revalidate and repaint are deferred to a later turn of the Swing event queue, after the
    // component has been added.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        editorWrapper.revalidate();
        editorWrapper.repaint();
      }
    });
  }

  private void addElementHighlighter(final InspectorElementHighlightExecutor highlightExecutor) {
    @SuppressWarnings("ScheduledForRemoval")
    final ElementHighlighterOnCaretChangeBase listener = new ActualDomElementHighlighterOnCaretChange(highlightExecutor);
    // Each caret move in the mirrored editor triggers the listener's highlight run.
    textEditor.getEditor().getCaretModel().addCaretListener(listener);

    // The caret listener's cleanup is tied to the connection's lifetime, or to the view's once the
    // connection has dropped. By then the view may already be disposed and textEditor null.
    Disposer.register(ObjectUtils.notNull(connection, this), new Disposable() {
      @Override
      public void dispose() {
        if (textEditor != null) {
          //noinspection ScheduledForRemoval
          listener.dispose(textEditor.getEditor());
        }
      }
    });
  }

  private void setReadOnly(boolean value) {
    ((EditorEx)textEditor.getEditor()).setRendererMode(value);
  }

  /**
   * Clears state first, then nulls textEditor before the other teardown, so callbacks that check
   * it, such as the caret-listener cleanup, see it as gone. The keys are cleared while psiFile is
   * still set, and the editor component is removed and disposed on the event thread.
   */
  @Override
  public void dispose() {
    clearQueueAndState();

    final TextEditor editor = textEditor;
    if (editor != null) {
      textEditor = null;

      StructureViewSelectInTarget.CUSTOM_STRUCTURE_VIEW_KEY.set(psiFile.getViewProvider().getVirtualFile(), null);
      LiveEditElementPreviewProvider.CUSTOM_HIGHLIGHT_EXECUTOR_KEY.set(psiFile, null);
      psiFile = null;

      AppUIUtil.invokeOnEdt(new Runnable() {
        @Override
        public void run() {
          editorWrapper.removeAll();
          TextEditorProvider.getInstance().disposeEditor(editor);
        }
      });
    }
  }

  /**
   * Markers are only dropped from the map, not disposed. documentId goes back to -1.
   */
  private void clearQueueAndState() {
    documentId = -1;
    updateQueue.clear();
    nodeIdToRangeMarker.clear();
  }

  private final class ActualDomElementHighlighterOnCaretChange extends ElementHighlighterOnCaretChangeBase {
    private ActualDomElementHighlighterOnCaretChange(InspectorElementHighlightExecutor highlightExecutor) {
      super(highlightExecutor);
    }

    @Override
    public void run() {
      // Does nothing when highlighting is turned off; otherwise the executor is asked to
      // highlight, with null as the element argument.
      if (!ElementHighlighter.isHighlightingNeed()) {
        return;
      }

      highlightExecutor.highlight(textEditor.getEditor(), project, null);
    }
  }
}
