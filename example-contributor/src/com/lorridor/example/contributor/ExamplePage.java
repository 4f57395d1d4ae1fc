/*
 * A custom inspector tab named "Example", offered for every component. It shows one wrapping label
 * that setInput fills with the component's text form. No property can be focused on this tab.
 */
package com.lorridor.example.contributor;

import com.lorridor.core.IComponent;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.ui.AbstractInspectorCustomPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Example custom page: a tab that names the component it is shown for.
 */
public class ExamplePage extends AbstractInspectorCustomPage {

	private Label fText;

	@Override
	public String getName() {
		return "Example"; //$NON-NLS-1$
	}

	@Override
	public Control createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout());
		fText = new Label(panel, SWT.WRAP);
		return panel;
	}

	@Override
	public boolean showFor(IComponent component) {
		return true;
	}

	@Override
	public void setInput(IComponent input) {
		// setInput can arrive before createControl or after disposal, and is then ignored.
		if (fText == null || fText.isDisposed())
			return;
		fText.setText("Page contributed by com.lorridor.example.contributor for component " + input); //$NON-NLS-1$
		// The parent is laid out again so the label takes the size of its new, possibly wrapped
		// text.
		fText.getParent().layout(true);
	}

	@Override
	public boolean canFocusProperty(InspItem property) {
		return false;
	}

	@Override
	public void setFocus() {
		// a label takes no focus
	}
}
