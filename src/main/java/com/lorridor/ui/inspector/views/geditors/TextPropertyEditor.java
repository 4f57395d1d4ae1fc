/*
 * Edits a string property through one bordered Text field inside a vertically stacked composite.
 * createControl must run before setInput, because setInput clears that composite and rebuilds the
 * field for each new property. init must supply the dirty listener before any text is set, since
 * every modification compares the field with fBaseValue and reports whether they differ. apply
 * pushes the field's text out, while restore and refresh reload the base value from the property
 * and resync the field. Subclasses can append controls below the field through addExtraControls.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorPropertyApplyRestore;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextPropertyEditor extends AbstractGraphicalPropertyEditor
	implements IInspectorPropertyApplyRestore {
	protected Text fText;
	private Composite fComp;
	private IInspectorPropertyDirtyListener fDirtyListener;

	/**
	 * Value the field is compared against to decide dirtiness; it is reset on every setInput and
	 * refresh.
	 */
	private String fBaseValue;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor#
	 * createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createControl(final Composite parent) {
		super.createControl(parent);
		fComp = new Composite(parent, SWT.NONE);
		fComp.setLayout(new RowLayout(SWT.VERTICAL));
		return fComp;
	}

	protected Control getControl() {
		return fComp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor#
	 * setInput(com.lorridor.ui.inspector.IPropertyView)
	 */
	@Override
	public void setInput(final IPropertyView property) {
		super.setInput(property);
		// Removes the previous input's controls, including any added by addExtraControls, so that
		// switching properties does not stack widgets.
		for (final Control child : fComp.getChildren()) {
			child.dispose();
		}

		final Object value = property.getValue();
		// A non-string value leaves the composite empty; the assert only fires when assertions are
		// enabled.
		if (!(value instanceof String)) {
			assert false : "unexpected value type for this editor. Should be string; is :"
					+ (value == null ? null : value.getClass());
			return;
		}
		if (fText != null)
			fText.dispose();
		int flags = SWT.BORDER;
		if (property.isReadOnly()) {
			flags |= SWT.READ_ONLY;
		}
		// The base value must be set before setText below, because setText fires the modify
		// listener, which compares against it.
		fBaseValue = getProperty().getValue().toString();
		fText = new Text(fComp, flags);
		// Fixed width of 200 pixels with the default height.
		fText.setLayoutData(new RowData(200, SWT.DEFAULT));
		fText.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent e) {
				fDirtyListener.markDirty(!fBaseValue.equals(fText.getText()));
			}
		});
		fText.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(final KeyEvent e) {
				// Pressing Enter applies the text at once.
				if (e.keyCode == SWT.CR)
					apply();
			}
		});
		// The modify listener fires here and reports clean, since the text equals fBaseValue.
		fText.setText((String) value);
		addExtraControls(fComp);
	}

	/**
	 * Hook called after the text field exists, so added controls appear below it; empty here.
	 */
	protected void addExtraControls(final Composite parent) {
	}

	public void apply() {
		applyValue(fText.getText());

	}

	public void restore() {
		refresh();

	}

	public void init(final IInspectorPropertyDirtyListener dirtyListener) {
		fDirtyListener = dirtyListener;

	}

	protected void updateDirty() {
		fDirtyListener.markDirty(!fText.getText().equals(fBaseValue));
	}

	public void refresh() {
		if (!fText.isDisposed()) {
			final IPropertyView property = getProperty();
			if (property != null) {
				// A null property value becomes "", so fBaseValue is never null after this line.
				fBaseValue = Objects.toString(getProperty().getValue(), ""); //$NON-NLS-1$
				// The field is only rewritten when it differs; in either branch updateDirty then
				// reports clean.
				if (fBaseValue == null
						|| fText.getText().equals(fBaseValue) == false) {
					fText.setText(fBaseValue);
				}
				updateDirty();
			}
		}
	}

	public IInspectorPropertyDirtyListener getfDirtyListener() {
		return fDirtyListener;
	}

	/**
	 * Alternative to init for supplying the listener.
	 */
	public void setfDirtyListener(
			final IInspectorPropertyDirtyListener fDirtyListener) {
		this.fDirtyListener = fDirtyListener;
	}
}
