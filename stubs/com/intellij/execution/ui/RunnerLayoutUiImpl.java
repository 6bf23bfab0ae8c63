// Stand-in for the IDE's debugger window: its tabs are shown in a frame.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.LayoutStateDefaults;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.Nullable;

public class RunnerLayoutUiImpl implements RunnerLayoutUi, ContentManager, LayoutStateDefaults {
  private final String title;
  private final List<Content> contents = new CopyOnWriteArrayList<Content>();
  private final Map<Integer, String> tabTitles = new HashMap<Integer, String>();
  private final JTabbedPane tabbedPane = new JTabbedPane();
  private JFrame frame;

  public RunnerLayoutUiImpl(Project project, String title) {
    this.title = title;
    Disposer.register(project, this);
  }

  @Override
  public LayoutStateDefaults getDefaults() {
    return this;
  }

  @Override
  public LayoutStateDefaults initTabDefaults(int tabId, String text, @Nullable Icon icon) {
    tabTitles.put(tabId, text);
    return this;
  }

  @Override
  public ContentManager getContentManager() {
    return this;
  }

  @Override
  public Content createContent(String contentId, JComponent component, String displayName, @Nullable Icon icon, @Nullable JComponent toFocus) {
    // The contentId, icon and toFocus arguments are dropped and only the component and display
    // name are kept, whereas the platform's content keeps all of them.
    return new Content(component, displayName);
  }

  @Override
  public Content addContent(final Content content, final int tabId, final PlaceInGrid placeInGrid, boolean minimized) {
    // The minimized flag is ignored and every content is shown at once, unlike the platform's
    // layout, which can add a content minimized.
    contents.add(content);
    AppUIUtil.invokeOnEdt(new Runnable() {
      @Override
      public void run() {
        int index = tabbedPane.indexOfTab(tabTitles.get(tabId));
        if (index < 0) {
          // the left content beside the center one, with a third of the window's width
          JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, null);
          split.setDividerLocation(300);
          tabbedPane.addTab(tabTitles.get(tabId), split);
          index = tabbedPane.getTabCount() - 1;
        }
        JSplitPane tab = (JSplitPane)tabbedPane.getComponentAt(index);
        // as the IDE's run tab, lays a content out again when a component is put into it later
        content.getComponent().addContainerListener(new ContainerAdapter() {
          @Override
          public void componentAdded(ContainerEvent e) {
            e.getContainer().revalidate();
          }
        });
        if (placeInGrid == PlaceInGrid.left) {
          tab.setLeftComponent(content.getComponent());
        }
        else {
          tab.setRightComponent(content.getComponent());
        }
        if (GraphicsEnvironment.isHeadless()) {
          // Without a screen Swing never reports the selected tab's contents as shown, so the window does.
          if (tabbedPane.getSelectedComponent() == tab) {
            fireShown(content.getComponent());
          }
        }
        else if (frame == null) {
          frame = new JFrame(title);
          frame.add(tabbedPane);
          frame.setSize(900, 600);
          frame.setVisible(true);
        }
      }
    });
    return content;
  }

  private static void fireShown(Component component) {
    if (component instanceof JComponent) {
      for (AncestorListener listener : ((JComponent)component).getAncestorListeners()) {
        listener.ancestorAdded(new AncestorEvent((JComponent)component, AncestorEvent.ANCESTOR_ADDED, component.getParent(), component.getParent()));
      }
    }
    for (Component child : ((Container)component).getComponents()) {
      fireShown(child);
    }
  }

  public List<Content> getContents() {
    return new ArrayList<Content>(contents);
  }

  public JComponent getComponent() {
    return tabbedPane;
  }

  @Override
  public void dispose() {
    contents.clear();
    AppUIUtil.invokeOnEdt(new Runnable() {
      @Override
      public void run() {
        tabbedPane.removeAll();
        if (frame != null) {
          frame.dispose();
        }
      }
    });
  }
}
