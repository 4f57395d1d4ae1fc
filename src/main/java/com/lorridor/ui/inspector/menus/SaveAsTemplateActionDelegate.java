/*
 * Starts an export wizard for a selected component. The wizard ID depends on whether the
 * component's header marks it as a CPU bean: board-configuration export is used for one, component
 * export for any other. The wizard is initialized with the workbench and a selection holding only
 * the component. It is then shown in a dialog on the active workbench window's shell.
 */
package com.lorridor.ui.inspector.menus;

import com.lorridor.core.BeanHeader;
import com.lorridor.core.Comp;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.menus.SingleSelectionAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class SaveAsTemplateActionDelegate extends SingleSelectionAction  implements IObjectActionDelegate, IActionDelegate {

	private IWorkbenchPart targetPart;

    public SaveAsTemplateActionDelegate() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    	this.targetPart = targetPart;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action) {
    	if (getSelectionElement() instanceof Comp) {
    		Comp comp = (Comp)getSelectionElement();    		
			BeanHeader bh = comp.getHeader();
			boolean isPEB = false;
			// A component without a header is treated as not being a CPU bean, so it gets the
			// component export wizard.
			if (bh!=null) isPEB = bh.isCpuBean();
			IWizardDescriptor wizardDescr = PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(isPEB ? "com.lorridor.ui.importexport.boardconfiguration.exportboardconfiguration" :  "com.lorridor.ui.importexport.project.exportcomponents");
			IExportWizard wizard = null;
			try {
				// If the wizard cannot be created, the error is logged and no dialog is opened.
				wizard = (IExportWizard) wizardDescr.createWizard();
			} catch (CoreException e) {
				InspectorActivator.log(e);
				return;
			}
			assert wizard != null;
	        // The window for the dialog comes from the workbench's currently active part, not from
	        // the targetPart field.
	        IWorkbenchPart target = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
	        IWorkbenchPartSite site = target.getSite();
	        IWorkbenchWindow window = site.getWorkbenchWindow();

	        // The wizard sees a selection containing only the chosen component.
	        wizard.init(window.getWorkbench(),new StructuredSelection(getSelectionElement()));
	        
	        WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
	        dialog.open();
    	}
    }

}
