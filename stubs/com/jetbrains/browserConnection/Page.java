// Stand-in for a browser tab: the page's DOM, stylesheets, scripts and scroll, and its answers to the debugging protocol.
package com.jetbrains.browserConnection;

import com.intellij.chromeConnector.extension.JbWipVm;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.xdebugger.XDebuggerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.ScriptManager;
import org.jetbrains.debugger.connection.VmConnection;
import org.jetbrains.wip.protocol.ProtocolReader;
import org.jetbrains.wip.protocol.WipEventType;
import org.jetbrains.wip.protocol.css.CSSStyleSheetHeaderValue;
import org.jetbrains.wip.protocol.css.Enable;
import org.jetbrains.wip.protocol.css.GetStyleSheetText;
import org.jetbrains.wip.protocol.css.GetStyleSheetTextResult;
import org.jetbrains.wip.protocol.css.SetPropertyText;
import org.jetbrains.wip.protocol.css.SetStyleSheetText;
import org.jetbrains.wip.protocol.css.StyleSheetAddedEventData;
import org.jetbrains.wip.protocol.css.StyleSheetChangedEventData;
import org.jetbrains.wip.protocol.dom.AttributeModifiedEventData;
import org.jetbrains.wip.protocol.dom.AttributeRemovedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeInsertedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeRemovedEventData;
import org.jetbrains.wip.protocol.dom.DocumentUpdatedEventData;
import org.jetbrains.wip.protocol.dom.GetAttributes;
import org.jetbrains.wip.protocol.dom.GetAttributesResult;
import org.jetbrains.wip.protocol.dom.GetDocument;
import org.jetbrains.wip.protocol.dom.GetDocumentResult;
import org.jetbrains.wip.protocol.dom.HideHighlight;
import org.jetbrains.wip.protocol.dom.HighlightNode;
import org.jetbrains.wip.protocol.dom.InlineStyleInvalidatedEventData;
import org.jetbrains.wip.protocol.dom.NodeValue;
import org.jetbrains.wip.protocol.dom.RequestChildNodes;
import org.jetbrains.wip.protocol.dom.SetChildNodesEventData;
import org.jetbrains.wip.protocol.page.DomContentEventFiredEventData;
import org.jetbrains.wip.protocol.page.FrameNavigatedEventData;
import org.jetbrains.wip.protocol.page.FrameValue;
import org.jetbrains.wip.protocol.page.Reload;
import org.jetbrains.wip.protocol.runtime.Evaluate;
import org.jetbrains.wip.protocol.runtime.EvaluateResult;
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Page implements ScriptManager {
  private static final AtomicInteger ourLastTabId = new AtomicInteger();

  final Project project;
  private final String url;
  private final int tabId = ourLastTabId.incrementAndGet();
  final DebuggableFileFinder finder;

  // set by BrowserConnectionManager when the page gets a debug session
  JbWipVm vm;
  VmConnection connection;
  JSDebugProcess<?> debugProcess;
  RunnerLayoutUi ui;

  private Document dom;
  private final Map<Node, Integer> ids = new IdentityHashMap<Node, Integer>();
  private final Map<Integer, Node> nodes = new HashMap<Integer, Node>();
  private int lastNodeId;
  private int lastStyleSheetId;
  private List<StyleSheet> styleSheets;
  private List<Script> scripts;
  private double scrollX;
  private double scrollY;
  private Element highlighted;
  private int reloadCount;
  private boolean cssEnabled;

  Page(Project project, String url, final String baseUrl, final VirtualFile root) {
    this.project = project;
    this.url = url;
    final String base = Urls.parseEncoded(baseUrl).toDecodedForm();
    finder = new DebuggableFileFinder() {
      @Nullable
      @Override
      public VirtualFile findFile(Url url, Project project) {
        String path = url.trimParameters().toDecodedForm();
        return path.startsWith(base) ? root.findFileByRelativePath(path.substring(base.length())) : null;
      }

      @Override
      public Collection<Url> getRemoteUrls(VirtualFile file) {
        Url url = file.getPath().startsWith(root.getPath() + "/") ? Urls.parseEncoded(baseUrl + file.getPath().substring(root.getPath().length() + 1)) : null;
        return url == null ? Collections.<Url>emptyList() : Collections.singletonList(url);
      }
    };
    load();
  }

  public String getUrl() {
    return url;
  }

  public int getTabId() {
    return tabId;
  }

  public Document getDom() {
    return dom;
  }

  public String getTitle() {
    return dom.title();
  }

  @Nullable
  public Element select(String cssSelector) {
    return dom.selectFirst(cssSelector);
  }

  public List<StyleSheet> getStyleSheets() {
    return styleSheets;
  }

  @Nullable
  public String getStyleSheetText(String urlEnd) {
    for (StyleSheet sheet : styleSheets) {
      if (sheet.url.endsWith(urlEnd)) {
        return sheet.text;
      }
    }
    return null;
  }

  public List<Script> getScripts() {
    return scripts;
  }

  @Nullable
  public String getScriptSource(String urlEnd) {
    for (Script script : scripts) {
      if (script.url.toDecodedForm().endsWith(urlEnd)) {
        return script.source;
      }
    }
    return null;
  }

  public int getReloadCount() {
    return reloadCount;
  }

  @Nullable
  public Element getHighlighted() {
    return highlighted;
  }

  public double getScrollX() {
    return scrollX;
  }

  public double getScrollY() {
    return scrollY;
  }

  public void scrollTo(double x, double y) {
    scrollX = x;
    scrollY = y;
  }

  public int nodeId(Node node) {
    Integer id = ids.get(node);
    if (id == null) {
      id = ++lastNodeId;
      ids.put(node, id);
      nodes.put(id, node);
    }
    return id;
  }

  @Nullable
  public JSDebugProcess<?> getDebugProcess() {
    return debugProcess;
  }

  public void endDebugSession() {
    if (debugProcess == null) {
      return;
    }
    if (ui != null) {
      Disposer.dispose(ui.getContentManager());
    }
    Disposer.dispose(connection);
    XDebuggerManager.getInstance(project).removeProcess(debugProcess);
    BrowserConnectionManager.getInstance().pages.remove(this);
  }

  // Serves a URL as the built-in or deployment server does: the file on disk under the root, else nothing.
  private String read(String url) {
    Url parsed = Urls.parseEncoded(url);
    VirtualFile file = parsed == null ? null : finder.findFile(parsed, project);
    if (file == null || file.isDirectory()) {
      return "";
    }
    try {
      return VfsUtilCore.loadText(file);
    }
    catch (IOException e) {
      return "";
    }
  }

  private void load() {
    dom = Jsoup.parse(read(url), url);
    ids.clear();
    nodes.clear();
    List<StyleSheet> sheets = new ArrayList<StyleSheet>();
    for (Element element : dom.select("link[rel=stylesheet], style")) {
      boolean inline = element.tagName().equals("style");
      String sheetUrl = inline ? url : element.absUrl("href");
      sheets.add(new StyleSheet(String.valueOf(++lastStyleSheetId), sheetUrl, inline ? element.data() : read(sheetUrl)));
    }
    styleSheets = sheets;
    List<Script> list = new ArrayList<Script>();
    // Only scripts with a src attribute become entries here, so inline script blocks never reach
    // forEachScript, whereas a browser also reports inline scripts to the debugger.
    for (Element element : dom.select("script[src]")) {
      Url src = Urls.parseEncoded(element.absUrl("src"));
      if (src != null) {
        list.add(new Script(src, read(element.absUrl("src"))));
      }
    }
    scripts = list;
    scrollX = scrollY = 0;
    highlighted = null;
  }

  void reload() {
    load();
    reloadCount++;
    fire(FrameNavigatedEventData.TYPE, "frame", ProtocolReader.read(FrameValue.class, "id", String.valueOf(tabId)));
    fire(DocumentUpdatedEventData.TYPE);
    if (cssEnabled) {
      for (StyleSheet sheet : styleSheets) {
        styleSheetAdded(sheet);
      }
    }
    fire(DomContentEventFiredEventData.TYPE);
  }

  // events go to the debugger only while the page has a debug session
  <T> void fire(WipEventType<T> type, Object... nameValues) {
    if (vm != null) {
      vm.getCommandProcessor().getEventMap().handleEvent(type, ProtocolReader.read(type.dataType, nameValues), vm);
    }
  }

  private void styleSheetAdded(StyleSheet sheet) {
    fire(StyleSheetAddedEventData.TYPE, "header", ProtocolReader.read(CSSStyleSheetHeaderValue.class, "styleSheetId", sheet.id,
                                                                        "sourceURL", sheet.url, "sourceMapURL", "", "frameId", String.valueOf(tabId)));
  }

  // The answer to a protocol request, or IllegalArgumentException with the browser's error message.
  @Nullable
  public Object answer(Object request) {
    if (connection == null || connection.getVm() == null) {
      throw new IllegalArgumentException("Not connected");
    }
    if (request instanceof Enable) {
      cssEnabled = true;
      for (StyleSheet sheet : styleSheets) {
        styleSheetAdded(sheet);
      }
    }
    else if (request instanceof GetStyleSheetText) {
      return ProtocolReader.read(GetStyleSheetTextResult.class, "text", styleSheet(((GetStyleSheetText)request).styleSheetId).text);
    }
    else if (request instanceof SetStyleSheetText) {
      setText(styleSheet(((SetStyleSheetText)request).styleSheetId), ((SetStyleSheetText)request).text);
    }
    else if (request instanceof SetPropertyText) {
      SetPropertyText set = (SetPropertyText)request;
      StyleSheet sheet = styleSheet(set.styleSheetId);
      int end = offset(sheet.text, set.range.endLine, set.range.endColumn);
      setText(sheet, sheet.text.substring(0, offset(sheet.text, set.range.startLine, set.range.startColumn)) + set.text + sheet.text.substring(end));
    }
    else if (request instanceof Reload) {
      reload();
    }
    else if (request instanceof Evaluate) {
      return evaluate((Evaluate)request);
    }
    else if (request instanceof GetDocument) {
      return ProtocolReader.read(GetDocumentResult.class, "root", nodeValue(dom, 2));
    }
    else if (request instanceof RequestChildNodes) {
      RequestChildNodes requestChildNodes = (RequestChildNodes)request;
      fire(SetChildNodesEventData.TYPE, "parentId", requestChildNodes.nodeId,
           "nodes", children(node(requestChildNodes.nodeId), requestChildNodes.depth - 1));
    }
    else if (request instanceof GetAttributes) {
      Node node = node(((GetAttributes)request).nodeId);
      return ProtocolReader.read(GetAttributesResult.class, "attributes", node instanceof Element ? attributes((Element)node) : null);
    }
    else if (request instanceof HighlightNode) {
      Node node = node(((HighlightNode)request).nodeId);
      highlighted = node instanceof Element ? (Element)node : null;
    }
    else if (request instanceof HideHighlight) {
      highlighted = null;
    }
    else {
      throw new IllegalArgumentException("Unknown request " + request.getClass().getSimpleName());
    }
    return null;
  }

  private StyleSheet styleSheet(String id) {
    for (StyleSheet sheet : styleSheets) {
      if (sheet.id.equals(id)) {
        return sheet;
      }
    }
    throw new IllegalArgumentException("No style sheet with given id found");
  }

  private void setText(StyleSheet sheet, String text) {
    sheet.text = text;
    if (cssEnabled) {
      fire(StyleSheetChangedEventData.TYPE, "styleSheetId", sheet.id);
    }
  }

  private static int offset(String text, int line, int column) {
    int offset = 0;
    for (int i = 0; i < line; i++) {
      offset = text.indexOf('\n', offset) + 1;
      if (offset == 0) {
        throw new IllegalArgumentException("Range is out of the style sheet");
      }
    }
    return Math.min(offset + column, text.length());
  }

  private EvaluateResult evaluate(Evaluate request) {
    Context context = Context.enter();
    try {
      // Each evaluation starts from a fresh scope, so a variable declared by one Evaluate request
      // is gone in the next, unlike a browser tab, whose globals persist between evaluations.
      ScriptableObject scope = context.initStandardObjects();
      ScriptableObject.putProperty(scope, "url", url);
      // The scope holds only document.URL and window's scrollX, scrollY and scroll, so any other
      // DOM or window member a browser offers reads as undefined here, and calling one throws.
      context.evaluateString(scope, "var document = {URL: url}, window = {scrollX: " + scrollX + ", scrollY: " + scrollY +
                                    ", scroll: function(x, y) { window.scrollX = x; window.scrollY = y; }};", "page", 1, null);
      Object value = context.evaluateString(scope, request.expression, "evaluate", 1, null);
      Scriptable window = (Scriptable)scope.get("window", scope);
      scrollX = Context.toNumber(window.get("scrollX", window));
      scrollY = Context.toNumber(window.get("scrollY", window));
      // Without returnByValue, an object gives a result with no value and no object id, where a
      // browser would return a reference to the remote object.
      Object result = request.returnByValue || !(value instanceof Scriptable) ? toJava(value) : null;
      return ProtocolReader.read(EvaluateResult.class, "result", ProtocolReader.read(RemoteObjectValue.class, "value", result));
    }
    catch (RhinoException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    finally {
      Context.exit();
    }
  }

  @Nullable
  private static Object toJava(Object value) {
    if (value instanceof NativeObject) {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      for (Object id : ((NativeObject)value).getIds()) {
        map.put(id.toString(), toJava(ScriptableObject.getProperty((NativeObject)value, id.toString())));
      }
      return map;
    }
    return value instanceof Number ? (Object)((Number)value).doubleValue() : value instanceof CharSequence ? value.toString() : value instanceof Boolean ? value : null;
  }

  private Node node(int id) {
    Node node = nodes.get(id);
    if (node == null) {
      throw new IllegalArgumentException("Could not find node with given id");
    }
    return node;
  }

  // as the browser's inspector does, text nodes of only whitespace are not reported
  private static boolean isBlank(Node node) {
    return node instanceof TextNode && ((TextNode)node).isBlank();
  }

  // children of depth levels below the node are left null (not fetched); -1: the whole subtree
  private NodeValue nodeValue(Node node, int depth) {
    int type = node instanceof Document ? 9 : node instanceof Element ? 1 : node instanceof DocumentType ? 10 : node instanceof Comment ? 8 : 3;
    String name = type == 9 ? "#document" : type == 1 ? ((Element)node).tagName().toUpperCase() : type == 10 ? ((DocumentType)node).name() : type == 8 ? "#comment" : "#text";
    String value = node instanceof Comment ? ((Comment)node).getData() : node instanceof TextNode ? ((TextNode)node).getWholeText() :
                   node instanceof DataNode ? ((DataNode)node).getWholeData() : "";
    DocumentType doctype = type == 10 ? (DocumentType)node : null;
    return ProtocolReader.read(NodeValue.class, "nodeId", nodeId(node), "nodeType", type, "nodeName", name, "nodeValue", value,
                               "documentURL", type == 9 ? url : null, "publicId", doctype == null ? null : doctype.publicId(),
                               "systemId", doctype == null ? null : doctype.systemId(), "internalSubset", "",
                               "attributes", type == 1 ? attributes((Element)node) : null, "children", depth == 0 ? null : children(node, depth - 1));
  }

  private List<NodeValue> children(Node node, int depth) {
    List<NodeValue> children = new ArrayList<NodeValue>();
    for (Node child : node.childNodes()) {
      if (!isBlank(child)) {
        children.add(nodeValue(child, depth));
      }
    }
    return children;
  }

  private static List<String> attributes(Element element) {
    List<String> list = new ArrayList<String>();
    for (Attribute attribute : element.attributes()) {
      list.add(attribute.getKey());
      list.add(attribute.getValue());
    }
    return list;
  }

  // A command of the IDE's Chrome extension; args: tab id, then the command's own arguments.
  // The subject is the ordinal of the plug-in's selector subject: 0 the matched elements, 1 their parents, 2 the document.
  public void inspectorCommand(String command, Object... args) {
    if (command.equals("hideHighlight")) {
      highlighted = null;
      return;
    }
    String selector = args[1].toString();
    if (command.equals("reloadPagesContainingElement")) {
      if (dom.selectFirst(selector) != null) {
        reload();
      }
      return;
    }

    int subject = (Integer)args[2];
    List<Element> targets = new ArrayList<Element>();
    for (Element element : subject == 2 ? Collections.<Element>singletonList(dom) : dom.select(selector)) {
      Element target = subject == 1 ? element.parent() : element;
      if (target != null && !targets.contains(target)) {
        targets.add(target);
      }
    }
    for (Element target : targets) {
      if (command.equals("highlightElement")) {
        highlighted = target;
        return;
      }
      else if (command.equals("setOuterHtml")) {
        setOuterHtml(target, args[3].toString());
      }
      else if (command.equals("setProperty")) {
        setProperty(target, args[3].toString(), args[4] == null ? null : args[4].toString(), (Boolean)args[5]);
      }
      else {
        throw new IllegalArgumentException("Unknown command " + command);
      }
    }
  }

  private void setOuterHtml(Element element, String html) {
    // new HTML for the root element replaces the whole document, head and body as written
    if (element == dom.firstElementChild()) {
      dom = Jsoup.parse(html, dom.location());
      fire(DocumentUpdatedEventData.TYPE);
      return;
    }
    Element parent = element.parent();
    if (parent == null) {
      return;
    }
    Node previous = element.previousSibling();
    while (previous != null && isBlank(previous)) {
      previous = previous.previousSibling();
    }
    fire(ChildNodeRemovedEventData.TYPE, "parentNodeId", nodeId(parent), "nodeId", nodeId(element));
    int index = element.siblingIndex();
    List<Node> fresh = Parser.parseFragment(html, parent, dom.location());
    element.remove();
    parent.insertChildren(index, fresh);
    for (Node node : fresh) {
      if (!isBlank(node)) {
        fire(ChildNodeInsertedEventData.TYPE, "parentNodeId", nodeId(parent), "previousNodeId", previous == null ? 0 : nodeId(previous),
             "node", nodeValue(node, -1));
        previous = node;
      }
    }
  }

  private void setProperty(Element element, String name, @Nullable String value, boolean isStyle) {
    if (element == dom) {
      // of the document's properties only its title shows in the page
      if (!isStyle && name.equals("title")) {
        dom.title(value == null ? "" : value);
      }
      return;
    }

    int id = nodeId(element);
    if (isStyle) {
      Map<String, String> style = new LinkedHashMap<String, String>();
      for (String declaration : element.attr("style").split(";")) {
        int colon = declaration.indexOf(':');
        if (colon > 0) {
          style.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
        }
      }
      if (value == null) {
        style.remove(name);
      }
      else {
        style.put(name, value);
      }
      StringBuilder text = new StringBuilder();
      for (Map.Entry<String, String> entry : style.entrySet()) {
        text.append(text.length() == 0 ? "" : " ").append(entry.getKey()).append(": ").append(entry.getValue()).append(';');
      }
      element.attr("style", text.toString());
      fire(InlineStyleInvalidatedEventData.TYPE, "nodeIds", new int[]{id});
    }
    else if (value == null) {
      element.removeAttr(name);
      fire(AttributeRemovedEventData.TYPE, "nodeId", id, "name", name);
    }
    else {
      element.attr(name, value);
      fire(AttributeModifiedEventData.TYPE, "nodeId", id, "name", name, "value", value);
    }
  }

  @Override
  public void forEachScript(Processor<org.jetbrains.debugger.Script> processor) {
    for (Script script : scripts) {
      if (!processor.process(script)) {
        return;
      }
    }
  }

  @Override
  public void setSourceOnRemote(final org.jetbrains.debugger.Script script, final String newSource, boolean preview) {
    // The preview flag is ignored, so a preview replaces the source like a real edit, unlike the
    // browser's dry run, which leaves the script unchanged.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        ((Script)script).source = newSource;
      }
    });
  }

  public static final class StyleSheet {
    private final String id;
    private final String url;
    private String text;

    StyleSheet(String id, String url, String text) {
      this.id = id;
      this.url = url;
      this.text = text;
    }

    public String getId() {
      return id;
    }

    public String getUrl() {
      return url;
    }

    public String getText() {
      return text;
    }
  }

  public static final class Script implements org.jetbrains.debugger.Script {
    private final Url url;
    private String source;

    Script(Url url, String source) {
      this.url = url;
      this.source = source;
    }

    @Override
    public Url getUrl() {
      return url;
    }

    public String getSource() {
      return source;
    }
  }
}
