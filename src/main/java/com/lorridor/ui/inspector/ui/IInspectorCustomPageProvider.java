package com.lorridor.ui.inspector.ui;

import com.lorridor.core.IComponent;
import com.lorridor.utils.NonNull;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Supplies page descriptors for a component from a provider's configuration element.
 */
public interface IInspectorCustomPageProvider {
	/**
	 * Provides descriptors of custom inspector pages for a component.
	 * @param component - component for which the pages are provided
	 * @param configurationElement - the configuration element of the provider
	 * @return a list of page descriptors
	 */
	@NonNull Collection<InspectorCustomPageDescriptor> getCustomPageDescriptors(@NonNull IComponent component, @NonNull IConfigurationElement configurationElement);
}
