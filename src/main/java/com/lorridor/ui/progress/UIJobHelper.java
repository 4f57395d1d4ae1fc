package com.lorridor.ui.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Runs {@link Runnable}s on the UI thread of a display as {@link UIJob}s. Background threads use it for every widget
 * update; the returned job may be joined to wait until the runnable has run.
 */
public class UIJobHelper {

	/** Name of the jobs scheduled by {@link #runUIJobSystem(Runnable, Display)}. */
	private static final String SYSTEM_JOB_NAME = "UI update"; //$NON-NLS-1$

	private UIJobHelper() {
	}

	/**
	 * Schedules the runnable as a system UI job (not shown in the progress view) on the display's UI thread.
	 * @param runnable code to run in the UI thread
	 * @param display display whose thread runs it; {@code null} means the default display
	 * @return the scheduled job
	 */
	public static UIJob runUIJobSystem(Runnable runnable, Display display) {
		return runUIJob(runnable, SYSTEM_JOB_NAME, true, display);
	}

	/**
	 * Schedules the runnable as a UI job on the display's UI thread.
	 * @param runnable code to run in the UI thread
	 * @param name name of the job
	 * @param system true for a system job (hidden from the progress view)
	 * @param display display whose thread runs it; {@code null} means the default display
	 * @return the scheduled job; a job on a disposed display ends cancelled without running the runnable
	 */
	public static UIJob runUIJob(final Runnable runnable, String name, boolean system, Display display) {
		UIJob job = new UIJob(display != null ? display : Display.getDefault(), name) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				runnable.run();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(system);
		job.schedule();
		return job;
	}
}
