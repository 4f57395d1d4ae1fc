package com.lorridor.core.adapters;

import com.lorridor.core.Comp;
import com.lorridor.core.service.api.IPExComponentTestAPI;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Lets the platform's adapter manager answer the adapters a component gives itself (the inspector asks
 * the adapter manager, which does not ask the adapted object).
 */
public class CompAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof Comp)
			return ((Comp)adaptableObject).getAdapter(adapterType);
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IInspectorListProvider.class, IPExComponentTestAPI.class };
	}
}
