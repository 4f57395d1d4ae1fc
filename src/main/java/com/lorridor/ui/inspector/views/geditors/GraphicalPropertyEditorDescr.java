/*
 * Immutable description of a contributed property editor: its id, the delegate that draws it,
 * whether it is hosted in a dialog (true for modal editors) and whether it is marked required.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditor;

public class GraphicalPropertyEditorDescr {
	public final IInspectorGraphicalPropertyEditor delegate;
	public final boolean hostInDialog;
	public final String id;
	public final boolean required;
	
	public GraphicalPropertyEditorDescr(String id, IInspectorGraphicalPropertyEditor delegate, boolean hostInDialog, boolean required) {
		this.id = id;
		this.delegate = delegate;
		this.hostInDialog = hostInDialog;
		this.required = required;
	}
}
