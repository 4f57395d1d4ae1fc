package com.lorridor.core.PEinterface;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.repositories.IComponentReference;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A PE project: the components, the CPU and the configurations of one Eclipse project, loaded from its
 * PE project file.
 */
public interface IPEProject {

	/** Project mode: normal project. */
	int MODE_NORMAL = 1;
	/** Project mode: the active CPU is always the shown component. */
	int MODE_CPU_ONLY = 2;

	/**
	 * @return the CPU of the active configuration or <code>null</code>
	 */
	CPU getActiveCpu();

	/**
	 * @return the components of the project (the live list, not to be changed by callers)
	 */
	ArrayList<Bean> getBeans();

	/**
	 * Adds a new component made from a repository reference, as an undoable operation.
	 * @param reference component in a repository
	 * @param extra name of the new component, <code>null</code> for a generated one
	 * @return the new component, <code>null</code> on failure
	 */
	Bean addBeanAction(IComponentReference reference, Object extra);

	/**
	 * Adds a new configuration, as an undoable operation.
	 */
	void addConfigurationAction();

	/**
	 * Writes the PE project file.
	 * @param monitor progress monitor, may be <code>null</code>
	 */
	void doSave(IProgressMonitor monitor);

	/**
	 * @return <code>true</code> after any change until the project is saved
	 */
	boolean isDirty();

	/**
	 * @return an <code>ISaveablePart2</code> answer for closing
	 */
	int promptToSaveOnClose();

	/**
	 * @param id the id {@link Comp#getCompID()} returns
	 * @return the component (bean, CPU or configuration) with that id or <code>null</code>
	 */
	Comp getComp(long id);

	/**
	 * @param key data key
	 * @return project-scoped custom data (not saved) or <code>null</code>
	 */
	Object getData(String key);

	/**
	 * Stores project-scoped custom data (not saved).
	 * @param key data key
	 * @param value value, <code>null</code> removes the entry
	 */
	void setData(String key, Object value);

	/**
	 * @return the project mode, {@link #MODE_NORMAL} or {@link #MODE_CPU_ONLY}
	 */
	int getPEmode();

	/**
	 * @return <code>true</code> when PE is disabled for the project: everything is read-only
	 */
	boolean isCodeGenerationFrozen();

	/**
	 * Registers a listener of project events.
	 * @param listener the listener
	 */
	void addListener(PEProjectEventsAdapter listener);

	/**
	 * Unregisters a listener of project events.
	 * @param listener the listener
	 */
	void removeListener(PEProjectEventsAdapter listener);

	/**
	 * @return the PE project file in the workspace, <code>null</code> for a project loaded outside a workspace
	 */
	IFile getProjectFile();

	/**
	 * Starts an undoable operation: the project state is recorded now and the changes made until the
	 * next operation (or save) are undone together.
	 * @param undoLabel label of the operation
	 */
	void doPEoperation(String undoLabel);

	/**
	 * Sets the build tools of the project from the active configuration.
	 */
	void setBuildToolsByConfiguration();

	/**
	 * @param name configuration name
	 * @return the configuration with that name or <code>null</code>
	 */
	Configuration getConfiguration(String name);

	/**
	 * @return all configurations of the project
	 */
	Configuration[] getConfigurations();
}
