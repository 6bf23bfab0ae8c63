// Stand-in for the IDE's start-up and for the user's hands: loads the plug-in and drives it.
package com.intellij.idea;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.Alarm;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Ide {
  // extension points of the host and of the plug-ins that the plug-in extends: name, interface
  private static final String[] HOST_POINTS = {
    "com.intellij.postStartupActivity", "com.intellij.openapi.startup.StartupActivity",
    "com.intellij.colorPickerListenerFactory", "com.intellij.ui.ColorPickerListenerFactory",
    "com.jetbrains.javascript.debugger.runnerContentProvider", "com.jetbrains.javascript.debugger.RunnerContentProvider"};
  // action and configurable classes by id
  private static final Map<String, Class<?>> CLASSES = new HashMap<String, Class<?>>();
  private static final Map<String, AnAction> ACTIONS = new HashMap<String, AnAction>();
  private static final Map<Object, JComponent> PAGES = Collections.synchronizedMap(new WeakHashMap<Object, JComponent>());

  // Opens each folder given as a project, then runs until standard input ends.
  public static void main(String[] args) throws Exception {
    start(false);
    for (String arg : args) {
      System.out.println("Opened project " + openProject(new File(arg)).getName() + "; press Enter to exit");
    }
    System.in.read();
    shutdown();
    System.exit(0);
  }

  public static synchronized void start(boolean unitTestMode) {
    ApplicationManager.setApplication(new ApplicationImpl(unitTestMode));
    for (int i = 0; i < HOST_POINTS.length; i += 2) {
      Extensions.registerExtensionPoint(HOST_POINTS[i], loadClass(HOST_POINTS[i + 1]));
    }
    try {
      for (URL url : Collections.list(Ide.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
        loadPlugin(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getDocumentElement());
      }
    }
    catch (Exception e) {
      throw e instanceof RuntimeException ? (RuntimeException)e : new IllegalStateException(e);
    }
  }

  private static void loadPlugin(Element plugin) {
    for (Element point : elements(plugin, "extensionPoint")) {
      Extensions.registerExtensionPoint(point.getAttribute("qualifiedName"), loadClass(point.getAttribute("interface")));
    }
    for (Element extension : elements(plugin, "extensions")) {
      for (Element element : elements(extension, "*")) {
        String tag = element.getTagName();
        if (tag.equals("applicationService")) {
          ServiceManager.register(loadClass(element.getAttribute("serviceInterface")), loadClass(element.getAttribute("serviceImplementation")));
        }
        else if (tag.equals("applicationConfigurable")) {
          CLASSES.put(element.getAttribute("id"), loadClass(element.getAttribute("instance")));
        }
        else {
          String name = element.hasAttribute("instance") ? element.getAttribute("instance") : element.getAttribute("implementation");
          Extensions.registerExtension(extension.getAttribute("defaultExtensionNs") + "." + tag, loadClass(name));
        }
      }
    }
    for (Element action : elements(plugin, "action")) {
      CLASSES.put(action.getAttribute("id"), loadClass(action.getAttribute("class")));
    }
  }

  private static List<Element> elements(Element parent, String tag) {
    List<Element> elements = new ArrayList<Element>();
    NodeList nodes = parent.getElementsByTagName(tag);
    for (int i = 0; i < nodes.getLength(); i++) {
      elements.add((Element)nodes.item(i));
    }
    return elements;
  }

  private static Class<?> loadClass(String name) {
    try {
      return Class.forName(name, false, Ide.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Class not found: '" + name + "'", e);
    }
  }

  public static synchronized void shutdown() {
    flushEdt();
    onEdt(new Runnable() {
      @Override
      public void run() {
        FileDocumentManager.getInstance().saveAllDocuments();
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
          closeProject(project);
        }
        ServiceManager.saveStates();
        Disposer.dispose(ApplicationManager.getApplication());
        ApplicationManager.setApplication(null);
      }
    });
    VirtualFileManager.getInstance().listeners.clear();
    Extensions.reset();
    ServiceManager.reset();
    CLASSES.clear();
    ACTIONS.clear();
  }

  public static Project openProject(File dir) {
    VirtualFile baseDir = LocalFileSystem.getInstance().findFileByIoFile(dir);
    if (baseDir == null || !baseDir.isDirectory()) {
      throw new IllegalArgumentException("No folder " + dir);
    }
    final Project project = new ProjectImpl(baseDir);
    onEdt(new Runnable() {
      @Override
      public void run() {
        ProjectManager.getInstance().openProjects.add(project);
        for (StartupActivity activity : StartupActivity.POST_STARTUP_ACTIVITY.getExtensions()) {
          activity.runActivity(project);
        }
      }
    });
    return project;
  }

  public static void closeProject(final Project project) {
    onEdt(new Runnable() {
      @Override
      public void run() {
        ProjectManager.getInstance().openProjects.remove(project);
        Disposer.dispose(project);
      }
    });
  }

  // Update, then perform when enabled; returns whether the action was enabled.
  public static boolean performAction(final String actionId, @Nullable Project project, @Nullable Editor editor, @Nullable PsiFile psiFile) {
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(CommonDataKeys.PROJECT.getName(), project);
    data.put(CommonDataKeys.EDITOR.getName(), editor);
    data.put(CommonDataKeys.PSI_FILE.getName(), psiFile);
    final AnActionEvent event = new AnActionEvent(new DataContext() {
      @Override
      public Object getData(String dataId) {
        return data.get(dataId);
      }
    }, new Presentation());
    onEdt(new Runnable() {
      @Override
      public void run() {
        AnAction action = ACTIONS.get(actionId);
        if (action == null) {
          ACTIONS.put(actionId, action = (AnAction)ServiceManager.instantiate(classOf(actionId)));
        }
        action.update(event);
        if (event.getPresentation().isEnabled()) {
          action.actionPerformed(event);
        }
      }
    });
    return event.getPresentation().isEnabled();
  }

  private static Class<?> classOf(String id) {
    if (!CLASSES.containsKey(id)) {
      throw new IllegalArgumentException("Nothing registered with id " + id);
    }
    return CLASSES.get(id);
  }

  public static SearchableConfigurable openConfigurable(final String id) {
    final SearchableConfigurable configurable = (SearchableConfigurable)ServiceManager.instantiate(classOf(id));
    onEdt(new Runnable() {
      @Override
      public void run() {
        PAGES.put(configurable, configurable.createComponent());
        configurable.reset();
      }
    });
    return configurable;
  }

  // The component of a configurable that openConfigurable opened, as the user sees it.
  public static JComponent getPage(SearchableConfigurable configurable) {
    return PAGES.get(configurable);
  }

  public static void saveAll() {
    onEdt(new Runnable() {
      @Override
      public void run() {
        FileDocumentManager.getInstance().saveAllDocuments();
        ServiceManager.saveStates();
      }
    });
  }

  public static void fileChangedOnDisk(final VirtualFile file) {
    onEdt(new Runnable() {
      @Override
      public void run() {
        try {
          ((FileDocumentManagerImpl)FileDocumentManager.getInstance()).fileChangedOnDisk(file);
        }
        catch (IOException e) {
          throw new IllegalStateException(e);
        }
      }
    });
  }

  public static <T> void addExtension(String epName, T extension) {
    Extensions.addExtension(epName, extension);
  }

  // Returns once the event queue is empty and no alarm request is due, or after ten seconds.
  public static void flushEdt() {
    final boolean[] busy = new boolean[1];
    long deadline = System.currentTimeMillis() + 10000;
    do {
      onEdt(new Runnable() {
        @Override
        public void run() {
          busy[0] = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() != null || Alarm.hasDueRequests();
        }
      });
    }
    while (busy[0] && System.currentTimeMillis() < deadline && sleep(1));
  }

  public static void sleepAndFlush(int ms) {
    sleep(ms);
    flushEdt();
  }

  private static boolean sleep(int ms) {
    try {
      Thread.sleep(ms);
      return true;
    }
    catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  // What the user does runs on the event dispatch thread, as in the IDE; a failure is thrown here.
  public static void onEdt(Runnable runnable) {
    try {
      if (SwingUtilities.isEventDispatchThread()) {
        runnable.run();
      }
      else {
        SwingUtilities.invokeAndWait(runnable);
      }
    }
    catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error) {
        throw (Error)e.getCause();
      }
      throw (RuntimeException)e.getCause();
    }
    catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  private static final class ApplicationImpl implements Application {
    private final boolean unitTestMode;

    ApplicationImpl(boolean unitTestMode) {
      this.unitTestMode = unitTestMode;
    }

    @Override
    public boolean isUnitTestMode() {
      return unitTestMode;
    }

    @Override
    public boolean isInternal() {
      // Always false in this stub, whereas the platform's application reports internal mode when
      // it is switched on.
      return false;
    }

    @Override
    public boolean isDispatchThread() {
      return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public void assertIsDispatchThread() {
      if (!isDispatchThread()) {
        Logger.getInstance(Ide.class).error("Not on the event dispatch thread: " + Thread.currentThread().getName());
      }
    }

    @Override
    public void runWriteAction(Runnable action) {
      // Runs the action right away on the calling thread and takes no write lock, unlike the
      // platform, which takes the write lock and expects the event dispatch thread.
      action.run();
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state) {
      // The modality state is ignored, so the runnable goes straight onto the Swing queue; the
      // platform holds it until that modality state allows it to run.
      SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void dispose() {
    }
  }
}
