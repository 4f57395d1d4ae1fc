/*
 * Read-only combo cell editor that opens its list on mouse activation and shows up to twelve rows.
 * A selection made while the list is closed, such as by keyboard or wheel, is committed at once by
 * calling focusLost. Wheel scrolling also sets a protected flag for subclasses.
 */
package com.lorridor.ui.inspector.views.editors;

import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Combo Viewer Cell Editor which applies the value when an item is selected while the drop-down list is closed.
 * 
 *
 */
public class ComboBoxViewerCellEditorAdvanced extends ComboBoxViewerCellEditor {
	
	protected boolean scrolledEvent = false;
	
	public ComboBoxViewerCellEditorAdvanced(Composite parent) {
		super(parent, SWT.READ_ONLY);
		setActivationStyle(DROP_DOWN_ON_MOUSE_ACTIVATION);
	}

	private static final int VISIBLE_COUNT = 12;
	
	@Override
	protected Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		CCombo combo = getViewer().getCCombo();
		combo.setVisibleItemCount(VISIBLE_COUNT);
		combo.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseScrolled(MouseEvent e) {
				scrolledEvent = true;
			}
		});
		getViewer().getCCombo().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selections made with the list open are left to the base editor; only closed-list
				// selections commit here.
				if (!getViewer().getCCombo().getListVisible()) {
					focusLost();
				}
			}
		});
		return control;
	}	
}
