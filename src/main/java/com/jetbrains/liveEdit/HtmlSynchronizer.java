/*
 * Turns PSI change events in HTML files into live updates of an open page. schedule walks up from
 * each changed element to the nearest tag, and sometimes an attribute, whose new state must be
 * sent. mergeOrAddChangeSet folds that target into the pending changes list so that a change on an
 * ancestor absorbs changes on its descendants. Text at document level with no root tag queues the
 * whole file in changedFiles instead. flushSyncTask snapshots and empties both collections and
 * returns a task that sends each surviving change through sync and then reloads the queued files.
 * ELEMENT_STATE_KEY user data marks elements whose later change must be sent through the parent
 * tag.
 */
package com.jetbrains.liveEdit;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.pom.tree.events.ChangeInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.AstBufferUtil;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlComment;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlToken;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.liveEdit.highlighting.ElementHighlighter;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HtmlSynchronizer extends PsiSynchronizer {
  private static final Logger LOG = Logger.getInstance(HtmlSynchronizer.class);

  /**
   * NEW marks an added attribute or a tag replaced while broken; MODIFIED marks an attribute named
   * in CssSelectorCreator.REF_ATTRIBUTES; no state means no special handling.
   */
  enum ElementState {
    NEW, MODIFIED;
  }
  static final Key<ElementState> ELEMENT_STATE_KEY = Key.create("le_isNew");
  private final PageInspector dom;
  /**
   * Entries merged away are set to null instead of being removed, so every reader skips nulls.
   */
  private final List<Change> changes = new ArrayList<Change>();

  private final Set<PsiFile> changedFiles = new THashSet<PsiFile>();
  private final ElementHighlighter elementHighlighter;

  public HtmlSynchronizer(PageInspector dom) {
    this.dom = dom;
    elementHighlighter = ElementHighlighter.getInstance();
  }

  @Override
  public boolean canHandle(FileType fileType) {
    return fileType == HtmlFileType.INSTANCE;
  }

  @Override
  public boolean schedule(final int changeType, @NotNull PsiElement child, @NotNull PsiElement parent, @NotNull PsiFile holder) {
    XmlTag changedTag;
    XmlAttribute changedAttribute;

    PsiElement changedParent = parent;
    // go up looking for changed tag or/and changed attribute
    while (true) {
      if (changedParent instanceof XmlTag) {
        // Whitespace edits are dropped, and so is any edit to a tag that has a parse error child.
        if (child instanceof PsiWhiteSpace || PsiUtilCore.hasErrorElementChild(changedParent)) {
          return false;
        }

        switch (changeType) {
          // An added attribute is marked NEW before the value check, so a later edit that completes
          // the value still sees it as new.
          case ChangeInfo.ADD:
            if (child instanceof XmlAttribute) {
              XmlAttribute attribute = (XmlAttribute)child;
              ELEMENT_STATE_KEY.set(attribute, ElementState.NEW);

              XmlAttributeValue valueElement = attribute.getValueElement();
              if (valueElement == null || valueElement.getTextLength() == 0 || PsiUtilCore.hasErrorElementChild(valueElement)) {
                return false;
              }
            }
            break;
          case ChangeInfo.REPLACE:
            if (PsiUtilCore.hasErrorElementChild(child)) {
              // broken child: only remember that the tag is new
              if (child instanceof XmlTag && !reloadPageIfNeed((XmlTag)child, true)) {
                ELEMENT_STATE_KEY.set(child, ElementState.NEW);
              }
              return false;
            }
            break;
          case ChangeInfo.CONTENTS_CHANGED:
            if (PsiUtilCore.hasErrorElementChild(child)) {
              // broken child, don't touch
              return false;
            }
            break;
        }

        changedTag = (XmlTag)changedParent;
        changedAttribute = null;
      }
      else if (changedParent instanceof XmlText) {
        changedTag = ((XmlText)changedParent).getParentTag();
        changedAttribute = null;
      }
      else if (changedParent instanceof XmlAttribute) {
        changedAttribute = (XmlAttribute)changedParent;
        if (ArrayUtil.contains(changedAttribute.getName(), CssSelectorCreator.REF_ATTRIBUTES)) {
          // update reference
          ELEMENT_STATE_KEY.set(changedAttribute, ElementState.MODIFIED);
        }
        changedTag = changedAttribute.getParent();
      }
      else if (changedParent instanceof XmlComment) {
        return false;
      }
      else if (changedParent instanceof JSEmbeddedContent) {
        // Script in a tag maps to that tag, and script directly in the document maps to the root
        // tag; otherwise the script is taken to sit in an attribute value, whose attribute and
        // owning tag become the target.
        PsiElement grandParent = changedParent.getParent();
        if (grandParent instanceof XmlTag) {
          changedTag = (XmlTag)grandParent;
          changedAttribute = null;
        }
        else if (grandParent instanceof XmlDocument) {
          changedTag = ((XmlDocument)grandParent).getRootTag();
          if (changedTag == null) {
            return false;
          }
          changedAttribute = null;
        }
        else {
          changedAttribute = (XmlAttribute)grandParent.getParent();
          assert changedAttribute != null;
          changedTag = changedAttribute.getParent();
          LOG.assertTrue(changedTag != null);
        }
      }
      else if (changedParent instanceof PsiFile || changedParent == null) {
        // Reaching the file means the edit was at document level, and only an XmlDocument parent
        // can be mapped to its root tag.
        if (!(parent instanceof XmlDocument)) {
          LOG.warn("unsupported parent " + changedParent);
          return false;
        }

        changedTag = ((XmlDocument)parent).getRootTag();
        if (child instanceof XmlToken && ((XmlToken)child).getTokenType() == XmlTokenType.XML_DATA_CHARACTERS) {
          if (changedTag == null) {
            // no root tag, the whole file is reloaded
            return changedFiles.add(holder);
          }
          else {
            return false;
          }
        }

        if (changedTag == null) {
          return false;
        }
        changedAttribute = null;

      }
      else {
        changedParent = changedParent.getParent();
        continue;
      }

      break;
    }

    if (changedTag == null) {
      return false;
    }

    // The merge result is ignored: once a target is found the event counts as handled, even if a
    // pending change already covers it.
    mergeOrAddChangeSet(changedTag, changedAttribute, changedParent);
    return true;
  }

  // we can add <span>1</span><span>2</span><span>3</span> and will create only 1 change set - to search by parent tag instead of by tag itself
  private boolean mergeOrAddChangeSet(@NotNull XmlTag changedTag, @Nullable XmlAttribute changedAttribute, PsiElement changedParent) {
    // A tag carrying a state is cleared and the change moves to its parent, whose outer HTML then
    // includes it; a tag with no parent stays the target.
    if (!isElementNotChanged(changedTag)) {
      clearElementState(changedTag);

      XmlTag parentTag = changedTag.getParentTag();
      if (parentTag != null) {
        // <> -> <span>
        changedTag = parentTag;
      }
    }

    // Only entries present before this call are scanned. Example: pending [div with attribute
    // class] plus a new whole-div change: the entry widens to the whole div, and later entries
    // inside the div are nulled.
    int oldSize = changes.size();
    for (int i = 0; i < oldSize; i++) {
      Change change = changes.get(i);
      if (change == null) {
        continue;
      }

      // Same tag: a whole-tag entry already covers the change, a whole-tag change widens an
      // attribute entry, a different attribute gets its own entry, and an equal attribute is
      // already pending.
      if (change.tag == changedTag) {
        if (change.attribute == null) {
          return false;
        }
        else if (changedAttribute == null) {
          change.attribute = null;
          removeIfChildOrAttributeOnly(changedTag, i, oldSize);
          return false;
        }
        else if (!changedAttribute.equals(change.attribute)) {
          changes.add(new Change(changedTag, changedAttribute));
        }
        return true;
      }

      if (change.attribute == null) {
        if (PsiTreeUtil.isAncestor(change.tag, changedParent, true)) {
          // we already will sync parent on next step, no need to sync our changed tag
          return false;
        }
      }

      // A whole-tag change on a strict ancestor takes over this entry's slot, so the subtree is
      // sent only once.
      if (changedAttribute == null) {
        if (PsiTreeUtil.isAncestor(changedTag, change.tag, true)) {
        // it seems we don't have change attribute and changedTag is parent of change tag - we must update only parent
          change.tag = changedTag;
          change.attribute = null;
          removeIfChildOrAttributeOnly(changedTag, i, oldSize);
          return false;
        }
      }
    }

    changes.add(new Change(changedTag, changedAttribute));
    return true;
  }

  /**
   * Nulls entries after index min and before max whose tag is changedTag or lies inside it;
   * nulling keeps the caller's indices valid, and entry min itself is kept.
   */
  private void removeIfChildOrAttributeOnly(XmlTag changedTag, int min, int max) {
    for (int j = max - 1; j > min; j--) {
      Change change = changes.get(j);
      if (change != null && PsiTreeUtil.isAncestor(changedTag, change.tag, false)) {
        changes.set(j, null);
      }
    }
  }

  @Override
  @Nullable
  public Runnable flushSyncTask() {
    if (changes.isEmpty() && changedFiles.isEmpty()) {
      return null;
    }

    // Both collections are copied and cleared here, so events scheduled after this call start a
    // new batch.
    final Change[] sets = changes.isEmpty() ? null : changes.toArray(new Change[changes.size()]);
    if (!changes.isEmpty()) {
      changes.clear();
    }

    // don't make sense to ping html files affected by scheduled reload
    if (sets != null && !changedFiles.isEmpty()) {
      for (int i = 0, length = sets.length; i < length; i++) {
        Change change = sets[i];
        // you cannot change in-page file affecting element or style in DOM, so, we just must check containing file - is it scheduled to ping
        if (change != null && changedFiles.contains(change.tag.getContainingFile())) {
          sets[i] = null;
        }
      }
    }

    final PsiFile[] files = changedFiles.isEmpty() ? null : changedFiles.toArray(new PsiFile[changedFiles.size()]);
    if (!changedFiles.isEmpty()) {
      changedFiles.clear();
    }

    return new Runnable() {
      @Override
      public void run() {
        if (sets != null) {
          for (Change change : sets) {
            if (change != null) {
              sync(change.tag, change.attribute);
            }
          }
        }

        if (files != null) {
          for (PsiFile file : files) {
            reload(file);
          }
        }
      }
    };
  }

  /**
   * A title tag sends its text as the title property; body and head-role tags reload the page
   * instead; a whole-tag change sends outer HTML for the tag's selector; an attribute change sends
   * its display value as a property. Invalid tags, attributes with errors and attributes with no
   * display value are skipped.
   */
  private void sync(@NotNull final XmlTag tag, @Nullable final XmlAttribute attribute) {
    CssSelectorCreator selectorCreator;
    final CharSequence value;
    String property;
    // Every PSI read happens inside this read action, and the page calls after finally use only
    // the values gathered here.
    final AccessToken token = ReadAction.start();
    try {
      if (!tag.isValid()) {
        return;
      }

      // Checked first, so a title tag never reaches reloadPageIfNeed.
      if (tag.getName().equalsIgnoreCase("title")) {
        selectorCreator = CssSelectorCreator.createForTitle();
        value = tag.getValue().getText();
        property = "title";
      }
      else if (reloadPageIfNeed(tag, false)) {
        return;
      }
      else if (attribute == null) {
        selectorCreator = new CssSelectorCreator().create(tag);
        value = getOuterHtml(tag);
        property = null;
      }
      else {
        if (PsiTreeUtil.hasErrorElements(attribute)) {
          return;
        }

        value = attribute.getDisplayValue();
        if (value == null) {
          return;
        }

        selectorCreator = new CssSelectorCreator().create(attribute, tag);
        property = attribute.getName();
      }
    }
    finally {
      token.finish();
    }

    // Skipped whenever the property is "title", which covers the title tag and also an attribute
    // named title.
    if (property == null || !property.equals("title")) {
      // title is not an element, nothing to hide
      elementHighlighter.hideAndIgnoreHighlightUntilElementChanged();
    }

    if (property == null) {
      PageInspector.getInstance().setOuterHtml(tag.getProject(), selectorCreator.getSelector(), selectorCreator.selectorSubject(), value);
    }
    else {
      setProperty(tag.getProject(), selectorCreator, property, value, false);
    }
  }

  private void setProperty(Project project, CssSelectorCreator selectorCreator, CharSequence name, CharSequence value, boolean isStyle) {
    dom.setProperty(project, selectorCreator.getSelector(), selectorCreator.selectorSubject(), name, value, isStyle);
  }

  // builds the element text from the AST, skipping broken tags and attributes
  private static CharSequence getOuterHtml(PsiElement element) {
    // An attribute is written only when its value exists, is non-empty and has no error child, as
    // the name, '=', the first character of the opening delimiter, the display value and that
    // character again; for example id with delimiter '"' and value x gives id="x", and an unquoted
    // value gets no delimiter. Attributes failing this check, and tags with an error child, are
    // left out entirely.
    return new AstBufferUtil.BufferVisitor(element, false, true) {
      private void getChars(String value) {
        assert buffer != null;
        CharArrayUtil.getChars(value, buffer, end);
        end += value.length();
      }

      private void appendAttributeDelimiter(@Nullable ASTNode type) {
        if (type != null) {
          assert buffer != null;
          buffer[end] = type.getChars().charAt(0);
          end++;
        }
      }

      @Override
      public void visitComposite(CompositeElement element) {
        if (element instanceof XmlAttribute) {
          XmlAttribute attribute = (XmlAttribute)element;
          XmlAttributeValue value = attribute.getValueElement();
          if (value != null && !PsiUtilCore.hasErrorElementChild(value) && value.getTextLength() > 0) {
            getChars(attribute.getName());

            ASTNode type = value.getNode().findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER);
            assert buffer != null;
            buffer[end] = '=';
            end++;
            appendAttributeDelimiter(type);
            getChars(attribute.getDisplayValue());
            appendAttributeDelimiter(type);

            clearElementState(attribute);
          }
        }
        else if (!(element instanceof XmlTag) || !PsiUtilCore.hasErrorElementChild((XmlTag)element)) {
          super.visitComposite(element);
        }
      }
    }.createCharSequence();
  }

  static boolean isElementNotChanged(XmlElement element) {
    return element.getUserData(ELEMENT_STATE_KEY) == null;
  }

  static void clearElementState(XmlElement element) {
    element.putUserData(ELEMENT_STATE_KEY, null);
  }

  // body and head-role tags are not patched in place, the page is reloaded instead
  private static boolean reloadPageIfNeed(XmlTag tag, boolean dryRun) {
    // Returns true when the tag must not be patched in place: always for body, and for head-role
    // tags. With dryRun only this answer is computed. Otherwise body reloads through PageReloader
    // and a head-role tag through reloadPage, unless the tag has errors, in which case it still
    // returns true but reloads nothing.
    if (tag.getName().equals("body")) {
      if (!dryRun) {
        if (PsiTreeUtil.hasErrorElements(tag)) {
          return true;
        }

        PageReloader.reloadBelongsToProject(tag, false);
      }
    }
    else {
      boolean tagHeadRole = PsiUtil.isTagHeadRole(tag);
      if (tagHeadRole && !dryRun) {
        if (PsiTreeUtil.hasErrorElements(tag)) {
          return true;
        }

        reloadPage((XmlFile)tag.getContainingFile(), false);
      }
      return tagHeadRole;
    }
    return true;
  }

  private static void reloadPage(@NotNull XmlFile file, boolean upload) {
    // The first child of body identifies the page; without a body, the first root child that is
    // not head-role is used, and with neither the file itself is used. reload passes upload true
    // and reloadPageIfNeed passes false.
    XmlTag selectorTag = null;
    XmlTag rootTag = file.getRootTag();
    if (rootTag != null) {
      XmlTag bodyTag = rootTag.findFirstSubTag("body");
      if (bodyTag == null) {
        for (XmlTag tag : rootTag.getSubTags()) {
          if (!PsiUtil.isTagHeadRole(tag)) {
            selectorTag = tag;
            break;
          }
        }
      }
      else {
        XmlTag[] tags = bodyTag.getSubTags();
        if (tags.length > 0) {
          selectorTag = tags[0];
        }
      }
    }

    if (selectorTag == null) {
      PageReloader.reloadBelongsToProject(file, upload);
    }
    else {
      PageReloader.reloadBelongsToProject(selectorTag, new CssSelectorCreator().create(selectorTag).getSelector(), upload);
    }
  }

  @Override
  public void reload(PsiFile file) {
    reloadPage((XmlFile)file, true);
  }

  /**
   * A null attribute means the whole tag's outer HTML is sent; the fields are mutable because
   * mergeOrAddChangeSet widens entries in place.
   */
  private static final class Change {
    @NotNull
    XmlTag tag;
    @Nullable
    XmlAttribute attribute;

    Change(@NotNull XmlTag tag, @Nullable XmlAttribute attribute) {
      this.attribute = attribute;
      this.tag = tag;
    }
  }
}
