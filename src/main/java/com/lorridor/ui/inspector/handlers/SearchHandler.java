/*
 * Command handler that opens the search dialog of the active part when that part implements
 * IInspectorPluginViewer; other parts are ignored, and the handler always returns null.
 */
package com.lorridor.ui.inspector.handlers;

import com.lorridor.ui.inspector.IInspectorPluginViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class SearchHandler extends AbstractHandler implements IHandler
{

	public Object execute ( ExecutionEvent event) throws ExecutionException
	{
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
        // Tests for the interface rather than InspectorView, so any inspector viewer part can
        // serve this command.
        if (part instanceof IInspectorPluginViewer)
        {
            IInspectorPluginViewer inspView = (IInspectorPluginViewer) part;
            inspView.openSearchDialog();
        }		
		return null;
	}
}
