// Stand-in for the IDE's CSS parser and CSS tree elements.
package com.intellij.psi.impl.source.css;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TextParser;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class CssPsi extends TextParser {
  private static final IElementType STYLESHEET = type("CSS_STYLESHEET");
  private static final IElementType RULESET = type("CSS_RULESET");
  private static final IElementType SELECTOR_LIST = type("CSS_SELECTOR_LIST");
  private static final IElementType BLOCK = type("CSS_BLOCK");
  private static final IElementType DECLARATION = type("CSS_DECLARATION");
  private static final IElementType TERM_LIST = type("CSS_TERM_LIST");
  private static final IElementType ERROR = type("ERROR_ELEMENT");
  private static final IElementType WHITE_SPACE = type("CSS_WHITE_SPACE");
  private static final IElementType COMMENT = type("CSS_COMMENT");
  private static final IElementType AT_RULE = type("CSS_AT_RULE");
  private static final IElementType IDENT = type("CSS_IDENT");
  private static final IElementType DIGITS = type("CSS_NUMBER_TOKEN");
  private static final IElementType IMPORTANT = type("CSS_IMPORTANT");
  private static final IElementType TOKEN = type("CSS_TOKEN");

  private CssPsi(@NotNull String text) {
    super(text, WHITE_SPACE, ERROR);
  }

  private static IElementType type(String name) {
    return new IElementType(name, CssFileType.INSTANCE.getLanguage());
  }

  public static void parseDeclarations(@NotNull CompositeElement parent, @NotNull String text) {
    new CssPsi(text).declarations(parent, false);
  }

  private int identEnd(int offset) {
    int start = offset;
    while (Character.isLetterOrDigit(at(offset)) || at(offset) == '-' || at(offset) == '_') {
      offset++;
    }
    return offset > start && !Character.isDigit(s.charAt(start)) ? offset : start;
  }

  // Whitespace and comments; returns false when there were none.
  private boolean skip(CompositeElement parent) {
    if (whiteSpace(parent)) {
      return true;
    }
    if (s.startsWith("/*", p)) {
      int end = s.indexOf("*/", p + 2);
      leaf(parent, COMMENT, end < 0 ? s.length() : end + 2);
      if (end < 0) {
        parent.add(error());
      }
      return true;
    }
    return false;
  }

  private void rules(CompositeElement stylesheet) {
    while (p < s.length()) {
      if (skip(stylesheet)) {
        continue;
      }
      if (at(p) == '@') {
        int end = p;
        int depth = 0;
        while (end < s.length() && !(depth == 0 && s.charAt(end) == ';')) {
          depth += s.charAt(end) == '{' ? 1 : s.charAt(end) == '}' ? -1 : 0;
          end++;
          if (depth == 0 && s.charAt(end - 1) == '}') {
            break;
          }
        }
        // Each at-rule, braces and all, becomes one leaf here, so rulesets inside it are not
        // parsed; the IDE parses them as nested rules.
        leaf(stylesheet, AT_RULE, Math.min(end + (at(end) == ';' ? 1 : 0), s.length()));
      }
      else if (at(p) == '}') {
        badCharacter(stylesheet, TOKEN);
      }
      else {
        stylesheet.add(ruleset());
      }
    }
  }

  private Ruleset ruleset() {
    Ruleset ruleset = new Ruleset();
    int end = p;
    while (end < s.length() && s.charAt(end) != '{' && s.charAt(end) != '}') {
      end++;
    }
    int selectorEnd = end;
    while (selectorEnd > p && Character.isWhitespace(s.charAt(selectorEnd - 1))) {
      selectorEnd--;
    }
    if (selectorEnd > p) {
      CompositeElement selectors = new CompositeElement(SELECTOR_LIST);
      leaf(selectors, TOKEN, selectorEnd);
      ruleset.add(selectors);
    }
    skip(ruleset);
    if (at(p) != '{') {
      ruleset.add(error());
      return ruleset;
    }
    Block block = new Block();
    leaf(block, TOKEN, p + 1);
    declarations(block, true);
    if (at(p) == '}') {
      leaf(block, TOKEN, p + 1);
    }
    else {
      block.add(error());
    }
    ruleset.add(block);
    return ruleset;
  }

  private void declarations(CompositeElement parent, boolean inBlock) {
    while (p < s.length()) {
      if (skip(parent)) {
        continue;
      }
      if (at(p) == '}' && inBlock) {
        return;
      }
      if (at(p) == ';') {
        leaf(parent, TOKEN, p + 1);
      }
      else if (identEnd(p) > p) {
        parent.add(declaration());
      }
      else {
        badCharacter(parent, TOKEN);
      }
    }
  }

  private Declaration declaration() {
    Declaration declaration = new Declaration();
    leaf(declaration, IDENT, identEnd(p));
    skip(declaration);
    if (at(p) != ':') {
      declaration.add(error());
      return declaration;
    }
    leaf(declaration, TOKEN, p + 1);
    skip(declaration);
    TermList terms = new TermList();
    while (";}!\0".indexOf(at(skipWhiteSpace(p))) < 0) {
      if (skip(terms)) {
        continue;
      }
      char c = at(p);
      if (Character.isDigit(c) || ("+-.".indexOf(c) >= 0 && Character.isDigit(at(p + 1)))) {
        int end = p + 1;
        while (Character.isDigit(at(end)) || at(end) == '.') {
          end++;
        }
        CompositeElement number = new CompositeElement(CssElementTypes.CSS_NUMBER);
        leaf(number, DIGITS, end);
        terms.add(number);
        if (identEnd(p) > p) {
          leaf(terms, IDENT, identEnd(p));
        }
      }
      else if (identEnd(p) > p) {
        leaf(terms, IDENT, identEnd(p));
      }
      else if (c == '#') {
        int end = p + 1;
        while (Character.isLetterOrDigit(at(end))) {
          end++;
        }
        leaf(terms, TOKEN, end);
      }
      else if (c == '"' || c == '\'') {
        int end = s.indexOf(c, p + 1);
        leaf(terms, TOKEN, end < 0 ? s.length() : end + 1);
      }
      else {
        leaf(terms, TOKEN, p + 1);
      }
    }
    if (terms.getFirstChild() != null) {
      declaration.add(terms);
    }
    int end = skipWhiteSpace(p);
    if (at(end) == '!') {
      skip(declaration);
      end = p + 1;
      while (Character.isWhitespace(at(end))) {
        end++;
      }
      if (s.regionMatches(true, end, "important", 0, 9)) {
        leaf(declaration, IMPORTANT, end + 9);
      }
      else {
        badCharacter(declaration, TOKEN);
      }
    }
    return declaration;
  }

  public static class File extends PsiFileImpl implements CssFile {
    public File(@NotNull Project project, @NotNull VirtualFile file) {
      super(CssFileType.INSTANCE.getLanguage(), project, file);
    }

    @Override
    protected void parse(@NotNull CompositeElement root, @NotNull String text) {
      Stylesheet stylesheet = new Stylesheet();
      new CssPsi(text).rules(stylesheet);
      root.add(stylesheet);
    }

    @Override
    public CssStylesheet getStylesheet() {
      return findChild(CssStylesheet.class);
    }
  }

  private static class Stylesheet extends CompositeElement implements CssStylesheet {
    Stylesheet() {
      super(STYLESHEET);
    }

    @Override
    public CssRuleset[] getRulesets(boolean includeNested) {
      // The flag is ignored and only top-level rulesets come back here, while the IDE also returns
      // nested ones when it is true.
      return findChildren(CssRuleset.class).toArray(new CssRuleset[0]);
    }
  }

  private static class Ruleset extends CompositeElement implements CssRuleset {
    Ruleset() {
      super(RULESET);
    }

    @Override
    public CssBlock getBlock() {
      return findChild(CssBlock.class);
    }

    @Override
    public PsiElement getSelectorList() {
      return (PsiElement)findChildByType(SELECTOR_LIST);
    }
  }

  private static class Block extends CompositeElement implements CssBlock {
    Block() {
      super(BLOCK);
    }

    @Override
    public CssDeclaration findDeclaration(String propertyName, boolean last) {
      CssDeclaration found = null;
      for (CssDeclaration declaration : getDeclarations()) {
        if (declaration.getPropertyName().equalsIgnoreCase(propertyName)) {
          found = declaration;
          if (!last) {
            break;
          }
        }
      }
      return found;
    }

    @Override
    public CssDeclaration[] getDeclarations() {
      return findChildren(CssDeclaration.class).toArray(new CssDeclaration[0]);
    }
  }

  private static class Declaration extends CompositeElement implements CssDeclaration {
    Declaration() {
      super(DECLARATION);
    }

    @Override
    public String getPropertyName() {
      return ((TreeElement)getFirstChild()).getText();
    }

    @Override
    public boolean isImportant() {
      return findChildByType(IMPORTANT) != null;
    }

    @Override
    public CssTermList getValue() {
      return findChild(CssTermList.class);
    }

    @Override
    public Object getDescriptor() {
      // Always null here; the IDE gives a descriptor for known properties.
      return null;
    }

    @Override
    public void setValue(String value) {
      CssTermList terms = getValue();
      if (terms == null) {
        int end = getStartOffset() + getTextLength();
        replaceText(end, end, value);
      }
      else {
        replaceText(terms.getTextOffset(), terms.getTextOffset() + terms.getTextLength(), value);
      }
    }
  }

  private static class TermList extends CompositeElement implements CssTermList {
    TermList() {
      super(TERM_LIST);
    }
  }
}
