package com.lorridor.ui.inspector.views.editors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.GraphicalPropertyEditorDialog;
import com.lorridor.ui.inspector.ui.IGraphicalAreaActivator;
import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditorModal;
import com.lorridor.ui.inspector.ui.PropertyModificationListener;
import com.lorridor.ui.inspector.views.geditors.GraphicalPropertyEditorDescr;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edits a property through a native file or directory dialog, through a modal graphical editor
 * dialog, or by handing it to the graphical area.
 */
public class GraphicalPropertyCellEditor extends TextCellEditorDlg {

	private final GraphicalPropertyEditorDescr fEditorDescr; 
	private final IPropertyView fProperty;
	private IGraphicalAreaActivator fGraphicalModeActivator;
	private StructuredViewer fViewer;
	
	public GraphicalPropertyCellEditor(Composite parent, 
			GraphicalPropertyEditorDescr editorDescr, IPropertyView property,
			IGraphicalAreaActivator graphicalModeActivator, StructuredViewer viewer) {
		super(parent);
		assert(property != null);
		assert(viewer != null);
		// editorDescr may be null only for properties that use a standard dialog; every other path
		// dereferences it.
		assert(editorDescr != null || StandardDialogs.usesStandardDialog(property));
		// When the editor is not hosted in a dialog, the activator is the only way to edit, so it
		// must be present.
		assert(StandardDialogs.usesStandardDialog(property) || editorDescr.hostInDialog || graphicalModeActivator != null);
		fEditorDescr = editorDescr;
		fProperty = property;
		fGraphicalModeActivator = graphicalModeActivator;
		fViewer = viewer;
	}
	
	/**
	 * If the property editor is a standard file/dir one, will use a standard
	 * file/dir OS native dialog to edit the property. If the property editor
	 * wishes to be opened in a dialog, will open it in a dialog. If the property
	 * is to be edited in the graphical area, will call IGraphicalAreaActivator
	 * and switch to the graphical view area.
	 *
	 */
	@Override
	protected Object openDialogBox(Control parent) {
		if (StandardDialogs.usesStandardDialog(fProperty)) {
			return StandardDialogs.openStandardDialogFor(parent.getShell(), fProperty);
		} else {
			if (fEditorDescr.hostInDialog) {
				PropertyModificationListener.IRefreshable refreshable = new PropertyModificationListener.IRefreshable() {
					@Override
					public void refresh(Object element) {
						fViewer.refresh(element);
					}
				};
				// The listener is created before the dialog opens, so property changes made in the
				// dialog refresh the viewer row.
				PropertyModificationListener pml = new PropertyModificationListener(refreshable, fProperty);
				GraphicalPropertyEditorDialog d = new GraphicalPropertyEditorDialog(parent.getShell(), 
						(IInspectorGraphicalPropertyEditorModal)fEditorDescr.delegate, fProperty);
				d.open();
				// One last refresh of the row is scheduled after the dialog returns.
				pml.scheduleFinalRefresh(1000L);
			} else {
				fGraphicalModeActivator.showPropertyInGraphicalArea(fProperty, fEditorDescr.delegate);
			}
		}
		// The non-standard paths return null rather than a new cell value.
		return null;
	}
	
	/**
	 * Disposes the property description/editor, which possibly holds some GUI-related resources
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The delegate is disposed only when a descriptor exists; standard-dialog properties may
		// have none.
		if (fEditorDescr != null) {
			fEditorDescr.delegate.dispose();
		}
	}
}
