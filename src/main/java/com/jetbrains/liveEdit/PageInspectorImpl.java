/*
 * Pushes live edits from the IDE into pages attached through the project's Chrome debug sessions:
 * DOM changes, CSS property values, whole stylesheet text, script source, element highlighting and
 * page reloads. Sessions come from XDebuggerManager. DOM commands go through the RemoteDebugger of
 * JbWipVm connections, while CSS and script edits go through the WIP command processor or script
 * manager. Each VM's remote stylesheets are cached in vmToStylesheetsCache as a list that protocol
 * events keep current, and the entry is dropped when its VM or debug process is disposed. A remote
 * stylesheet or script is edited when its URL maps to the given file through the debug process's
 * file finder.
 */
package com.jetbrains.liveEdit;

import com.google.common.collect.AbstractIterator;
import com.intellij.chromeConnector.debugger.ChromeDebugProcess;
import com.intellij.chromeConnector.extension.JbWipVm;
import com.intellij.chromeConnector.extension.RemoteDebugger;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.AsyncValueLoader;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.containers.EmptyIterator;
import com.intellij.xdebugger.XDebuggerManager;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.connection.VmConnection;
import org.jetbrains.wip.EventHandler;
import org.jetbrains.wip.WipCommandProcessor;
import org.jetbrains.wip.WipVm;
import org.jetbrains.wip.protocol.css.CSSStyleSheetHeaderValue;
import org.jetbrains.wip.protocol.css.Enable;
import org.jetbrains.wip.protocol.css.SetPropertyText;
import org.jetbrains.wip.protocol.css.SetStyleSheetText;
import org.jetbrains.wip.protocol.css.SourceRange;
import org.jetbrains.wip.protocol.css.StyleSheetAddedEventData;
import org.jetbrains.wip.protocol.css.StyleSheetChangedEventData;
import org.jetbrains.wip.protocol.css.StyleSheetRemovedEventData;
import org.jetbrains.wip.protocol.dom.HideHighlight;
import org.jetbrains.wip.protocol.old.CSSStyleId;
import org.jetbrains.wip.protocol.page.FrameDetachedEventData;
import org.jetbrains.wip.protocol.page.FrameNavigatedEventData;
import org.jetbrains.wip.protocol.page.Reload;
import org.jetbrains.wip.protocol.runtime.Evaluate;
import org.jetbrains.wip.protocol.runtime.EvaluateResult;

class PageInspectorImpl extends PageInspector {
  /**
   * Shared logger for the PSI-loading failure in setCssProperty and for stylesheets announced
   * without a source URL.
   */
  static final Logger LOG = Logger.getInstance(PageInspectorImpl.class);

  @Override
  public void setOuterHtml(Project project, CharSequence selector, SelectorSubject selectorSubject, CharSequence html) {
    // Every active JbWipVm receives the command. The subject is sent as its ordinal, so reordering
    // the SelectorSubject constants changes what the remote side receives.
    for (Iterator<JbWipVm> iterator = getActiveVmIterator(project); iterator.hasNext(); ) {
      RemoteDebugger remoteDebugger = iterator.next().getRemoteDebugger();
      remoteDebugger.sendInspectorCommand("Dom", "setOuterHtml", remoteDebugger.getTabId(), selector, selectorSubject.ordinal(), html);
    }
  }

  @Override
  public boolean hasConnections(@NotNull Project project) {
    // True when at least one debug process has a non-null WipVm. Plain WipVm connections count
    // here too, although the DOM commands above only reach JbWipVm ones.
    return getActiveWipVmIterator(project).hasNext();
  }

  @Override
  public void setProperty(Project project, CharSequence selector, SelectorSubject selectorSubject, CharSequence name,
                                @Nullable CharSequence value, boolean isStyle) {
    for (Iterator<JbWipVm> iterator = getActiveVmIterator(project); iterator.hasNext(); ) {
      RemoteDebugger remoteDebugger = iterator.next().getRemoteDebugger();
      // A null value is passed through to the remote command unchanged.
      remoteDebugger.sendInspectorCommand("Dom", "setProperty", remoteDebugger.getTabId(), selector, selectorSubject.ordinal(), name, value, isStyle);
    }
  }

  @Override
  public void setCssProperty(@NotNull final Project project,
                             @NotNull final VirtualFile file,
                             @NotNull final CssDeclaration cssDeclaration, @Nullable final CharSequence value) {
    // The processor returns false, so every remote stylesheet whose URL matches the file is
    // edited, not only the first.
    processStyleSheets(project, file, new PairProcessor<RemoteCssStyleSheet, WipCommandProcessor>() {
      @Override
      public boolean process(final RemoteCssStyleSheet styleSheet, final WipCommandProcessor commandProcessor) {
        // The PSI of the remote copy is loaded asynchronously, so the edit is computed only once
        // it is available.
        styleSheet.getFile().doWhenDone(new Consumer<CssFile>() {
          @Override
          public void consume(@NotNull CssFile cssFile) {
            // PSI of both the editor declaration and the remote copy is read here. The token is
            // finished in the finally block, so each early return also releases the read action.
            AccessToken token = ReadAction.start();
            String styleSheetId = styleSheet.descriptor.styleSheetId();
            final String newIdeaValue;
            CssDeclaration cssDeclarationInFile;
            SetPropertyText message;
            try {
              // The declaration may have been invalidated between the call and this asynchronous
              // callback.
              if (!cssDeclaration.isValid()) {
                return;
              }

              CssRuleset cssRuleset = PsiTreeUtil.getParentOfType(cssDeclaration, CssRuleset.class);
              CssStylesheet cssStylesheet = PsiTreeUtil.getParentOfType(cssRuleset, CssStylesheet.class);
              if (cssStylesheet == null) {
                return;
              }

              // The ruleset is matched by position. If the edited declaration sits in the third
              // ruleset of the editor stylesheet, rulesets[2] of the remote copy is used.
              int ruleIndex = ArrayUtil.indexOf(cssStylesheet.getRulesets(true), cssRuleset);
              CssStylesheet fileStyleSheet = cssFile.getStylesheet();
              assert fileStyleSheet != null;
              CssRuleset[] rulesets = fileStyleSheet.getRulesets(true);
              // The remote copy can hold fewer rulesets than the editor text, in which case
              // nothing is sent.
              if (ruleIndex >= rulesets.length) {
                return;
              }

              CssRuleset ruleset = rulesets[ruleIndex];
              CssBlock block = ruleset.getBlock();
              // Within the matched block, the declaration is found by property name alone.
              cssDeclarationInFile = block == null ? null : block.findDeclaration(cssDeclaration.getPropertyName(), false);
              if (cssDeclarationInFile == null) {
                return;
              }

              Document document = styleSheet.document;
              assert document != null;
              // The range is computed against the remote copy's document, because the protocol
              // addresses the text of the remote stylesheet.
              SourceRange range = getSourceRange(document, cssDeclarationInFile);
              // The style id uses the ruleset's index within the remote copy's rulesets.
              ruleIndex = ArrayUtil.indexOf(rulesets, ruleset);
              // A property "color" with value "red" gives "color:red;". A null value gives
              // "color:;".
              String newCssText = cssDeclarationInFile.getPropertyName() + ':' + (value == null ? "" : value) + ';';
              message = new SetPropertyText(styleSheetId, range, newCssText);
              // The old-style style id pairs the stylesheet id with the rule index, and the second
              // argument is the declaration's index within the remote block.
              message.styleId(new CSSStyleId(styleSheetId, ruleIndex), ArrayUtil.indexOf(ruleset.getBlock().getDeclarations(), cssDeclarationInFile));
              CssTermList ideaCssTermList = cssDeclaration.getValue();
              // The new value is taken from the editor declaration while read access is still
              // held, so it can be replayed on the remote copy after the send.
              newIdeaValue = ideaCssTermList == null ? null : ideaCssTermList.getText();
            }
            finally {
              token.finish();
            }

            // Updates of the local copy are stopped before sending. Each path below, except the
            // incremental one, restarts them.
            styleSheet.stopUpdates();
            commandProcessor.send(message).doWhenDone(new Runnable() {
              @Override
              public void run() {
                // apply the new value to the local copy instead of refetching the whole text
                if (!RemoteCssStyleSheet.isNeedToGetTextAfterChange() && newIdeaValue != null && cssDeclarationInFile.isValid()) {
                  styleSheet.addIncrementalUpdate(new Runnable() {
                    @Override
                    public void run() {
                      cssDeclarationInFile.setValue(newIdeaValue);
                    }
                  });
                }
                else {
                  styleSheet.startUpdates(false);
                }
              }
            }).doWhenRejected(new Runnable() {
              @Override
              public void run() {
                // A rejected send also restarts updates, so a failure does not leave them stopped.
                styleSheet.startUpdates(false);
              }
            });
          }
        }).doWhenRejected(new Consumer<String>() {
          @Override
          public void consume(String s) {
            // A null rejection reason is logged as "internal error".
            LOG.error("Cannot get PSI CSS file: " + ObjectUtils.notNull(s, "internal error"));
          }
        });

        // Returning false continues with the next matching stylesheet.
        return false;
      }
    });
  }

  private static SourceRange getSourceRange(@NotNull Document document, @NotNull CssDeclaration cssDeclaration) {
    int startOffset = cssDeclaration.getNode().getStartOffset();
    int endOffset = startOffset + cssDeclaration.getNode().getTextLength();
    int startLine = document.getLineNumber(startOffset);
    int startColumn = startOffset - document.getLineStartOffset(startLine);
    int endLine = document.getLineNumber(endOffset);
    int endColumn = endOffset - document.getLineStartOffset(endLine);
    return new SourceRange(startLine, startColumn, endLine, endColumn + 1);
  }

  @Override
  public void setStyleSheetText(@NotNull Project project, @NotNull VirtualFile file, @NotNull final String text) {
    processStyleSheets(project, file, new PairProcessor<RemoteCssStyleSheet, WipCommandProcessor>() {
      @Override
      public boolean process(RemoteCssStyleSheet styleSheet, WipCommandProcessor commandProcessor) {
        // The full new text replaces the remote stylesheet, and the incremental updates queued on
        // the local copy are removed. Returning false sends it to every stylesheet with a matching
        // URL.
        commandProcessor.send(new SetStyleSheetText(styleSheet.descriptor.styleSheetId(), text));
        styleSheet.removeIncrementalUpdates();
        return false;
      }
    });
  }

  /**
   * One stylesheet loader per VM. Reads, puts and removes all synchronize on this map.
   */
  private final Map<WipVm, ListAsyncValueLoader> vmToStylesheetsCache = new THashMap<WipVm, ListAsyncValueLoader>();

  private void processStyleSheets(Project project, final VirtualFile file, PairProcessor<RemoteCssStyleSheet, WipCommandProcessor> processor) {
    // For each debug process with a connected VM, the cached or newly created stylesheet list is
    // obtained and then scanned for the file.
    List<? extends ChromeDebugProcess> debugProcesses = getDebugProcesses(project);
    for (ChromeDebugProcess debugProcess : debugProcesses) {
      final WipVm vm = (WipVm)debugProcess.getVm();
      // Debug processes without a VM are skipped.
      if (vm == null) {
        continue;
      }

      final WipCommandProcessor commandProcessor = vm.getCommandProcessor();
      final DebuggableFileFinder fileFinder = debugProcess.getFinder();
      final AsyncResult<List<RemoteCssStyleSheet>> asyncResult;
      // Lookup and creation happen under the same lock, so concurrent callers cannot create two
      // loaders for one VM.
      synchronized (vmToStylesheetsCache) {
        AsyncValueLoader<List<RemoteCssStyleSheet>> loader = vmToStylesheetsCache.get(vm);
        if (loader == null) {
          // The loader is registered for disposal with the VM when it is Disposable, otherwise
          // with the debug process. Calling get() on the new loader starts its load, which sends
          // the CSS Enable command.
          asyncResult = createAndCacheStylesheetsInfoLoader(vm,
                                                            commandProcessor,
                                                            vm instanceof Disposable ? (Disposable)vm : (Disposable)debugProcess, project).get();
        }
        else {
          asyncResult = loader.get();
        }
      }

      // An already loaded list is processed at once. Otherwise processing waits until the Enable
      // command completes.
      if (asyncResult.isDone()) {
        doProcessStylesheets(asyncResult.getResult(), file, fileFinder, project, processor, commandProcessor);
      }
      else {
        asyncResult.doWhenDone(new Consumer<List<RemoteCssStyleSheet>>() {
          @Override
          public void consume(List<RemoteCssStyleSheet> list) {
            doProcessStylesheets(list, file, fileFinder, project, processor, commandProcessor);
          }
        });
      }
    }
  }

  private static void doProcessStylesheets(List<RemoteCssStyleSheet> stylesheets,
                                           VirtualFile file,
                                           DebuggableFileFinder fileFinder,
                                           Project project,
                                           PairProcessor<RemoteCssStyleSheet, WipCommandProcessor> processor,
                                           WipCommandProcessor commandProcessor) {
    // The event handler changes the live list on another thread, so a copy taken under its lock is
    // iterated.
    //noinspection SynchronizationOnLocalVariableOrMethodParameter
    synchronized (stylesheets) {
      stylesheets = new ArrayList<RemoteCssStyleSheet>(stylesheets);
    }
    for (RemoteCssStyleSheet styleSheet : stylesheets) {
      // Scanning stops at the first matching stylesheet for which the processor returns true.
      if (sourceEquals(file, styleSheet.url, project, fileFinder) && processor.process(styleSheet, commandProcessor)) {
        break;
      }
    }
  }

  private static boolean sourceEquals(@NotNull VirtualFile ourFile,
                                      @NotNull Url remoteUrl,
                                      @NotNull Project project,
                                      @NotNull DebuggableFileFinder fileFinder) {
    // A remote URL matches when the finder resolves it to this file, or when it equals one of the
    // file's remote URLs with parameters ignored, so "style.css?v=2" still matches "style.css".
    return ourFile.equals(fileFinder.findFile(remoteUrl, project)) || Urls.equalsIgnoreParameters(remoteUrl, fileFinder.getRemoteUrls(ourFile));
  }

  private AsyncValueLoader<List<RemoteCssStyleSheet>> createAndCacheStylesheetsInfoLoader(@NotNull final WipVm vm,
                                                                                          @NotNull final WipCommandProcessor commandProcessor,
                                                                                          @NotNull Disposable parent,
                                                                                          @NotNull final Project project) {
    // The loader owns the live stylesheet list that the event handler below fills.
    final ListAsyncValueLoader loader = new ListAsyncValueLoader(commandProcessor);
    // The caller holds the vmToStylesheetsCache lock, so put is guarded. The dispose callback
    // takes that lock to remove the entry.
    vmToStylesheetsCache.put(vm, loader);
    // Removing the entry on dispose makes the event handler stop updating this VM's list, because
    // it finds no loader.
    Disposer.register(parent, new Disposable() {
      @Override
      public void dispose() {
        synchronized (vmToStylesheetsCache) {
          vmToStylesheetsCache.remove(vm);
        }
      }
    });

    // One handler is registered on the command processor's event map for the five event types
    // listed at its end.
    commandProcessor.getEventMap().addMulti(new EventHandler<Object>() {
      @Override
      public void consume(Object event, WipVm vm) {
        ListAsyncValueLoader loader;
        synchronized (vmToStylesheetsCache) {
          // The loader is looked up by the VM passed with the event.
          loader = vmToStylesheetsCache.get(vm);
          if (loader == null) {
            // disposed
            return;
          }
        }

        List<RemoteCssStyleSheet> stylesheets = loader.stylesheets;
        if (event instanceof StyleSheetAddedEventData) {
          CSSStyleSheetHeaderValue header = ((StyleSheetAddedEventData)event).header();
          // Stylesheets without a source URL are only logged. They are never tracked, so no file
          // can match them.
          if (StringUtil.isEmpty(header.sourceURL())) {
            LOG.warn("CSS " + header.styleSheetId() + " has empty source URL, sourcemap URL " + header.sourceMapURL());
          }
          else {
            // An unparseable source URL is skipped without a warning.
            Url url = Urls.parseEncoded(header.sourceURL());
            if (url != null) {
              //noinspection SynchronizationOnLocalVariableOrMethodParameter
              synchronized (stylesheets) {
                // The list is changed under its own monitor, the same one doProcessStylesheets
                // takes to copy it.
                stylesheets.add(new RemoteCssStyleSheet(header, url, vm.getCommandProcessor(), project));
              }
            }
          }
        }
        else if (event instanceof StyleSheetRemovedEventData) {
          String styleSheetId = ((StyleSheetRemovedEventData)event).styleSheetId();
          //noinspection SynchronizationOnLocalVariableOrMethodParameter
          synchronized (stylesheets) {
            for (Iterator<RemoteCssStyleSheet> iterator = stylesheets.iterator(); iterator.hasNext(); ) {
              RemoteCssStyleSheet stylesheet = iterator.next();
              // Only the first entry with the removed id is dropped.
              if (stylesheet.descriptor.styleSheetId().equals(styleSheetId)) {
                iterator.remove();
                break;
              }
            }
          }
        }
        else if (event instanceof StyleSheetChangedEventData) {
          String styleSheetId = ((StyleSheetChangedEventData)event).styleSheetId();
          //noinspection SynchronizationOnLocalVariableOrMethodParameter
          synchronized (stylesheets) {
            for (RemoteCssStyleSheet stylesheet : stylesheets) {
              if (stylesheet.descriptor.styleSheetId().equals(styleSheetId)) {
                // Only the first stylesheet with the changed id is notified.
                stylesheet.onChanged();
                break;
              }
            }
          }
        }
        else {
          // Only the frame detached and frame navigated types reach this branch, and the cast
          // relies on that.
          String frameId = event instanceof FrameDetachedEventData
                           ? ((FrameDetachedEventData)event).frameId()
                           : ((FrameNavigatedEventData)event).frame().id();
          //noinspection SynchronizationOnLocalVariableOrMethodParameter
          synchronized (stylesheets) {
            //noinspection ForLoopReplaceableByForEach
            for (Iterator<RemoteCssStyleSheet> iterator = stylesheets.iterator(); iterator.hasNext(); ) {
              RemoteCssStyleSheet stylesheet = iterator.next();
              // Every stylesheet belonging to the detached or navigated frame is removed, not just
              // the first.
              if (stylesheet.descriptor.frameId().equals(frameId)) {
                iterator.remove();
              }
            }
          }
        }
      }
    }, StyleSheetAddedEventData.TYPE, StyleSheetRemovedEventData.TYPE, FrameDetachedEventData.TYPE, FrameNavigatedEventData.TYPE,
       StyleSheetChangedEventData.TYPE);

    // The caller invokes get() on the returned loader to start loading.
    return loader;
  }

  @Override
  public void setScriptSource(@NotNull Project project, @NotNull VirtualFile file, @NotNull final String text) {
    // Returning true stops at the first matching script of each VM, so one script per VM receives
    // the new source.
    processScripts(project, file, new PairProcessor<Script, WipVm>() {
      @Override
      public boolean process(Script script, WipVm vm) {
        vm.getScriptManager().setSourceOnRemote(script, text, false);
        return true;
      }
    });
  }

  @Override
  public void reloadPagesContainingElement(Project project, CharSequence selector) {
    // Debug processes of the general JSDebugProcess type are reloaded first through their own
    // reload tasks.
    reloadInFirefox(project);

    for (Iterator<JbWipVm> iterator = getActiveVmIterator(project); iterator.hasNext(); ) {
      RemoteDebugger remoteDebugger = iterator.next().getRemoteDebugger();
      remoteDebugger.sendInspectorCommand("Dom", "reloadPagesContainingElement", remoteDebugger.getTabId(), selector);
    }
  }

  @Override
  public void reloadPagesContainingStyleSheet(@NotNull Project project, @NotNull VirtualFile file) {
    processStyleSheets(project, file, new PairProcessor<RemoteCssStyleSheet, WipCommandProcessor>() {
      @Override
      public boolean process(RemoteCssStyleSheet styleSheet, WipCommandProcessor commandProcessor) {
        // Returning true reloads each VM's page at most once, even when several of its stylesheets
        // match the file.
        reloadPage(commandProcessor);
        return true;
      }
    });
  }

  @Override
  public void reloadPagesContainingScript(@NotNull Project project, @NotNull VirtualFile file) {
    processScripts(project, file, new PairProcessor<Script, WipVm>() {
      @Override
      public boolean process(Script info, WipVm vm) {
        reloadPage(vm.getCommandProcessor());
        return true;
      }
    });
  }

  /**
   * forEachScript continues while the callback returns true, so returning false ends the scan at
   * the first script the processor accepts.
   */
  private static void processScripts(@NotNull final Project project, @NotNull final VirtualFile file, final PairProcessor<Script, WipVm> processor) {
    List<? extends ChromeDebugProcess> debugProcesses = getDebugProcesses(project);
    for (final ChromeDebugProcess debugProcess : debugProcesses) {
      final WipVm vm = (WipVm)debugProcess.getVm();
      if (vm == null) {
        continue;
      }

      vm.getScriptManager().forEachScript(new Processor<Script>() {
        @Override
        public boolean process(Script info) {
          if (sourceEquals(file, info.getUrl(), project, debugProcess.getFinder()) && processor.process(info, vm)) {
            return false;
          }
          return true;
        }
      });
    }
  }

  @Override
  public void reloadPages(@NotNull Project project) {
    reloadInFirefox(project);

    for (Iterator<WipVm> iterator = getActiveWipVmIterator(project); iterator.hasNext(); ) {
      reloadPage(iterator.next().getCommandProcessor());
    }
  }

  private static void reloadInFirefox(Project project) {
    for (JSDebugProcess debugProcess : XDebuggerManager.getInstance(project).getDebugProcesses(JSDebugProcess.class)) {
      Runnable pageReloadTask = debugProcess.createPageReloadTask();
      // Processes that supply no reload task are skipped.
      if (pageReloadTask != null) {
        pageReloadTask.run();
      }
    }
  }

  /**
   * Reads the page's scroll position by value, reloads while bypassing the cache, and scrolls back
   * after the reload when either coordinate rounds to non-zero. A scrollY of 0.4 with x 0 restores
   * nothing. A scrollY of 120 sends "window.scroll(0.0, 120.0)".
   */
  private static void reloadPage(final WipCommandProcessor commandProcessor) {
    commandProcessor
      .send(new Evaluate("(function() { return {x: window.scrollX, y: window.scrollY, url: document.URL} })()").returnByValue(true),
            new Function<EvaluateResult, Void>() {
              @Override
              public Void fun(EvaluateResult result) {
              //noinspection unchecked
              final Map<String, Object> scrollPosition = (Map<String, Object>)result.result().value();
              // The reload is sent before the scroll check, so it happens whatever the position
              // was.
              ActionCallback promise = commandProcessor.send(new Reload().ignoreCache(true));
              if (Math.round((Double)scrollPosition.get("x")) != 0 || Math.round((Double)scrollPosition.get("y")) != 0) {
                promise.doWhenDone(new Runnable() {
                  @Override
                  public void run() {
                    commandProcessor.send(new Evaluate("window.scroll(" + scrollPosition.get("x") + ", " + scrollPosition.get("y") + ")"));
                  }
                });
              }
              return null;
            }
    }).doWhenRejected(new Runnable() {
      @Override
      public void run() {
        // If reading the position fails, the page is still reloaded, just without restoring the
        // scroll.
        commandProcessor.send(new Reload().ignoreCache(true));
      }
    });
  }

  @Override
  public void highlightElement(@NotNull Project project, @NotNull VirtualFile file, @NotNull CharSequence selector, @NotNull SelectorSubject selectorSubject) {
    for (Iterator<JbWipVm> iterator = getActiveVmIterator(project); iterator.hasNext(); ) {
      RemoteDebugger remoteDebugger = iterator.next().getRemoteDebugger();
      doHighlight(selector, selectorSubject, remoteDebugger);
    }
  }

  private static void doHighlight(CharSequence selector, SelectorSubject selectorSubject, RemoteDebugger remoteDebugger) {
    remoteDebugger.sendInspectorCommand("Dom", "highlightElement", remoteDebugger.getTabId(), selector, selectorSubject.ordinal());
  }

  @Override
  public void hideHighlight(@NotNull Project project) {
    for (Iterator<WipVm> iterator = getActiveWipVmIterator(project); iterator.hasNext(); ) {
      WipVm vm = iterator.next();
      // JbWipVm connections use the inspector command, and any other WipVm gets the protocol's
      // HideHighlight message.
      if (vm instanceof JbWipVm) {
        RemoteDebugger remoteDebugger = ((JbWipVm)vm).getRemoteDebugger();
        remoteDebugger.sendInspectorCommand("Dom", "hideHighlight", remoteDebugger.getTabId());
      }
      else {
        vm.getCommandProcessor().send(new HideHighlight());
      }
    }
  }

  @NotNull
  private static Iterator<JbWipVm> getActiveVmIterator(@NotNull Project project) {
    // A disposed project yields an empty iterator without querying the debugger manager.
    if (project.isDisposed()) {
      return EmptyIterator.getInstance();
    }

    List<? extends ChromeDebugProcess> processes = getDebugProcesses(project);
    // An empty process list also yields the shared empty iterator instead of a new one.
    return processes.isEmpty() ? EmptyIterator.<JbWipVm>getInstance() : new ActiveVmIterator(processes);
  }

  @NotNull
  private static Iterator<WipVm> getActiveWipVmIterator(@NotNull Project project) {
    if (project.isDisposed()) {
      return EmptyIterator.getInstance();
    }

    List<? extends ChromeDebugProcess> processes = getDebugProcesses(project);
    return processes.isEmpty() ? EmptyIterator.<WipVm>getInstance() : new ActiveWipVmIterator(processes);
  }

  private static List<? extends ChromeDebugProcess> getDebugProcesses(Project project) {
    return XDebuggerManager.getInstance(project).getDebugProcesses(ChromeDebugProcess.class);
  }

  /**
   * Lazily walks the process list, skipping processes whose VM is missing or is not a JbWipVm.
   */
  private final static class ActiveVmIterator extends AbstractIterator<JbWipVm> {
    private final List<? extends ChromeDebugProcess> processes;
    /**
     * Index of the next process to inspect. It only grows, so each process is examined once per
     * iterator.
     */
    private int i = 0;

    public ActiveVmIterator(List<? extends ChromeDebugProcess> processes) {
      this.processes = processes;
    }

    @Nullable
    @Override
    protected JbWipVm computeNext() {
      JbWipVm vm;
      do {
        // Reaching the end of the list signals end of data to AbstractIterator.
        if (i == processes.size()) {
          return endOfData();
        }

        // The connection is cast to VmConnection, and tryCast yields null for a VM of another
        // type, which the loop then skips.
        vm = ObjectUtils.tryCast(((VmConnection)processes.get(i++).getConnection()).getVm(), JbWipVm.class);
      }
      while (vm == null);
      return vm;
    }
  }

  /**
   * Same walk as ActiveVmIterator, but it yields any non-null WipVm.
   */
  private final static class ActiveWipVmIterator extends AbstractIterator<WipVm> {
    private final List<? extends ChromeDebugProcess> processes;
    private int i = 0;

    public ActiveWipVmIterator(List<? extends ChromeDebugProcess> processes) {
      this.processes = processes;
    }

    @Nullable
    @Override
    protected WipVm computeNext() {
      WipVm vm;
      do {
        if (i == processes.size()) {
          return endOfData();
        }

        // Only null VMs are skipped here. A VM that is not a WipVm would fail the cast.
        vm = (WipVm)((VmConnection)processes.get(i++).getConnection()).getVm();
      }
      while (vm == null);
      return vm;
    }
  }

  /**
   * Asynchronous loader of a VM's stylesheet list. The list itself is filled by the event handler,
   * not by load.
   */
  private static class ListAsyncValueLoader extends AsyncValueLoader<List<RemoteCssStyleSheet>> {
    private final WipCommandProcessor commandProcessor;
    /**
     * The live list is shared with the event handler. Readers must synchronize on it.
     */
    private final List<RemoteCssStyleSheet> stylesheets = new ArrayList<RemoteCssStyleSheet>();

    public ListAsyncValueLoader(@NotNull WipCommandProcessor commandProcessor) {
      this.commandProcessor = commandProcessor;
    }

    @Override
    protected void load(@NotNull final AsyncResult<List<RemoteCssStyleSheet>> asyncResult) {
      // A rejected Enable rejects the loader's result, and a successful one completes it.
      commandProcessor.send(new Enable())
        .notifyWhenRejected(asyncResult)
        .doWhenDone(new Runnable() {
          @Override
          public void run() {
            // It completes with the live list object rather than a copy, so later events stay
            // visible to holders of the result. For the same reason doProcessStylesheets copies
            // the list under its lock.
            asyncResult.setDone(stylesheets);
          }
        });
    }
  }
}
