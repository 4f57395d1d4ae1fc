package com.lorridor.ui.inspector;

import com.lorridor.ui.inspector.views.InspectorView;
import com.lorridor.ui.views.ViewSecondaryIdManager;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.io.File;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The InspectorActivator controls the plug-in life cycle.
 */
public class InspectorActivator extends AbstractUIPlugin
{
	/** The plug-in ID */
	public static final @NonNull String PLUGIN_ID = "com.freescale.lorridor.ui.inspector"; //$NON-NLS-1$
	
	/** The inspector view ID */
	public static final @NonNull String VIEW_ID   = "com.lorridor.ui.inspector.views.InspectorView"; //$NON-NLS-1$
	
	/** The inspector view context ID */
	public static final @NonNull String VIEW_CONTEXT_ID = "com.lorridor.ui.inspector.views.InspectorView.context"; //$NON-NLS-1$

	/** Listener closing the secondary inspector views on workbench shutdown. */
	private IWorkbenchListener workbenchListener;
	
	/** The shared instance */
	private static InspectorActivator plugin;
	
	/** The framework view part or any other implementation of the IInspectorPluginViewer just
	 * to make the Inspector-framework quasi stand-alone. */
	private IInspectorPluginViewer inspectorView;
	

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set before the workbench hook and the environment check, so getDefault and logAppend
		// work from this point on.
		plugin = this;
		hookToWorkbench();
        // Does anything only when the runtime-workbench system property is set. It may then open a
        // modal dialog while the plug-in is still starting.
        checkMcuEnvVarsInRuntimeWorkbench();
	}

	
	private void hookToWorkbench()
	{
		// The listener removes itself after shutdown. stop also removes it, and the null checks in
		// both places keep it from being removed twice.
		workbenchListener = new IWorkbenchListener()
		{
			public void postShutdown(IWorkbench workbench)
			{
				if (workbenchListener != null)
				{
					getWorkbench().removeWorkbenchListener(workbenchListener);
					workbenchListener = null;
				}
			}

			// Closes all secondary (pinned) inspector views. It always returns true, so it never
			// vetoes the shutdown.
			public boolean preShutdown(IWorkbench workbench, boolean forced)
			{
				// kill all secondary item-compound inspector views
				ViewSecondaryIdManager.getViewSecondaryIdManager().closeSecondaryViews(VIEW_ID);
				return true;
			}
		};
		getWorkbench().addWorkbenchListener(workbenchListener);
	}
	
	
	
	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Removes the listener if postShutdown has not already done so. The static and view
		// references are dropped before super.stop.
		if (workbenchListener != null)
		{
			getWorkbench().removeWorkbenchListener(workbenchListener);
			workbenchListener = null;
		}
		plugin    = null;
		inspectorView = null;
		super.stop(context);
	}



	/**
	 * Returns the shared instance of the plug-in.
	 * @return The shared instance.
	 */
	public static InspectorActivator getDefault()
	{
		// Null before start and after stop. logAppend checks for this, but log(IStatus) does not.
		return plugin;
	}



	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 * @param path The path of the plug-in relative image path.
	 * @return The image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	
	/**
	 * Creates new pinned component inspector view for a component/module/comment
	 * and shows it on the active page for the workbench.
	 * @return the IComponentInspectorView of the shown view, or null if some
	 *         error occurred.
	 */
	public IInspectorPluginViewer createPinnedView(Object e)
	{
		InspectorView view    = null;
		IViewPart viewPart     = null;
		// Returns null when there is no active window or page, for example when called from a
		// non-UI thread.
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
		{
			return null;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
		{
			return null;
		}

	    try
	    {
	    	// display inspector view with secondary id's - pinned views
	    	String secondaryId = ViewSecondaryIdManager.getViewSecondaryIdManager().getSecondaryId(VIEW_ID);
			// The secondary id lets the same view ID open as a separate instance beside the main
			// inspector view. VIEW_ACTIVATE brings it to the front.
			viewPart = page.showView(VIEW_ID,secondaryId,IWorkbenchPage.VIEW_ACTIVATE);

	    } catch (PartInitException ex)
	    {
	        // On failure viewPart stays null, and the method returns null.
	        ex.printStackTrace();
	    }
	    // instanceof already excludes null. Any other part type also yields null.
	    if (viewPart != null  && viewPart instanceof InspectorView)
	    {
	    	view = (InspectorView)viewPart;
	    	view.setInspectorData(e);
	    }
	    
	    return view;
	}

	
	/**
	 * Returns the registered viewer without opening the view, or null if none has been registered.
	 */
	@Nullable
	public IInspectorPluginViewer getInspectorViewDoNotShow()
	{
		return inspectorView;
	}
	
	
	/**
	 * Shows the inspector view on the active page and returns the inspector view
	 * stored in the field. If there is no inspector stored in the field, this
	 * method returns null.
	 */
	@Nullable
	public IInspectorPluginViewer getInspectorView()
	{
	    try
		{
	    	// Only PartInitException is caught, so a missing active window or page throws
	    	// NullPointerException. The shown part is not used; the result comes from the field
	    	// filled through setInspectorView, so it can still be null.
	    	getWorkbench().getActiveWorkbenchWindow().getActivePage()
	    		.showView(VIEW_ID);
		} catch (PartInitException e)
		{
			e.printStackTrace();
		}
		
		return inspectorView;
	}
	
	
	
	/**
	 * Used by the Inspector's view creation implementation.
	 */
	public boolean isInspectorViewOpened()
	{
		// "Opened" means a viewer is registered through setInspectorView, not that the view part
		// is visible.
		if (inspectorView != null)
			return true;
		return false;
	}
	
	

	/**
	 * Used by the Inspector's view creation implementation.
	 */
	public void setInspectorView(IInspectorPluginViewer v)
	{
		// Passing null makes isInspectorViewOpened return false.
		inspectorView = v;
	}

	
	
	/** 
	 * Logs a message with the given severity to the default plugin log
	 */
	public static void logAppend(int Severity, String Message)
	{
		// The message is dropped without notice when the plug-in is not started.
		if (plugin != null)
		{
			ILog log = plugin.getLog();
			if (log != null)
				log.log(new Status(Severity, plugin.getBundle().getSymbolicName(), IStatus.OK, Message, null));
		}
	}
	
	
	
	/**
	 * Logs a status to the default plugin log
	 */
	public static void log(IStatus status)
	{
		// Unlike logAppend, this throws NullPointerException when the plug-in is not started.
		getDefault().getLog().log(status);
	}
	
	
	
	/**
	 * Logs an Exception
	 * @param t - thrown exception object
	 */
	public static void log(Throwable t)
	{
		// The message is null when the throwable has none; the throwable itself is still kept in
		// the status.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, t.getLocalizedMessage(), t));
	}
	
	/**
	 * Check MCU environment variables in runtime workbench and display a error message if required.
	 */
	private static void checkMcuEnvVarsInRuntimeWorkbench()
	{
		final String com_inruntimewb = "com.freescale.com.inruntimeworkbench";
		// Only the presence of the system property matters; its value is ignored.
		if (System.getProperty(com_inruntimewb) != null)
		{
			String statusMsg = null;
			String mcuProductDir = System.getenv("MCU_ProductDir");
			if (mcuProductDir == null)
			{
				statusMsg = "Your launch configuration lacks the environment variable definitions needed by the MCU product, e.g., MCU_ProductDir.";
			}
			else
			{
				File dir = new File(mcuProductDir);
				// Only existence is checked, so a plain file at that path also passes.
				if (!dir.exists())
					statusMsg = "Check your launch configuration for incorrectly defined MCU environment variables, e.g., MCU_ProductDir. " +
								"Could not find directory \"" + mcuProductDir + "\"." ;
			}
			if (statusMsg != null)
			{
				// Opens a modal error dialog. Because this runs inside start, activation does not
				// continue until the dialog is closed.
				ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
															"CodeWarrior for MCU", "Invalid runtime workbench environment",
															new Status(IStatus.ERROR, PLUGIN_ID, 
																	   statusMsg + " Required MCU product files (e.g., the Processor Expert database) will not be found."));
			}
		}
	}	
}
