package com.lorridor.core;

import com.lorridor.core.repositories.ComponentRepositoryCenter;
import com.lorridor.core.repositories.IComponentRepositoryCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The PE application: its preferences and services. Preferences are kept in the instance scope of the
 * bundle when the platform runs, else in memory.
 */
public class PEApplication {

	/** Preference: level of the items shown by the inspector (0..3). */
	public static final String PREF_ITEMS_LEVEL = "itemsLevel"; //$NON-NLS-1$
	/** Preference: custom pages are preferred to the standard tabs they replace. */
	public static final String PREF_CUSTOM_VIEW_PREFERRED = "customViewPreferred"; //$NON-NLS-1$
	/** Preference: the graphical ("tabs") look of the inspector is preferred. */
	public static final String PREF_TABS_VIEW_PREFERRED = "tabsViewPreferred"; //$NON-NLS-1$

	private static final PEApplication DEFAULT = new PEApplication();
	private static final Map<String, String> memoryPreferences = new ConcurrentHashMap<String, String>();

	private final IComponentRepositoryCenter repositoryCenter = new ComponentRepositoryCenter();

	/**
	 * @return the application
	 */
	public static PEApplication getDefault() {
		return DEFAULT;
	}

	/**
	 * @return the component repositories
	 */
	public IComponentRepositoryCenter getComponentRepositoryCenter() {
		return repositoryCenter;
	}

	/**
	 * @return the stored view level of the inspector items (0..3, 3 = debug)
	 */
	public static byte getItemsLevel() {
		return (byte)Integer.parseInt(getPreference(PREF_ITEMS_LEVEL, "0")); //$NON-NLS-1$
	}

	/**
	 * Stores the view level of the inspector items.
	 * @param level the level
	 */
	public static void setItemsLevel(byte level) {
		setPreference(PREF_ITEMS_LEVEL, Byte.toString(level));
	}

	/**
	 * @return <code>true</code> when custom pages are preferred
	 */
	public static boolean isCustomViewPreferred() {
		return Boolean.parseBoolean(getPreference(PREF_CUSTOM_VIEW_PREFERRED, "false")); //$NON-NLS-1$
	}

	/**
	 * @return <code>true</code> when the graphical ("tabs") look of the inspector is preferred
	 */
	public static boolean isTabsViewPreferred() {
		return Boolean.parseBoolean(getPreference(PREF_TABS_VIEW_PREFERRED, "false")); //$NON-NLS-1$
	}

	private static String getPreference(String key, String def) {
		if (Platform.isRunning())
			return InstanceScope.INSTANCE.getNode(PEApi.PLUGIN_ID).get(key, def);
		final String value = memoryPreferences.get(key);
		return value == null ? def : value;
	}

	private static void setPreference(String key, String value) {
		if (Platform.isRunning()) {
			final IEclipsePreferences node = InstanceScope.INSTANCE.getNode(PEApi.PLUGIN_ID);
			node.put(key, value);
			try {
				node.flush();
			} catch (BackingStoreException e) {
				PEApi.log(IStatus.ERROR, "Cannot store preference " + key, e); //$NON-NLS-1$
			}
		} else
			memoryPreferences.put(key, value);
	}
}
