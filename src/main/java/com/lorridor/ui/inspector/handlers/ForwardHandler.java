/*
 * Command handler that steps the inspector forward. When the active workbench part is an
 * InspectorView it calls forward() on it, and every other part is left alone.
 */
package com.lorridor.ui.inspector.handlers;

import com.lorridor.ui.inspector.views.InspectorView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ForwardHandler extends AbstractHandler
{

	public ForwardHandler()
	{
	}

	@SuppressWarnings("restriction")
	@Override
	public Object execute ( ExecutionEvent event) throws ExecutionException
	{
        // Throws ExecutionException when the event carries no active part, so the command fails
        // rather than continuing with null.
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
        if (part instanceof InspectorView)
        {
            InspectorView inspView = (InspectorView) part;
            inspView.forward();
        }		
		return null;
	}


}
