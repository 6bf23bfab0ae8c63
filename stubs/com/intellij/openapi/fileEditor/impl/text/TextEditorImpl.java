// Stand-in for the IDE's text editor of a file: a text area showing the document and a structure view of its tags.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.ide.structureView.StructureView;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TextEditorImpl implements TextEditor {
  private final EditorImpl editor;
  private final JScrollPane component;

  public TextEditorImpl(Project project, VirtualFile file) {
    editor = (EditorImpl)EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file), project);
    component = new JScrollPane(editor.getComponent());
  }

  public void initFolding() {
    // The stand-in editor folds nothing.
  }

  @Override
  public Editor getEditor() {
    return editor;
  }

  @Override
  public JComponent getComponent() {
    return component;
  }

  @Override
  public StructureViewBuilder getStructureViewBuilder() {
    // Always a tree of the file's XML tag names and never null, whatever the file type, where the
    // IDE picks a builder by file type and may return null.
    return new StructureViewBuilder() {
      @Override
      public StructureView createStructureView(FileEditor fileEditor, Project project) {
        return new TagTree();
      }
    };
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(editor);
  }

  private class TagTree implements StructureView, DocumentListener, Runnable {
    private final JTree tree = new JTree();
    private final Map<XmlTag, DefaultMutableTreeNode> nodes = new HashMap<XmlTag, DefaultMutableTreeNode>();

    TagTree() {
      tree.setRootVisible(false);
      run();
      editor.getDocument().addDocumentListener(this);
    }

    @Override
    public void documentChanged(DocumentEvent e) {
      // Rebuilt after the edit, once the code that made it has committed the PSI.
      SwingUtilities.invokeLater(this);
    }

    private PsiFile getPsiFile() {
      return PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
    }

    @Override
    public void run() {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode();
      nodes.clear();
      addTags(getPsiFile(), root);
      tree.setModel(new DefaultTreeModel(root));
      for (int i = 0; i < tree.getRowCount(); i++) {
        tree.expandRow(i);
      }
    }

    private void addTags(PsiElement element, DefaultMutableTreeNode parent) {
      for (PsiElement child : element == null ? new PsiElement[0] : element.getChildren()) {
        DefaultMutableTreeNode node = parent;
        if (child instanceof XmlTag) {
          nodes.put((XmlTag)child, node = new DefaultMutableTreeNode(((XmlTag)child).getName()));
          parent.add(node);
        }
        addTags(child, node);
      }
    }

    @Override
    public JComponent getComponent() {
      return tree;
    }

    @Override
    public boolean navigateToSelectedElement(boolean requestFocus) {
      run();
      PsiFile file = getPsiFile();
      PsiElement element = file == null ? null : file.findElementAt(editor.getOffset());
      XmlTag tag = PsiTreeUtil.getParentOfType(element, XmlTag.class, false);
      if (tag == null) {
        return false;
      }
      tree.setSelectionPath(new TreePath(nodes.get(tag).getPath()));
      if (requestFocus) {
        tree.requestFocusInWindow();
      }
      return true;
    }

    @Override
    public void dispose() {
      editor.getDocument().removeDocumentListener(this);
    }
  }
}
