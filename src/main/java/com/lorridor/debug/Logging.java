package com.lorridor.debug;

import com.lorridor.configuration.debug.PEDebug;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Logging of the IDE. When the Eclipse platform runs, messages go to the log of the plug-in whose id
 * is given (the Error Log view and the workspace <code>.metadata/.log</code>); a plug-in id that is not
 * installed, or <code>null</code>, logs through the plug-in holding this class, with the given id
 * named in the entry. Without a running platform messages are printed to the standard error stream.
 * <p>
 * Levels are bit values, the higher the more severe: {@link #LEVEL_DEBUG}, {@link #LEVEL_INFO},
 * {@link #LEVEL_WARNING}, {@link #LEVEL_ERROR}. Debug and info messages are only written while a debug
 * switch of {@link PEDebug} is on.
 */
public final class Logging {

	/** Trace for developers. */
	public static final int LEVEL_DEBUG = 2;
	/** Information, e.g. a value the user picked. */
	public static final int LEVEL_INFO = 4;
	/** Something unexpected that the code recovers from; level of {@link #log(String, String)}. */
	public static final int LEVEL_WARNING = 8;
	/** A failure. */
	public static final int LEVEL_ERROR = 16;

	private Logging() {
	}

	/**
	 * Logs a warning.
	 * @param message the message
	 * @param pluginId id of the plug-in reporting it, may be <code>null</code>
	 */
	public static void log(@Nullable String message, @Nullable String pluginId) {
		log(message, pluginId, LEVEL_WARNING);
	}

	/**
	 * Logs a debug message (written only while a debug switch is on).
	 * @param message the message
	 * @param pluginId id of the plug-in reporting it, may be <code>null</code>
	 */
	public static void logDebug(@Nullable String message, @Nullable String pluginId) {
		log(message, pluginId, LEVEL_DEBUG);
	}

	/**
	 * Logs a message with the given level.
	 * @param message the message
	 * @param pluginId id of the plug-in reporting it, may be <code>null</code>
	 * @param level one of the <code>LEVEL_*</code> values; any other value counts as the highest
	 * level it reaches (at least {@link #LEVEL_DEBUG})
	 */
	public static void log(@Nullable String message, @Nullable String pluginId, int level) {
		if (level < LEVEL_WARNING && !PEDebug.isFSLdebug() && !PEDebug.isCDEdebug())
			return;
		String text = String.valueOf(message);
		int severity = toSeverity(level);
		if (Platform.isRunning()) {
			ILog log = findLog(pluginId);
			if (log != null) {
				String id = pluginId != null ? pluginId : log.getBundle().getSymbolicName();
				log.log(new Status(severity, id, text));
				return;
			}
		}
		System.err.println(severityName(severity) + " [" + (pluginId == null ? "-" : pluginId) + "] " + text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Maps a level of this class to an {@link IStatus} severity (the Eclipse log has no debug
	 * severity, so debug messages are logged as information).
	 */
	private static int toSeverity(int level) {
		if (level >= LEVEL_ERROR)
			return IStatus.ERROR;
		if (level >= LEVEL_WARNING)
			return IStatus.WARNING;
		return IStatus.INFO;
	}

	private static @NonNull String severityName(int severity) {
		switch (severity) {
		case IStatus.ERROR:
			return "ERROR"; //$NON-NLS-1$
		case IStatus.WARNING:
			return "WARNING"; //$NON-NLS-1$
		default:
			return "INFO"; //$NON-NLS-1$
		}
	}

	/**
	 * @return the log of the plug-in with the given id, else the log of the plug-in holding this class;
	 * <code>null</code> when neither is available (not loaded by OSGi)
	 */
	private static @Nullable ILog findLog(@Nullable String pluginId) {
		Bundle bundle = pluginId != null ? Platform.getBundle(pluginId) : null;
		if (bundle == null)
			bundle = FrameworkUtil.getBundle(Logging.class);
		return bundle != null ? Platform.getLog(bundle) : null;
	}
}
