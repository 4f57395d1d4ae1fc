package com.lorridor.example.contributor;

import com.lorridor.core.Comp;
import com.lorridor.core.IComponent;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.ui.AbstractInspectorCustomPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Example custom page: a tab that names the component it is shown for and counts its item lists.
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
		return component instanceof Comp;
	}

	@Override
	public void setInput(IComponent input) {
		if (fText == null || fText.isDisposed() || !(input instanceof Comp))
			return;
		Comp comp = (Comp) input;
		fText.setText("Page contributed by com.lorridor.example.contributor\n\nComponent " //$NON-NLS-1$
				+ comp.getName() + " of type " + comp.getType() + " has " //$NON-NLS-1$ //$NON-NLS-2$
				+ comp.getInspLists().size() + " item list(s)."); //$NON-NLS-1$
		fText.getParent().layout(true);
	}

	@Override
	public boolean canFocusProperty(InspItem property) {
		return false;
	}

	@Override
	public void setFocus() {
		if (fText != null && !fText.isDisposed())
			fText.setFocus();
	}
}
