/*
 * Places a text field and a button side by side inside one composite. The button keeps its
 * preferred width at the right edge, the text field takes the rest of the width, and both span the
 * full height of the client area.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.utils.NonNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

class DialogCellLayout extends Layout 
{
	@NonNull
	private Text _editControl;
	@NonNull
	private Button _button;
	
	public DialogCellLayout(@NonNull Text editControl, @NonNull Button button) 
	{
		_editControl = editControl;
		_button = button;
	}
	
	public void layout(Composite composite, boolean force) 
	{
		Rectangle bounds = composite.getClientArea();
		Point size = _button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
		// The text field gets whatever width the button leaves over. For example, a 200x20 client
		// area and a button 24 pixels wide put the text at x 0, width 176, and the button at x
		// 176, width 24.
		_editControl.setBounds(0, 0, bounds.width - size.x, bounds.height);
		_button.setBounds(bounds.width - size.x, 0, size.x, bounds.height);
	}
	
	public Point computeSize(Composite composite, int wHint, int hHint,
													boolean force) 
	{
		// When both hints are given they are returned as they are. Otherwise the width is only the
		// button's preferred width, and the height is the taller of the two controls.
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
			return new Point(wHint, hHint);
		Point textSize = _editControl.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
		Point buttonSize = _button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
		return new Point(buttonSize.x, Math.max(textSize.y, buttonSize.y));
	}
}
