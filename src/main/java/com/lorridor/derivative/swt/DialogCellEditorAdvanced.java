package com.lorridor.derivative.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor with a text and several buttons at its right (a JFace {@code DialogCellEditor} with more buttons
 * and an editable text). The value is the text (a String). Pressing a button calls
 * {@link #openDialogBox(Control, Button)} with that button; a non-null result becomes the value and is applied.
 * Enter in the text applies the value, Esc cancels the editing, and the focus leaving the editor applies it.
 */
public abstract class DialogCellEditorAdvanced extends CellEditor {

	/** The editor control: text and buttons. */
	private Composite editor;
	private Text text;
	private Button[] buttons;
	/** True while {@link #doSetValue(Object)} writes the text (no "value changed" for it). */
	private boolean settingValue;

	/**
	 * Creates the editor in the parent.
	 * @param parent the parent control
	 */
	public DialogCellEditorAdvanced(Composite parent) {
		super(parent);
	}

	/**
	 * Creates the buttons shown right of the text.
	 * @param parent the composite to create them in
	 * @return the buttons, left to right
	 */
	protected abstract Button[] createButtons(Composite parent);

	/**
	 * Called when a button is pressed.
	 * @param cellEditorWindow the editor control
	 * @param button the button pressed
	 * @return the new value, or {@code null} to keep the value
	 */
	protected abstract Object openDialogBox(Control cellEditorWindow, Button button);

	@Override
	protected Control createControl(Composite parent) {
		editor = new Composite(parent, getStyle());
		editor.setFont(parent.getFont());
		editor.setBackground(parent.getBackground());
		editor.setLayout(new EditorLayout());

		text = new Text(editor, SWT.SINGLE);
		text.setFont(parent.getFont());
		text.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				fireApplyEditorValue();
				deactivate();
			}
		});
		text.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
					fireCancelEditor();
					deactivate();
				}
			}
		});
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (isActivated() && !settingValue) {
					markDirty();
					valueChanged(true, true);
				}
			}
		});

		Listener focusOut = new Listener() {
			@Override
			public void handleEvent(Event event) {
				checkFocusLeft();
			}
		};
		text.addListener(SWT.FocusOut, focusOut);

		buttons = createButtons(editor);
		for (final Button button : buttons) {
			button.setFont(parent.getFont());
			button.addListener(SWT.FocusOut, focusOut);
			button.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					buttonPressed(button);
				}
			});
		}
		return editor;
	}

	/** Asks the subclass for the new value of the pressed button and applies it. */
	private void buttonPressed(Button button) {
		Object newValue = openDialogBox(editor, button);
		if (newValue != null && !editor.isDisposed()) {
			if (isCorrect(newValue)) {
				markDirty();
				doSetValue(newValue);
			}
			fireApplyEditorValue();
		}
	}

	/**
	 * Once the focus has settled, applies the value when the focus is no longer in the editor (text or buttons).
	 */
	private void checkFocusLeft() {
		final Display display = editor.getDisplay();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (editor.isDisposed() || !isActivated()) {
					return;
				}
				Control focus = display.getFocusControl();
				while (focus != null) {
					if (focus == editor) {
						return;
					}
					focus = focus.getParent();
				}
				focusLost();
			}
		});
	}

	@Override
	protected Object doGetValue() {
		return text.getText();
	}

	@Override
	protected void doSetValue(Object value) {
		settingValue = true;
		try {
			text.setText(value != null ? value.toString() : ""); //$NON-NLS-1$
		} finally {
			settingValue = false;
		}
	}

	@Override
	protected void doSetFocus() {
		text.setFocus();
		text.selectAll();
	}

	@Override
	public LayoutData getLayoutData() {
		LayoutData data = super.getLayoutData();
		if (editor != null && !editor.isDisposed()) {
			data.minimumWidth = editor.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		}
		return data;
	}

	/**
	 * Lays the buttons out at the right, each at its preferred width and the full height; the text fills the rest.
	 */
	private class EditorLayout extends Layout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
			Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			for (Button button : buttons) {
				Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				size.x += buttonSize.x;
				size.y = Math.max(size.y, buttonSize.y);
			}
			return size;
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			int x = area.x + area.width;
			for (int i = buttons.length - 1; i >= 0; i--) {
				int width = Math.min(buttons[i].computeSize(SWT.DEFAULT, area.height, flushCache).x, x - area.x);
				x -= width;
				buttons[i].setBounds(x, area.y, width, area.height);
			}
			text.setBounds(area.x, area.y, x - area.x, area.height);
		}
	}
}
