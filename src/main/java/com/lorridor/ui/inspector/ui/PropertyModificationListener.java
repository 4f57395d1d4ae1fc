/*
 * Keeps one inspector row in step with its property. It registers itself as the property's
 * modification listener, and each modification refreshes the row through IRefreshable. After
 * scheduleFinalRefresh, the job or the next modification does a last refresh and unregisters.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.WorkbenchJob;

public class PropertyModificationListener extends WorkbenchJob implements IPropertyView.IModifyListener {
		
	private IPropertyView fProperty;
	private IRefreshable fRefreshable;
	/**
	 * Set only by scheduleFinalRefresh and never cleared.
	 */
	private boolean fLastOne;
	
	
	public PropertyModificationListener(IRefreshable refreshable, IPropertyView property) {
		super("inspector viewer refresh"); // non-NLS-1
		fRefreshable = refreshable;
		fProperty = property;
		fProperty.addModificationListener(this);
	}
	
	/**
	 * Once the final refresh is scheduled, a modification cancels the pending job and runs the
	 * final refresh right away on the calling thread.
	 */
	public void propertyModified() {
		if (fLastOne) {
			cancel();
			runInUIThread(null);
		} else {
			fRefreshable.refresh(fProperty);
		}
	}
	
	public IStatus runInUIThread(IProgressMonitor monitor) {
		fRefreshable.refresh(fProperty);
		fProperty.removeModificationListener(this);
		return Status.OK_STATUS;
	}
	
	public final void scheduleFinalRefresh(long delay) {
		fLastOne = true;
		schedule(delay);
	}
	
	public interface IRefreshable {
		void refresh(Object property);
	}
	
}
