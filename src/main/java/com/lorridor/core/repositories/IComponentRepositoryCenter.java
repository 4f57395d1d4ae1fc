package com.lorridor.core.repositories;

/**
 * Access to the component repositories.
 */
public interface IComponentRepositoryCenter {

	/**
	 * Finds a component that is not a processor in a repository.
	 * @param vendor vendor of the component, "" for any
	 * @param repository id of the repository (as <code>CPU.getComponentRepository()</code> gives it),
	 *            <code>null</code> when the CPU names none
	 * @param componentType component type id, e.g. "PinSettings"
	 * @param version version of the component, "" for any
	 * @return the reference or <code>null</code> when the repository has no such component
	 */
	IComponentReference findNonProcessorComponentRef(String vendor, Object repository, String componentType, String version);
}
