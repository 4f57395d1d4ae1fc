/*
 * Lists the item lists of a Comp input, one row per list, shown as "name (n)" where n is its
 * number of top-level items. Selecting a row hands the matching InspList to the inspector through
 * setInputToCurrentView. Row indexes line up with list indexes because componentUpdated adds the
 * rows in getInspLists order. Nothing happens on selection until setInspectorView has supplied the
 * inspector.
 */
package com.lorridor.example.contributor;

import com.lorridor.core.Comp;
import com.lorridor.core.IComponent;
import com.lorridor.core.InspList;
import com.lorridor.ui.inspector.IComponentInspector;
import com.lorridor.ui.inspector.ui.IInspectorStructureView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

/**
 * Example structure view: lists the item lists of the component; selecting one shows it in the
 * inspector's property tree.
 */
public class ExampleStructureView implements IInspectorStructureView {

	private IComponentInspector fInspector;
	private List fList;
	private Comp fInput;

	@Override
	public String getName() {
		return "Example structure"; //$NON-NLS-1$
	}

	@Override
	public void setInspectorView(IComponentInspector inspector) {
		fInspector = inspector;
	}

	@Override
	public Control createControl(Composite parent) {
		fList = new List(parent, SWT.SINGLE | SWT.V_SCROLL);
		fList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = fList.getSelectionIndex();
				// getSelectionIndex gives -1 when nothing is selected. The size check keeps get
				// within bounds if the lists changed after the rows were filled.
				if (fInput != null && fInspector != null && index >= 0 && index < fInput.getInspLists().size())
					fInspector.setInputToCurrentView(fInput.getInspLists().get(index));
			}
		});
		return fList;
	}

	@Override
	public boolean showFor(IComponent component) {
		return true;
	}

	@Override
	public void setInput(IComponent input) {
		// An input that is not a Comp leaves the view empty.
		fInput = input instanceof Comp ? (Comp) input : null;
		componentUpdated();
	}

	@Override
	public void dispose() {
		// Only the input reference is dropped here. The widget is not disposed by this method.
		fInput = null;
	}

	@Override
	public void componentUpdated() {
		if (fList == null || fList.isDisposed())
			return;
		// The rows are rebuilt from scratch on every update, so the selection is lost.
		fList.removeAll();
		if (fInput == null)
			return;
		// For example, a list named "Properties" with three top-level items shows as "Properties
		// (3)".
		for (InspList list : fInput.getInspLists())
			fList.add(list.getName() + " (" + list.getChildren().length + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
