/*
 * Answers Eclipse expression property tests about an inspector viewer. It checks whether the
 * viewer has a component owner, whether the visible custom page supports focusing a property, and
 * whether backward or forward navigation is enabled. A receiver that is not an
 * IInspectorPluginViewer, an unknown property, or a failed type check yields false.
 */
package com.lorridor.ui.inspector.expressions;

import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.ui.IInspectorCustomPage2;
import com.lorridor.ui.inspector.views.InspectorView;
import com.lorridor.utils.NonNull;

import org.eclipse.core.expressions.PropertyTester;

public class ViewPropertyTester extends PropertyTester {

	@NonNull
	private final static String PROPERTY_SUPPORTSEARCH = "supportsearch"; //$NON-NLS-1$
	
	@NonNull
	private final static String PROPERTY_COMPONENT = "component"; //$NON-NLS-1$

	@NonNull
	private final static String PROPERTY_PREVIOUS = "previous"; //$NON-NLS-1$

	@NonNull
	private final static String PROPERTY_NEXT = "next"; //$NON-NLS-1$

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if(receiver instanceof IInspectorPluginViewer)
		{
			IInspectorPluginViewer viewer = (IInspectorPluginViewer) receiver;
			if(PROPERTY_COMPONENT.equals(property))
			{
				// True only when the inspector currently has an owner.
				if(viewer.getInspector().getInspectorsOwner() != null)
					return true;
				else
					return false;
			}
			else if(PROPERTY_SUPPORTSEARCH.equals(property))
			{
				if(viewer.getInspector ().getVisibleCustomPage () instanceof IInspectorCustomPage2)
				{
					IInspectorCustomPage2 customPageSearch = (IInspectorCustomPage2) viewer.getInspector ().getVisibleCustomPage ();
					// A page that is not an IInspectorCustomPage2 falls through to false.
					return customPageSearch.supportsFocusingProperty ();
				}
			}
			else if(PROPERTY_PREVIOUS.equals(property))
			{
				// The previous and next tests apply only to InspectorView; other viewers get
				// false.
				if(receiver instanceof InspectorView)
				{
					InspectorView inspectorView = (InspectorView) receiver;
					return inspectorView.backwardEnabled ();
				}
			}
			else if(PROPERTY_NEXT.equals(property))
			{
				if(receiver instanceof InspectorView)
				{
					InspectorView inspectorView = (InspectorView) receiver;
					return inspectorView.forwardEnabled ();
				}
			}
		}
		
		return false;
	}

}
