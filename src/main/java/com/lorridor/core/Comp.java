package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.adapters.IInspectorDescriptor;
import com.lorridor.core.adapters.IInspectorListProvider;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.ListItem;
import com.lorridor.core.licensing.LicenseServerClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;

/**
 * Base class of the objects of a PE project that own inspector properties: components (beans), the CPU,
 * configurations and user folders. The item lists of the object are the inspector's tabs; any change of an
 * item is reported through {@link #itemChanged(InspItem)} and fires {@link IPEBeanEventsListener#beanChanged}.
 */
public class Comp implements IComponent, IAdaptable {

	/** Option key of a component whose UI needs a licence. */
	public static final String OPTION_LICENSED_UI = "LicensedUI"; //$NON-NLS-1$

	/** Header of the component type, <code>null</code> for objects without a type description. */
	public BeanHeader header;

	private final ProjectPE project;
	private long compID;
	private String name;
	private String type;
	private boolean enabled = true;
	private boolean deleted;
	private boolean unsupported;
	private boolean lightErrorSupport;
	private boolean lightErrorsIgnored;
	private String sharedReference;
	private String[] comment;
	final Map<String, String> options = new LinkedHashMap<String, String>();
	final Map<String, String> scriptVariables = new LinkedHashMap<String, String>();
	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
	private final List<InspList> inspLists = new CopyOnWriteArrayList<InspList>();
	private final List<IPEBeanEventsListener> listeners = new CopyOnWriteArrayList<IPEBeanEventsListener>();
	/** Held while the model of the component is being changed, see {@link #waitForUpdated(boolean, int)}. */
	final ReentrantLock updateLock = new ReentrantLock();

	/**
	 * @param project owning project, <code>null</code> for a detached object
	 * @param name name of the object
	 * @param type type id of the object
	 */
	public Comp(ProjectPE project, String name, String type) {
		this.project = project;
		this.name = name;
		this.type = type;
	}

	/**
	 * Registers a listener of the component's events.
	 * @param listener the listener; added once only
	 */
	public void addListener(IPEBeanEventsListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeListener(IPEBeanEventsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sends a component event to the listeners.
	 * @param changeType one of the <code>IPEBeanEventsListener.CHANGE_*</code> codes
	 */
	public void fireBeanChanged(int changeType) {
		for (IPEBeanEventsListener l : listeners)
			l.beanChanged(this, changeType);
	}

	/**
	 * Called (through the item's list) after any change of value or state of one of the component's items:
	 * the listeners refresh and the project turns dirty.
	 * @param item the changed item
	 */
	public void itemChanged(InspItem item) {
		stateChanged();
	}

	/**
	 * Called after a change of the component's own state (name, comment, enabled, ...): listeners are told
	 * and the project turns dirty.
	 */
	protected void stateChanged() {
		fireBeanChanged(IPEBeanEventsListener.CHANGE_REFRESH);
		if (project != null)
			project.setChanged();
	}

	@Override
	public IPEProject getProject() {
		return project;
	}

	/**
	 * @return the project-unique id of the component; kept in the PE project file
	 */
	public long getCompID() {
		return compID;
	}

	void setCompID(long compID) {
		this.compID = compID;
	}

	/**
	 * @return name of the component
	 */
	public String getName() {
		return name;
	}

	void setNameInternal(String name) {
		this.name = name;
	}

	/**
	 * @return the label shown to the user: "name:type", or the name alone for objects without a type
	 */
	public String getLabel() {
		if (type == null || type.length() == 0)
			return name;
		return name + ":" + type; //$NON-NLS-1$
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * @return the header of the component type, <code>null</code> when there is none
	 */
	public BeanHeader getHeader() {
		return header;
	}

	/**
	 * @return the component's item lists (the inspector's tabs), in their order
	 */
	public List<InspList> getInspLists() {
		return Collections.unmodifiableList(inspLists);
	}

	void addInspList(InspList list) {
		inspLists.add(list);
	}

	/**
	 * Empties what the project file fills, before the object is read anew from it.
	 */
	void resetForReload() {
		header = null;
		sharedReference = null;
		comment = null;
		options.clear();
		scriptVariables.clear();
		inspLists.clear();
	}

	@Override
	public InspItem findBySymbol(String symbol) {
		for (InspList list : inspLists) {
			final InspItem item = list.findBySymbol(symbol);
			if (item != null)
				return item;
		}
		return null;
	}

	@Override
	public String[] getComment() {
		return comment == null ? null : comment.clone();
	}

	/**
	 * Stores the user comment.
	 * @param lines comment lines, an empty array or <code>null</code> for no comment
	 */
	public void setComment(String[] lines) {
		comment = (lines == null || lines.length == 0) ? null : lines.clone();
		stateChanged();
	}

	@Override
	public String getOptionsEntryString(String key) {
		return options.get(key);
	}

	@Override
	public boolean isComponentDeleted() {
		return deleted;
	}

	void setComponentDeleted() {
		deleted = true;
		fireBeanChanged(IPEBeanEventsListener.CHANGE_DELETED);
	}

	/**
	 * @return <code>true</code> when the component is not deleted and its model is not being changed by
	 * another thread
	 */
	@Override
	public boolean isReadyToEdit() {
		return !deleted && !(updateLock.isLocked() && !updateLock.isHeldByCurrentThread());
	}

	@Override
	public boolean isUnsupported() {
		return unsupported;
	}

	void setUnsupported(boolean unsupported) {
		this.unsupported = unsupported;
	}

	@Override
	public boolean isLightErrorSupport() {
		return lightErrorSupport;
	}

	void setLightErrorSupport(boolean lightErrorSupport) {
		this.lightErrorSupport = lightErrorSupport;
	}

	@Override
	public boolean isLightErrorsIgnored() {
		return lightErrorsIgnored;
	}

	void setLightErrorsIgnoredInternal(boolean ignored) {
		lightErrorsIgnored = ignored;
	}

	/**
	 * Switches the light errors override of the component.
	 * @param ignored <code>true</code> to ignore light errors
	 */
	public void setLightErrorsIgnored(boolean ignored) {
		if (lightErrorsIgnored == ignored)
			return;
		lightErrorsIgnored = ignored;
		stateChanged();
	}

	@Override
	public void setData(String key, Object value) {
		if (value == null)
			data.remove(key);
		else
			data.put(key, value);
	}

	/**
	 * @param key data key
	 * @return the custom data stored by {@link #setData(String, Object)} or <code>null</code>
	 */
	public Object getData(String key) {
		return data.get(key);
	}

	@Override
	public void waitForUpdated(boolean processEvents, int timeoutMs) {
		if (updateLock.isHeldByCurrentThread())
			return;
		final long end = System.currentTimeMillis() + timeoutMs;
		final Display display = processEvents ? Display.getCurrent() : null;
		try {
			if (display == null) {
				if (updateLock.tryLock(timeoutMs, TimeUnit.MILLISECONDS))
					updateLock.unlock();
				return;
			}
			// On the display thread the events are processed while waiting, so an update that needs the
			// display can finish.
			while (System.currentTimeMillis() < end) {
				if (updateLock.tryLock(10, TimeUnit.MILLISECONDS)) {
					updateLock.unlock();
					return;
				}
				while (display.readAndDispatch()) {
					// process all pending events
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return <code>true</code> when the component is enabled in the project
	 */
	public boolean isComponentEnabled() {
		return enabled;
	}

	/**
	 * Enables or disables the component.
	 * @param enabled new state
	 */
	public void setComponentEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;
		stateChanged();
	}

	void setEnabledInternal(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the reason why the component UI is hidden, <code>null</code> when it may be shown. A component
	 * whose <code>LicensedUI</code> option is "yes" needs a UI licence from the licence server.
	 */
	public String getReasonToHideCompomponentUI() {
		if ("yes".equalsIgnoreCase(getOptionsEntryString(OPTION_LICENSED_UI))) //$NON-NLS-1$
			return LicenseServerClient.getDefault().requestUILicense(getType());
		return null;
	}

	/**
	 * @return the reference of the shared component this component stands for, <code>null</code> when the
	 * component is not shared
	 */
	public Object getSharedComponentReference() {
		return sharedReference;
	}

	void setSharedReference(String sharedReference) {
		this.sharedReference = sharedReference;
	}

	void setCommentInternal(String[] comment) {
		this.comment = comment;
	}

	/**
	 * Deletes an entry of a list property.
	 * @param listSymbol symbol of the list item
	 * @param index index of the entry
	 * @return 0 when done, non-zero when refused (no such list, bad index, minimum count)
	 */
	public int removeItemFromList(String listSymbol, int index) {
		final InspItem item = findBySymbol(listSymbol);
		if (!(item instanceof ListItem))
			return -1;
		updateLock.lock();
		try {
			return ((ListItem)item).removeEntry(index);
		} finally {
			updateLock.unlock();
		}
	}

	/**
	 * Moves an entry of a list property.
	 * @param listSymbol symbol of the list item
	 * @param fromIndex index of the entry
	 * @param toIndex its new index
	 */
	public void moveItemInList(String listSymbol, int fromIndex, int toIndex) {
		final InspItem item = findBySymbol(listSymbol);
		if (!(item instanceof ListItem))
			return;
		updateLock.lock();
		try {
			((ListItem)item).moveEntry(fromIndex, toIndex);
		} finally {
			updateLock.unlock();
		}
	}

	/**
	 * Answers the {@link IInspectorListProvider} (one descriptor per item list). The platform's adapter
	 * manager reaches this through <code>CompAdapterFactory</code>.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IInspectorListProvider.class)
			return adapter.cast(new IInspectorListProvider() {
				@Override
				public IInspectorDescriptor[] getListDescriptors() {
					final List<IInspectorDescriptor> result = new ArrayList<IInspectorDescriptor>();
					for (final InspList list : inspLists)
						result.add(new IInspectorDescriptor() {
							@Override
							public String getId() {
								return list.getId();
							}

							@Override
							public String getName() {
								return list.getName();
							}

							@Override
							public Object getInput() {
								return list;
							}
						});
					return result.toArray(new IInspectorDescriptor[result.size()]);
				}
			});
		return null;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
