package com.lorridor.core.service.api;

/**
 * AutoTest service of a component, an adapter of a <code>Bean</code>.
 */
public interface IPExComponentTestAPI {

	/**
	 * @return <code>false</code> when the component has a non-default AutoTest configuration
	 */
	boolean isAutoTestConfigDefault();
}
