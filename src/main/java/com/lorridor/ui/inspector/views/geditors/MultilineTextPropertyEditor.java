/*
 * Edits a property's extra value at index 0, a string array, as the lines of a multi-line text
 * field. The array is joined with the platform line separator for display and split on it again
 * when read back, and the dirty flag compares the two arrays element by element. Unlike the other
 * editors, it keeps its own property reference and stores values on a new thread.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorPropertyApplyRestore;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.text.UtilsText;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class MultilineTextPropertyEditor implements IInspectorGraphicalPropertyEditor, IInspectorPropertyApplyRestore {

	@NonNull
	private final static String[] EMPTY_STR_ARRAY = new String[0];

	private Text fText;
	private IPropertyView fProperty;
	private Composite fComp;
	private IInspectorPropertyDirtyListener fDirtyListener;
	private String[] fBaseValue = EMPTY_STR_ARRAY;


	@Override
	public Control createControl(Composite parent) {
		fComp = new Composite(parent, SWT.NONE);
		fComp.setLayout(new FillLayout());

		return fComp;
	}

	@Override
	public void setInput(IPropertyView property) {
		fProperty = property;
		
		for (Control child:fComp.getChildren()) {
			child.dispose();
		}

		// The type of the baseValue is checked at run time.
		Object extraVal = property.getExtraValue(0);
		// Any other value type trips the assertion. With assertions off, the editor returns and
		// leaves the composite empty.
		if (extraVal!=null && !(extraVal instanceof String[])) {
			assert false:"unexpected value type for this editor. Should be string; is :"+extraVal.getClass().toString(); //$NON-NLS-1$
			return;
		}

		// No value is no lines.
		fBaseValue = extraVal == null ? EMPTY_STR_ARRAY : (String[])extraVal;

		if (fText!=null)
			fText.dispose();

		int flags = SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;

		if (property.isReadOnly()) {
			flags |= SWT.READ_ONLY;
		}

		fText = new Text(fComp, flags);

		fText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateDirty();
			}
		});

		// The text is set after the modify listener is attached, so the dirty listener learns at
		// once whether the loaded lines come back unchanged from the text.
		fText.setText(flattenStrings(fBaseValue));
	}



	protected void updateDirty() {
		fDirtyListener.markDirty(!Arrays.equals(widgetToValue(),fBaseValue));
	}


	@Override
	public void apply() {
		applyValue(widgetToValue());
	}

	@Override
	public void restore() {
		refresh();
	}

	@Override
	public void init(IInspectorPropertyDirtyListener listener) {
		fDirtyListener = listener;
	}

	/**
	 * Joined text ends with a separator, and String.split drops trailing empty strings. With a
	 * line-feed separator, the text a, newline, b, newline reads back as [a, b], the same array it
	 * came from.
	 */
	private String[] widgetToValue() {

		String text = fText.getText();

		// text could be  "" after splitting up;
		// we don't want this kind of result.
		if ("".equals(text)) //$NON-NLS-1$
			return new String[0];

		return text.split(UtilsText.platformEOL);
	}

	private String flattenStrings(String[] strings) {
		StringBuilder lines = new StringBuilder();
		for (String line : strings) {
			lines.append(line).append(UtilsText.platformEOL);
		}

		return lines.toString();
	}

	/**
	 * Runs setExtraValue on a new thread, so apply returns before the property is updated, and the
	 * text is not reloaded here.
	 */
	private void applyValue(final Object newValue) {
		new Thread() {
			@Override
			public void run() {
				fProperty.setExtraValue(newValue);
			}
		}.start();
	}

	@Override
	public void refresh() {
		if (!fText.isDisposed()) {
			if (fProperty!=null) {
				// A missing value reloads as no lines, as in setInput.
				fBaseValue = (String[]) fProperty.getExtraValue(0);
				if (fBaseValue == null)
					fBaseValue = EMPTY_STR_ARRAY;
				fText.setText(flattenStrings(fBaseValue));
				updateDirty();
			}
		}
	}

	/**
	 * There is nothing of its own to release, because the text field is a child of the composite
	 * returned by createControl.
	 */
	@Override
	public void dispose() {
	}

}
