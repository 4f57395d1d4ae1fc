/*
 * Shows why a component's UI is hidden in a read-only wrapping text, and listens to that component
 * for changes. setInput and beanChanged both read the component's hide reason. When a reason
 * exists, it replaces the text. When there is none and the component is ready to edit, the
 * inspector's custom pages are reloaded through a UI job. createControl must run before setInput,
 * since it creates the text and stores the display used for those jobs. setInspectorView must
 * supply the inspector before a reload is requested.
 */
package com.lorridor.ui.inspector.ui.internal.pages;

import com.lorridor.core.Comp;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.IComponentInspector;
import com.lorridor.ui.inspector.ui.AbstractInspectorCustomPage;
import com.lorridor.ui.progress.UIJobHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Page showing the reason why the component UI is hidden.
 * When the component becomes ready to edit, the custom pages of the inspector are reloaded.
 *
 */
public class InvalidUILicensePage extends AbstractInspectorCustomPage implements ICustomPageNoLicense, IPEBeanEventsListener {
	Text messageText;
	/**
	 * Set once a reason has been written, so later bean events do not queue another text update.
	 */
	boolean messageTextUpdated = false;
	Comp input;
	IComponentInspector inspector;
	private Display fDisplay;
	@Override
	public String getName() {
		return "Problem";
	}
	@Override
	public Control createControl(Composite composite) {
		fDisplay = composite.getDisplay();
		Composite textContainer = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(textContainer);
		messageText = new Text(textContainer, SWT.READ_ONLY | SWT.WRAP);
		messageText.setText("The component is not fully initialized yet.");
		GridDataFactory.swtDefaults().indent(4, 4).applyTo(messageText);
		return textContainer;
	}
	@Override
	public boolean showFor(IComponent comp) {
		return true;
	}
	@Override
	public void setInput(IComponent comp) {
		// Registers as a listener only when a different component arrives, so repeated calls with
		// the same component add no duplicate listener.
		if (input != comp) {
			input = (Comp) comp;
			input.addListener(this);
		}
		String reason = input.getReasonToHideCompomponentUI();
		if (reason != null){
			messageText.setText(reason);
			// Packing the parent resizes the container to fit the new, possibly multi-line, text.
			messageText.getParent().pack(true);
			messageTextUpdated = true;
		} else if (input.isReadyToEdit()){
			resetInspectorView();
		}
	}
	private void resetInspectorView() {
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				inspector.reloadCustomPages();					
			}
		};
		UIJobHelper.runUIJobSystem(run, fDisplay);
	}
	@Override
	public IStatus getStatus() {
		// Reports ERROR while the component still has a reason to hide its UI, and OK otherwise or
		// before any input is set.
		if (input != null && input.getReasonToHideCompomponentUI() != null) {
			return new Status(IStatus.ERROR, "com.freescale.lorridor.ui.inspector", "Problem",null);
		} else {
			return Status.OK_STATUS;
		}
	}
	@Override
	public void dispose() {
		if (input != null)
			input.removeListener(this);
	}
	@Override
	public void beanChanged(final IComponent bean, int event) {
		// Events with code 3 are ignored; any other event rechecks the hide reason.
		if (event == 3) 
			return;
		final String reason = input.getReasonToHideCompomponentUI();
		if (reason == null) {
			if (input.isReadyToEdit()){
				resetInspectorView();
			}
		} else if (!messageTextUpdated) {
			// The flag and the text are both set inside a UI job run on the display saved in
			// createControl.
			UIJobHelper.runUIJobSystem(new Runnable() {
				
				@Override
				public void run() {
					messageTextUpdated = true;
					messageText.setText(reason);
					messageText.getParent().pack(true);					
				}
			}, fDisplay);
		}
	}
	@Override
	public void setInspectorView(IComponentInspector inspector) {
		this.inspector = inspector;
	}

	@Override
	public boolean focusProperty(InspItem property) {
		return false;
	}
	@Override
	public boolean canFocusProperty(InspItem inspItem) {
		return false;
	}
	@Override
	public void setFocus() {
		if (messageText != null)
			messageText.setFocus();
	}
}
