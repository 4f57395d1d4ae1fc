package com.lorridor.ui.editors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Opens generated content in an editor of the workbench.
 */
public class EditorHelper {

	private EditorHelper() {
	}

	/**
	 * Opens an editor on the content: it is written to a file of this name in a new temporary folder (deleted when
	 * the program exits), which is opened with the editor registered for the name (for example the XML or text
	 * editor) in the active workbench page. Called in the UI thread. The stream is read to its end before the method
	 * returns; the caller closes it. A failure is reported to the user through the status manager.
	 * @param fileName name of the file, which decides the editor (for example "testcase.xml")
	 * @param content the content
	 * @return the editor, or {@code null} when none could be opened
	 */
	public static IEditorPart openFileEditor(String fileName, InputStream content) {
		final File file;
		try {
			File dir = Files.createTempDirectory("lorridor-editor").toFile(); //$NON-NLS-1$
			file = new File(dir, new File(fileName).getName());
			Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			dir.deleteOnExit();
			file.deleteOnExit();
		} catch (IOException e) {
			report("Cannot write the file " + fileName + " for the editor", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		if (page == null) {
			report("No workbench page to open the editor on " + file, null); //$NON-NLS-1$
			return null;
		}
		try {
			IFileStore store = EFS.getLocalFileSystem().getStore(file.toURI());
			return IDE.openEditorOnFileStore(page, store);
		} catch (PartInitException e) {
			report("Cannot open the editor on " + file, e); //$NON-NLS-1$
			return null;
		}
	}

	private static void report(String message, Throwable e) {
		Bundle bundle = FrameworkUtil.getBundle(EditorHelper.class);
		String pluginId = bundle != null ? bundle.getSymbolicName() : EditorHelper.class.getPackage().getName();
		StatusManager.getManager().handle(new Status(IStatus.ERROR, pluginId, message, e),
				StatusManager.LOG | StatusManager.SHOW);
	}
}
