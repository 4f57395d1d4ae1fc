/*
 * A proposal text editor for numeric properties. Next to the text sits a 16x16 canvas that paints
 * the property's current format-mode image. A left click on the canvas first writes any typed text
 * that differs from the property value, then advances the property to its next format mode and
 * reloads the text in the new format. The property supplies the proposals, the image and the
 * values, so it has to be set before the control is built.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.core.IComponent;
import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class NumberCellEditor extends TextCellEditorProposal 
{
	protected Composite editPanel;
	private Composite formatButton;	
	private IPropertyView property;
	
	public NumberCellEditor(Composite parent, IPropertyView property)
	{
		super(parent, property.getAllPossibleValues());
		this.property = property;
	}

	@Override
	protected Control createControl(Composite parent)
	{
		// Two-column grid with no margins: the text stretches to fill the space, and the canvas
		// keeps a fixed size in the second column.
		editPanel = new Composite(parent, SWT.NONE);
		editPanel.setBackground(parent.getBackground());
		GridLayout layout = new GridLayout(2, false); // false is the default
		layout.marginLeft = 0;
		layout.marginTop= 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		editPanel.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, 0, true, true);

		// The parent builds the text widget into the panel, so it has to exist before its layout
		// data is set. Returning the panel makes the whole panel the editor's control.
		super.createControl(editPanel);
		text.setLayoutData(gridData);	

		formatButton = new Canvas(editPanel, SWT.NONE);
		formatButton.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				Image img = property.getFormatModeImage();
				if (img != null) {
					// Puts the image against the right edge of the painted area, one pixel in. A
					// 20-pixel-wide area draws it at x 3.
					e.gc.drawImage(img, e.width-16-1, 0);
				}
			}
		});
		formatButton.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
				// Only the first mouse button switches the format; other buttons do nothing.
				if (e.button == 1) {
					// switch the format of the number on left click
					if (!property.isNextFormatModeEnabled()) {
						return;
					}
					BusyIndicator.showWhile(Display.getCurrent(), new Runnable(){
						@Override
						public void run() {
							Object owner = property.getOwner();
							// Text typed but not yet stored is written first. The owner is waited
							// for, and the value is compared again, so a value that has just been
							// updated is not written twice.
							if (!text.getText().equals(property.getValue())) {
								waitForUpdated(owner);
								if (!text.getText().equals(property.getValue()))
									property.setValue(text.getText());
							}
							// Waits for the owner again so the mode change acts on the settled
							// value. The text is then refilled in the new format and written back.
							waitForUpdated(owner);
							property.nextFormatMode();
							text.setText((String)property.getValue());
							property.setValue(text.getText());
						}
					});
					// Repaints the canvas so it shows the image for the new mode.
					formatButton.redraw();
				}
			}
			// Waits only when the owner is a component, allowing up to 5000 for the update; any
			// other owner returns at once.
			private void waitForUpdated(Object propertyOwner) {
				if (propertyOwner instanceof IComponent) {
					IComponent comp = (IComponent)propertyOwner;
					if (property.isTemporaryValueValid()) {
						System.out.println("temporary");
					}
					comp.waitForUpdated(false, 5000);
				}
			}
		});
    			
		gridData = new GridData(0, 0, false, false);
		gridData.widthHint = 16;
		gridData.heightHint = 16;
		formatButton.setLayoutData(gridData);


		return editPanel;
	}
}
