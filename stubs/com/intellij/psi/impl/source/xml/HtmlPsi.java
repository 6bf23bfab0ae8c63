// Stand-in for the IDE's HTML parser and HTML tree elements.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.css.CssPsi;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TextParser;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlComment;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlText;
import com.intellij.xml.util.HtmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static com.intellij.psi.xml.XmlTokenType.*;

public final class HtmlPsi extends TextParser {
  private static final IElementType DOCUMENT = type("XML_DOCUMENT");
  private static final IElementType TAG = type("XML_TAG");
  private static final IElementType ATTRIBUTE = type("XML_ATTRIBUTE");
  private static final IElementType ATTRIBUTE_VALUE = type("XML_ATTRIBUTE_VALUE");
  private static final IElementType TEXT = type("XML_TEXT");
  private static final IElementType COMMENT = type("XML_COMMENT");
  private static final IElementType ERROR = type("ERROR_ELEMENT");
  private static final IElementType WHITE_SPACE = type("XML_WHITE_SPACE");
  private static final IElementType COMMENT_CHARACTERS = type("XML_COMMENT_CHARACTERS");
  private static final IElementType DOCTYPE = type("XML_DOCTYPE");
  private static final IElementType BAD_CHARACTER = type("XML_BAD_CHARACTER");
  private static final IElementType SCRIPT = new IElementType("JS_EMBEDDED_CONTENT", JavaScriptFileType.INSTANCE.getLanguage());
  private static final IElementType SCRIPT_TEXT = new IElementType("JS_TEXT", JavaScriptFileType.INSTANCE.getLanguage());

  // names of the tags whose content is being read, innermost last
  private final List<String> open = new ArrayList<String>();

  private HtmlPsi(@NotNull String text) {
    super(text, WHITE_SPACE, ERROR);
  }

  private static IElementType type(String name) {
    return new IElementType(name, HTMLLanguage.INSTANCE);
  }

  private boolean at(String prefix) {
    return s.startsWith(prefix, p);
  }

  private int nameEnd(int offset) {
    while (offset < s.length() && "<>/=\"'".indexOf(s.charAt(offset)) < 0 && !Character.isWhitespace(s.charAt(offset))) {
      offset++;
    }
    return offset;
  }

  // Reads markup until the end of the text or an end tag that closes one of the open tags.
  private void content(CompositeElement parent, boolean inTag) {
    while (p < s.length()) {
      if (at("<!--")) {
        Comment comment = new Comment();
        int end = s.indexOf("-->", p + 4);
        leaf(comment, COMMENT_CHARACTERS, end < 0 ? s.length() : end + 3);
        if (end < 0) {
          comment.add(error());
        }
        parent.add(comment);
      }
      else if (at("<!") || at("<?")) {
        int end = s.indexOf('>', p);
        leaf(parent, DOCTYPE, end < 0 ? s.length() : end + 1);
      }
      else if (at("</")) {
        String name = s.substring(p + 2, nameEnd(p + 2));
        for (String openName : open) {
          if (openName.equalsIgnoreCase(name)) {
            return;
          }
        }
        CompositeElement stray = error();
        endTag(stray);
        parent.add(stray);
      }
      else if (at("<")) {
        parent.add(tag());
      }
      else {
        int end = s.indexOf('<', p);
        end = end < 0 ? s.length() : end;
        if (s.substring(p, end).trim().isEmpty()) {
          whiteSpace(parent);
        }
        else if (inTag) {
          Text text = new Text();
          leaf(text, XML_DATA_CHARACTERS, end);
          parent.add(text);
        }
        else {
          leaf(parent, XML_DATA_CHARACTERS, end);
        }
      }
    }
  }

  private void endTag(CompositeElement parent) {
    leaf(parent, XML_END_TAG_START, p + 2);
    if (nameEnd(p) > p) {
      leaf(parent, XML_NAME, nameEnd(p));
    }
    whiteSpace(parent);
    if (at(">")) {
      leaf(parent, XML_TAG_END, p + 1);
    }
    else {
      parent.add(error());
    }
  }

  private Tag tag() {
    Tag tag = new Tag();
    leaf(tag, XML_START_TAG_START, p + 1);
    String name = s.substring(p, nameEnd(p));
    if (name.isEmpty()) {
      tag.add(error());
      return tag;
    }
    leaf(tag, XML_NAME, p + name.length());
    while (true) {
      whiteSpace(tag);
      if (p >= s.length() || at("<")) {
        tag.add(error());
        return tag;
      }
      if (at("/>")) {
        leaf(tag, XML_EMPTY_ELEMENT_END, p + 2);
        return tag;
      }
      if (at(">")) {
        leaf(tag, XML_TAG_END, p + 1);
        break;
      }
      if (nameEnd(p) == p) {
        badCharacter(tag, BAD_CHARACTER);
      }
      else {
        tag.add(attribute());
      }
    }

    if (HtmlUtil.isSingleHtmlTag(name)) {
      return tag;
    }
    if (name.equalsIgnoreCase("script") || name.equalsIgnoreCase("style")) {
      int end = p;
      while (end < s.length() && !s.regionMatches(true, end, "</" + name, 0, name.length() + 2)) {
        end++;
      }
      if (s.substring(p, end).trim().isEmpty()) {
        whiteSpace(tag);
      }
      else {
        boolean style = name.equalsIgnoreCase("style");
        CompositeElement raw = style ? new Text() : new Embedded();
        // Script content stays one unparsed leaf inside the embedded node, unlike the IDE, which
        // parses it into a JavaScript tree; a style body stays plain text.
        leaf(raw, style ? XML_DATA_CHARACTERS : SCRIPT_TEXT, end);
        tag.add(raw);
      }
    }
    else {
      open.add(name);
      content(tag, true);
      open.remove(open.size() - 1);
    }

    if (at("</") && s.substring(p + 2, nameEnd(p + 2)).equalsIgnoreCase(name)) {
      endTag(tag);
    }
    else {
      // Any non-void tag without its own end tag gets an error here, even where HTML lets the end
      // tag be left out, as for p or li, which the IDE's HTML parser closes without an error.
      tag.add(error());
    }
    return tag;
  }

  private Attribute attribute() {
    Attribute attribute = new Attribute();
    String name = s.substring(p, nameEnd(p));
    leaf(attribute, XML_NAME, p + name.length());
    if (!at("=")) {
      return attribute;
    }
    leaf(attribute, XML_EQ, p + 1);
    AttributeValue value = new AttributeValue();
    char quote = p < s.length() ? s.charAt(p) : ' ';
    if (quote == '"' || quote == '\'') {
      leaf(value, XML_ATTRIBUTE_VALUE_START_DELIMITER, p + 1);
      int end = p;
      while (end < s.length() && s.charAt(end) != quote && s.charAt(end) != '<') {
        end++;
      }
      valueContent(value, name, end);
      if (at(String.valueOf(quote))) {
        leaf(value, XML_ATTRIBUTE_VALUE_END_DELIMITER, p + 1);
      }
      else {
        value.add(error());
      }
    }
    else {
      int end = p;
      while (end < s.length() && !Character.isWhitespace(at(end)) && "<>\"'".indexOf(s.charAt(end)) < 0) {
        end++;
      }
      if (end == p) {
        attribute.add(error());
        return attribute;
      }
      valueContent(value, name, end);
    }
    attribute.add(value);
    return attribute;
  }

  private void valueContent(CompositeElement value, String name, int end) {
    if (end == p) {
      return;
    }
    if (name.equalsIgnoreCase("style")) {
      CssPsi.parseDeclarations(value, s.substring(p, end));
      p = end;
    }
    else if (name.toLowerCase().startsWith("on")) {
      Embedded script = new Embedded();
      // An event handler value is likewise kept as one unparsed script leaf rather than the
      // JavaScript tree the IDE builds.
      leaf(script, SCRIPT_TEXT, end);
      value.add(script);
    }
    else {
      leaf(value, XML_ATTRIBUTE_VALUE_TOKEN, end);
    }
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  public static class File extends PsiFileImpl implements XmlFile {
    public File(@NotNull Project project, @NotNull VirtualFile file) {
      super(HTMLLanguage.INSTANCE, project, file);
    }

    @Override
    protected void parse(@NotNull CompositeElement root, @NotNull String text) {
      Document document = new Document();
      new HtmlPsi(text).content(document, false);
      root.add(document);
    }

    @Override
    public XmlTag getRootTag() {
      Document document = findChild(Document.class);
      return document == null ? null : document.getRootTag();
    }
  }

  private static class Document extends CompositeElement implements XmlDocument {
    Document() {
      super(DOCUMENT);
    }

    @Override
    public XmlTag getRootTag() {
      return findChild(XmlTag.class);
    }
  }

  private static class TagChild extends CompositeElement implements XmlTagChild {
    TagChild(IElementType type) {
      super(type);
    }

    @Override
    public XmlTag getParentTag() {
      return getParent() instanceof XmlTag ? (XmlTag)getParent() : null;
    }
  }

  private static class Tag extends TagChild implements XmlTag {
    Tag() {
      super(TAG);
    }

    @Override
    public String getName() {
      TreeElement name = (TreeElement)findChildByType(XML_NAME);
      return name == null ? "" : name.getText();
    }

    @Override
    public XmlTagValue getValue() {
      final StringBuilder builder = new StringBuilder();
      boolean inContent = false;
      for (TreeElement child : findChildren(TreeElement.class)) {
        if (child.getElementType() == XML_END_TAG_START) {
          break;
        }
        if (inContent) {
          builder.append(child.getText());
        }
        inContent |= child.getElementType() == XML_TAG_END;
      }
      return new XmlTagValue() {
        @Override
        public String getText() {
          return builder.toString();
        }
      };
    }

    @Override
    public XmlTag findFirstSubTag(String name) {
      for (XmlTag tag : getSubTags()) {
        if (tag.getName().equals(name)) {
          return tag;
        }
      }
      return null;
    }

    @Override
    public XmlTag[] getSubTags() {
      return findChildren(XmlTag.class).toArray(new XmlTag[0]);
    }

    @Override
    public XmlAttribute getAttribute(String name) {
      for (XmlAttribute attribute : findChildren(XmlAttribute.class)) {
        if (attribute.getName().equalsIgnoreCase(name)) {
          return attribute;
        }
      }
      return null;
    }
  }

  private static class Text extends TagChild implements XmlText {
    Text() {
      super(TEXT);
    }

    @Override
    public void setValue(String value) {
      replaceText(getStartOffset(), getStartOffset() + getTextLength(), escape(value));
    }
  }

  private static class Comment extends TagChild implements XmlComment {
    Comment() {
      super(COMMENT);
    }
  }

  private static class Attribute extends CompositeElement implements XmlAttribute {
    Attribute() {
      super(ATTRIBUTE);
    }

    @Override
    public String getName() {
      return ((TreeElement)getFirstChild()).getText();
    }

    @Override
    public XmlAttributeValue getValueElement() {
      return findChild(XmlAttributeValue.class);
    }

    /**
     * Character entities such as &amp; are kept as written here, unlike the IDE's XmlAttribute,
     * whose display value replaces them with their characters.
     */
    @Override
    public String getDisplayValue() {
      XmlAttributeValue value = getValueElement();
      if (value == null) {
        return null;
      }
      StringBuilder builder = new StringBuilder();
      for (PsiElement child : value.getChildren()) {
        IElementType type = child.getNode().getElementType();
        if (type != XML_ATTRIBUTE_VALUE_START_DELIMITER && type != XML_ATTRIBUTE_VALUE_END_DELIMITER) {
          builder.append(child.getText());
        }
      }
      return builder.toString();
    }

    @Override
    public XmlTag getParent() {
      return (XmlTag)super.getParent();
    }

    @Override
    public void setValue(String value) {
      replaceText(getStartOffset(), getStartOffset() + getTextLength(), getName() + "=\"" + escape(value) + '"');
    }
  }

  private static class AttributeValue extends CompositeElement implements XmlAttributeValue {
    AttributeValue() {
      super(ATTRIBUTE_VALUE);
    }
  }

  private static class Embedded extends CompositeElement implements JSEmbeddedContent {
    Embedded() {
      super(SCRIPT);
    }
  }
}
