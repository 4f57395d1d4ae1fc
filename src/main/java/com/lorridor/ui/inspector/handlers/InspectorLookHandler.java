/*
 * Keeps the inspector look (tree, tree with graphical area, or graphical) as the radio state of a
 * command fetched from the command service, and lets static callers read and set that state.
 * Running the command with a radio parameter switches the state directly and reloads the custom
 * pages of the active inspector viewer. Running it without one opens a modal dialog prefilled from
 * the current state; on OK the chosen mode is stored and the inspector view is reconfigured. The
 * static initializer seeds the state when the class is loaded.
 */
package com.lorridor.ui.inspector.handlers;

import com.lorridor.core.PEApplication;
import com.lorridor.core.SharedPEImages;
import com.lorridor.ui.dialogs.ShellProvider;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.views.InspectorView;
import com.lorridor.ui.services.PlatformServices;
import com.lorridor.utils.NonNull;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.osgi.framework.Bundle;

/**
 * Handler of the inspector look command (radio state selecting the inspector look).
 */
@Deprecated
public class InspectorLookHandler extends AbstractHandler
{
	/**
	 * These mode strings are the values stored in the command's radio state and attached to the
	 * dialog's radio buttons.
	 */
	@NonNull
	public static final String MODE_GRAPHICAL		= "graphical"; //$NON-NLS-1$
	@Deprecated
	@NonNull
	public static final String MODE_TREE_GRAPHICAL	= "tree_graphical"; //$NON-NLS-1$
	@NonNull
	public static final String MODE_TREE		= "tree"; //$NON-NLS-1$
	
	/**
	 * Runs once at class load, choosing graphical when the tabs view is preferred and tree
	 * otherwise; setState does nothing if the command service is not available yet.
	 */
	static
	{
		setState(PEApplication.isTabsViewPreferred() ? MODE_GRAPHICAL : MODE_TREE);
	}
	
	
	public InspectorLookHandler()
	{
	}

	public Object execute ( ExecutionEvent event) throws ExecutionException
	{
		// A non-null parameter means a radio menu item was chosen; null means the command was
		// invoked plainly, which takes the dialog path below.
		final String currentState = event.getParameter( "org.eclipse.ui.commands.radioStateParameter" ); //$NON-NLS-1$
		if (currentState == null)
		{
			final Command command = event.getCommand();
			final State state = command.getState( "org.eclipse.ui.commands.radioState" ); //$NON-NLS-1$
			if (state == null)
				throw new ExecutionException( "The command does not have a radio state" ); //$NON-NLS-1$
			
			
			Shell shell = HandlerUtil.getActiveShell( event );
			// Falls back to a shell found from the current display when the event has no active
			// shell.
			if (shell == null)
				shell = ShellProvider.getAnyShellParent(Display.getCurrent());
			PreferenceDialog dlg = new PreferenceDialog(shell);
			// A null stored state leaves the dialog at its default mode of tree.
			if (state.getValue() != null)
				dlg.setMode( state.getValue().toString() );
			int res = dlg.open();
			if (res == Window.OK)
			{
				String mode = dlg.getMode();
				HandlerUtil.updateRadioState( event.getCommand(), mode );

				IWorkbenchPart part = HandlerUtil.getActivePart(event);
				// If the active part is not an InspectorView but the activator reports the
				// inspector view as opened, that view is used instead, so the change also applies
				// when another part has focus.
				if (!(part instanceof InspectorView) && InspectorActivator.getDefault().isInspectorViewOpened())
					part = (IWorkbenchPart)InspectorActivator.getDefault().getInspectorView();
				
				if (part instanceof InspectorView)
				{
			        InspectorView inspView = (InspectorView) part;
			        // Only tree_graphical shows the graphical area; tree and graphical both hide
			        // it, so mode "graphical" gives false.
			        boolean graphicalArea = InspectorLookHandler.MODE_TREE_GRAPHICAL.equals(mode);
					inspView.showGraphicalArea( graphicalArea );
					inspView.getInspector().reloadCustomPages();
				}
			}
		}
		else
		{
			// Returns early when the parameter equals the stored state, so choosing the current
			// item again reloads nothing.
			if (HandlerUtil.matchesRadioState( event ))			
				return null; // we are already in the updated state - do nothing
			
			HandlerUtil.updateRadioState( event.getCommand(), currentState );
			
			IWorkbenchPart part = HandlerUtil.getActivePart(event);
			// This path reloads any IInspectorPluginViewer, but only when it is the active part;
			// the dialog path targets InspectorView instead.
			if(	part instanceof IInspectorPluginViewer )
			{
				IInspectorPluginViewer inspView = (IInspectorPluginViewer)part;
				inspView.getInspector().reloadCustomPages();
			}
		}

		return null;
	}
	
	/**
	 * mode must be non-null. It is compared with getSelectedState, so the fallbacks described
	 * there apply.
	 */
	public static boolean isStateSelected( String mode )
	{
		return mode.equals( getSelectedState() );
	}
	
	/**
	 * A missing command makes this a no-op, and a failure from updateRadioState is printed and
	 * swallowed.
	 */
	public static void setState( String newState )
	{
		Command command = getCommand();
		if (command == null)
			return; // cannot do anything at this point
		
		try
		{
			HandlerUtil.updateRadioState( command, newState );
		}
		catch( ExecutionException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks three cases in order. Without a command the preference decides (tabs view preferred
	 * gives graphical, otherwise tree). A command with no radio state throws
	 * IllegalStateException. A null stored value yields graphical.
	 */
	public static @NonNull String getSelectedState()
	{
		Command command = getCommand();
		if (command == null)
			return PEApplication.isTabsViewPreferred() ? MODE_GRAPHICAL : MODE_TREE;
		
		final State state = command.getState( "org.eclipse.ui.commands.radioState" ); //$NON-NLS-1$
		if (state == null)
			throw new IllegalStateException( "The command does not have a radio state" ); //$NON-NLS-1$
		
		if (state.getValue() != null)
			return state.getValue().toString();
		return MODE_GRAPHICAL;
	}
	
	private static Command getCommand()
	{
		ICommandService commandService =  PlatformServices.getCommandService();
		if (commandService == null)
			return null;
		return commandService.getCommand( "com.lorridor.ui.inspector.command.look" ); //$NON-NLS-1$
	}
	
	
	/**
	 * Non-static inner class, so it needs an enclosing handler instance, which execute supplies.
	 * The mode field carries the selection: setMode sets it before open(), the radio listener
	 * updates it, and getMode reads it after OK.
	 */
	class PreferenceDialog extends TrayDialog
	{
		private static final int DEFAULT_DIALOG_WIDTH = 400;
		private static final int DEFAULT_DIALOG_HEIGHT = 100;
		private Button btnTree;
		private Button btnTreeGraphical;
		private Button btnGraphical;
		String mode = InspectorLookHandler.MODE_TREE;
		
		public PreferenceDialog( Shell parentShell )
		{
			super(parentShell);
			setHelpAvailable(false);
		}
		
		public void create()
		{
			super.create();
			// set the title bar text and the dialog image 
			getShell().setText( "Component Inspector Preferences" ); //$NON-NLS-1$
			getShell().setImage( SharedPEImages.getPEImage( "pe.gif" )); //$NON-NLS-1$
		}

		protected void buttonPressed(int buttonId)
		{
			super.buttonPressed(buttonId);
		}
		public void setMode( String mode )
		{
			this.mode = mode;
		}
		
		public String getMode()
		{
			return this.mode;
		}

		protected Control createDialogArea( Composite parent )
		{
			// create a composite with standard margins and spacing
			Composite dlgArea = new Composite(parent, SWT.NONE );
			dlgArea.setLayoutData( new GridData( GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL ) );
			// Keeps the shell from shrinking below 400 by 100 pixels.
			getShell().setMinimumSize( new Point( DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT ));
			GridLayout mainLayout = new GridLayout(1, false);
			dlgArea.setLayout(mainLayout);

			Label label = new Label( dlgArea, SWT.NONE );
			label.setText( "Choose preferred look:" ); //$NON-NLS-1$
			
			// buttons
			Collection<Button> buttons = new ArrayList<Button>();
			btnTree = new Button( dlgArea, SWT.RADIO );
			// The key is derived from this class's canonical name, so the mode data is stored
			// under its own key on each button; the shared listener reads the mode back with the
			// same key.
			final String modeId = this.getClass().getCanonicalName() + ".radio.modeid"; //$NON-NLS-1$
			btnTree.setData(modeId, MODE_TREE );
			btnTree.setText( "Tree" ); //$NON-NLS-1$
			SelectionListener listener = new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// take the mode attached to the selected radio button
					String data = (String) e.widget.getData(modeId);
					if (data != null)
					{
						// Writes the enclosing dialog's mode field, so getMode reports the radio
						// button selected last.
						mode = data;
					}
				}
			};
			btnTree.addSelectionListener( listener );
			buttons.add( btnTree );

			btnTreeGraphical = new Button( dlgArea, SWT.RADIO );
			btnTreeGraphical.setData(modeId, MODE_TREE_GRAPHICAL);
			btnTreeGraphical.setText( "Tree with graphical" ); //$NON-NLS-1$
			btnTreeGraphical.addSelectionListener( listener );
			buttons.add( btnTreeGraphical );

			// The graphical button is created only when the graphical bundle is installed;
			// otherwise btnGraphical stays null and graphical cannot be chosen in this dialog.
			Bundle bundle = Platform.getBundle( "com.freescale.lorridor.ui.inspector.graphical" ); //$NON-NLS-1$
			if (bundle != null)
			{
				btnGraphical = new Button( dlgArea, SWT.RADIO );
				btnGraphical.setData(modeId, MODE_GRAPHICAL);
				btnGraphical.setText( "Graphical" ); //$NON-NLS-1$
				btnGraphical.addSelectionListener( listener );
				buttons.add( btnGraphical );
			}
			
			// If the stored mode matches no button, for example "graphical" without its bundle,
			// the Tree button is shown selected and its mode is taken.
			boolean selectedFound = false;
			for (Button btn : buttons)
			{
				// Selects just the button whose attached mode equals the current mode; the three
				// modes differ, so at most one matches.
				boolean selected = mode.equals( btn.getData(modeId) );
				btn.setSelection( selected );
				selectedFound |= selected;
			}
			if (!selectedFound)
			{
				btnTree.setSelection( true );
				mode = MODE_TREE;
			}
			
			return dlgArea;
		}
	}
}
