package com.lorridor.ui.inspector;

import com.lorridor.ui.inspector.properties.PropertyTransformer;

/**
 * This is a factory for transformers.
 */
public class PropertyTransformers
{
	/**
	 * Returns the property transformer instance for the given source of
	 * properties, e.g. PE core tree, build properties, etc.
	 */
	public static IPropertyTransformer getPropertyTransformer(Object inputObject)
	{
		// The input object is ignored, so every caller gets the same transformer.
		return PropertyTransformer.getInstance();
	}
		
}
