package com.lorridor.core;

import com.lorridor.core.items.InspItem;
import com.lorridor.debug.Logging;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.jdom.output.XMLOutputter;

/**
 * Static entry points of the PE core.
 */
public class PEApi {

	/** Id of the bundle the core lives in. */
	public static final String PLUGIN_ID = "com.freescale.lorridor.ui.inspector"; //$NON-NLS-1$

	/** Id of the Components view, the project panel the inspector follows. */
	private static final String PROJECT_VIEW_ID = "com.lorridor.ui.projectpanel.ComponentsView"; //$NON-NLS-1$

	/** Key of the project data holding the project panel's selection. */
	private static final String PROJECT_VIEW_SELECTION_ID = "com.lorridor.ui.projectpanel.selection"; //$NON-NLS-1$

	/** Id of the workbench's plain text editor, the last resort for pages no browser can show. */
	private static final String TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	private static final PEApi DEFAULT = new PEApi();

	/**
	 * @return the shared instance
	 */
	public static PEApi getDefault() {
		return DEFAULT;
	}

	/**
	 * @return the display of the workbench, or the default display when no workbench runs
	 */
	public Display getDisplay() {
		if (PlatformUI.isWorkbenchRunning())
			return PlatformUI.getWorkbench().getDisplay();
		return Display.getDefault();
	}

	/**
	 * @return the PE application (never <code>null</code>)
	 */
	public static PEApplication getPEApplicationNonNull() {
		return PEApplication.getDefault();
	}

	/**
	 * @return the view id of the project panel (the Components view)
	 */
	public static String getProjectViewId() {
		return PROJECT_VIEW_ID;
	}

	/**
	 * @return the key under which a project stores its project panel selection
	 */
	public static String getProjectViewSelectionId() {
		return PROJECT_VIEW_SELECTION_ID;
	}

	/**
	 * Opens the help page of the component, built from the component's own description and item hints,
	 * in the workbench's external browser.
	 * @param component the component
	 */
	public static void showHelpForComponent(Comp component) {
		try {
			final File page = File.createTempFile("help_" + component.getType(), ".html"); //$NON-NLS-1$ //$NON-NLS-2$
			page.deleteOnExit();
			Files.write(page.toPath(), helpPage(component).getBytes(StandardCharsets.UTF_8));
			showHtmlInExternalBrowser(page.toURI().toURL());
		} catch (CoreException | IOException e) {
			log(IStatus.ERROR, "Cannot show help for " + component.getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * @return an HTML page with the component's description and the names and hints of its items, a line
	 *         per entry so that it also reads as text
	 */
	static String helpPage(Comp component) {
		final StringBuilder html = new StringBuilder("<html><body><h1>"); //$NON-NLS-1$
		html.append(escape(component.getLabel())).append("</h1>\n"); //$NON-NLS-1$
		if (component.header != null && component.header.getDescription() != null)
			html.append("<p>").append(escape(component.header.getDescription())).append("</p>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (InspList list : component.getInspLists()) {
			html.append("<h2>").append(escape(list.getName())).append("</h2><dl>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (InspItem item : list.getChildren())
				appendItemHelp(html, item);
			html.append("</dl>\n"); //$NON-NLS-1$
		}
		return html.append("</body></html>").toString(); //$NON-NLS-1$
	}

	private static void appendItemHelp(StringBuilder html, InspItem item) {
		html.append("<dt>").append(escape(item.getItemName())).append("</dt><dd>"); //$NON-NLS-1$ //$NON-NLS-2$
		// hints are HTML already
		if (item.getItemHint() != null)
			html.append(item.getItemHint());
		html.append("</dd>\n"); //$NON-NLS-1$
		if (item.getChildren() != null)
			for (InspItem child : item.getChildren())
				appendItemHelp(html, child);
	}

	private static String escape(String text) {
		return text == null ? "" : new XMLOutputter().escapeElementEntities(text); //$NON-NLS-1$
	}

	/**
	 * Opens the URL in the workbench's external browser. When no browser is configured there, the
	 * system's handler of the URL opens it, and when there is none either, a local page is opened in
	 * the workbench's text editor.
	 * @param url page to show
	 * @throws CoreException when the page cannot be opened in any of these
	 */
	public static void showHtmlInExternalBrowser(final URL url) throws CoreException {
		if (!PlatformUI.isWorkbenchRunning())
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No workbench to open " + url)); //$NON-NLS-1$
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
		} catch (final PartInitException e) {
			final CoreException[] failure = { new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e)) };
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (Program.launch(url.toString()))
						failure[0] = null;
					else if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
						final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (window == null || window.getActivePage() == null)
							return;
						try {
							final IFileStore page = EFS.getLocalFileSystem().getStore(url.toURI());
							window.getActivePage().openEditor(new FileStoreEditorInput(page), TEXT_EDITOR_ID);
							failure[0] = null;
						} catch (PartInitException | URISyntaxException ex) {
							log(IStatus.ERROR, "Cannot open " + url, ex); //$NON-NLS-1$
						}
					}
				}
			});
			if (failure[0] != null)
				throw failure[0];
		}
	}

	/**
	 * Logs a message of the core.
	 * @param severity an <code>IStatus</code> severity
	 * @param message the message
	 * @param e the cause or <code>null</code>
	 */
	public static void log(int severity, String message, Throwable e) {
		final int level = severity == IStatus.ERROR ? Logging.LEVEL_ERROR
				: severity == IStatus.WARNING ? Logging.LEVEL_WARNING : Logging.LEVEL_INFO;
		Logging.log(e == null ? message : message + ": " + e, PLUGIN_ID, level); //$NON-NLS-1$
	}
}
