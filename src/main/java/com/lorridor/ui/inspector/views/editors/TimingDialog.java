/*
 * Edits one timing property of a component in a resizable dialog. The property can be a fixed
 * value, an interval or a list of values, each with a unit and an allowed error. The other side is
 * reached only through communicationElement as an IPropertyView. getExtraValue(0) gives the
 * settings, 1 the possibilities, 2 the clock sources and prescalers, 3 the adjusted values, 4 the
 * clock path and 5 a test-case element. initializeFormData reads these into the widgets. Each edit
 * is copied into the shared settings object by copyFromTableIntoSettings, and sendSettingsToPE
 * pushes it back on a worker thread, which then refreshes the UI through UI jobs. OK and Cancel do
 * not close the dialog directly: they start a waiter thread that closes it once the last send
 * signals synchroCloseDialog, or after a timeout.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.configuration.debug.PEDebug;
import com.lorridor.core.Bean;
import com.lorridor.core.PEApplication;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.UtilsXML;
import com.lorridor.core.db.TimingPossibilities;
import com.lorridor.core.db.TimingSettings;
import com.lorridor.core.defs.TimingClockPath;
import com.lorridor.core.defs.TimingClockPath.TimingClockPathRow;
import com.lorridor.core.defs.TimingClockSourceAndPrescalerSettings;
import com.lorridor.core.defs.Types;
import com.lorridor.debug.Logging;
import com.lorridor.ui.Messages;
import com.lorridor.ui.editors.ComboBoxCellEditorAdvanced;
import com.lorridor.ui.editors.EditorHelper;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.swt.SWTFactoryProxy;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.number.NumberFormatter;
import com.lorridor.utils.text.UtilsText;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.jdom.Element;

/**
 * Dialog that handles setting of timing type beans.
 */

public class TimingDialog extends TrayDialog 
{
	/**
	 * Predefined strings, etc...
	 */
	@NonNull private static final String AUTOMATIC_VALUE_SELECTED = UtilsText.safeString(Messages.TimingDialog_LabelAutomaticValueSelected);
	@NonNull private static final String EMPTY_STRING = "";
	@NonNull private static final String SPACE_STRING = " ";
	/**
	 * Used in several places: it is the text shown for an automatic value, the initValue written
	 * into settings while automatic mode is on, and the prescaler combo entry that setValue stores
	 * as -1L.
	 */
	@NonNull private static final String AUTO_VALUE = "Auto select";
	private static final int DEFAULT_DIALOG_HEIGHT = 480;
	private static final int DEFAULT_DIALOG_WIDTH = 500;
	/**
	 * waitForDialogClosePulse waits in slices of this length and stops after the maximum. With
	 * 5000 and 20000 that is at most four waits, about 20 seconds, before the dialog closes even
	 * if no notification arrives.
	 */
	final int WAIT_CLOSE_TIMEOUT = 5000;
	final int WAIT_CLOSE_TIMEOUT_MAX = 20000;
	/**
	 * Colors of error message texts.
	 */
	@NonNull static final Color COLOR_RED_BACKGROUND = new Color(null, 255, 163, 163);
	/**
	 * Blue marks the automatic-selection hint label; red marks the text of the possible-settings
	 * and clock-path error labels.
	 */
	@NonNull private static final Color COLOR_BLUE_FOREGROUND = new Color(null, 0, 0, 255);
	@NonNull private static final Color COLOR_RED_FOREGROUND = new Color(null, 255, 0, 0);
	/**
	 * Labels, etc..
	 */
	@NonNull private static final String LABEL_CANCEL = "Cancel";
	/**
	 * The Cancel and OK captions are fixed English strings, not taken from Messages.
	 */
	@NonNull private static final String LABEL_OK = "OK";
	@NonNull private static final String LABEL_TEST_CASE = "#Create Test Case";
	/**
	 * Minimal count of items in the list of values.
	 */
	private static final int TIMING_LIST_MIN_COUNT = 15;

	/**
	 * Runtime settings items.
	 */
	@NonNull private static final String RUNTIME_LIST_OF_VALUES = "list of values";
	/**
	 * Combo texts for the runtime modes. Their position in STR_RUN_TIME_SETTINGS_ALL gives ids 0,
	 * 1 and 2, which are stored in settings.runtimeSetting.
	 */
	@NonNull private static final String RUNTIME_INTERVAL = "interval";
	@NonNull private static final String RUNTIME_FIXED_VALUE = "fixed value";
	/**
	 * Value table labels and column properties.
	 */
	@NonNull private static final String LABEL_INIT_VALUE = "Init. value:";
	/**
	 * Row captions in the values table. fillInTimingValues puts LABEL_INIT_VALUE first in fixed
	 * and interval mode, and the background highlight in ValuesTableLabelProvider tests for that
	 * exact text.
	 */
	@NonNull private static final String LABEL_INTERVAL_LOW = "Low limit:";
	@NonNull private static final String LABEL_INTERVAL_HIGH = "High limit:";
	@NonNull private static final String LABEL_LIST_INIT_VALUE = "Mode 0 (Init. value)";
	/**
	 * MessageFormat pattern for the list rows; {0} is the 1-based mode number, so the third list
	 * entry is labelled "Mode 3:".
	 */
	@NonNull private static final String LABEL_LIST_VALUE_MODE = "Mode {0}:";
	/**
	 * Column properties of the values table, in column order: label, value, unit. The cell
	 * modifier compares the property argument against these strings.
	 */
	@NonNull private static final String PROPERTY_UNIT = "unit";
	@NonNull private static final String PROPERTY_LABEL = "label";
	@NonNull private static final String PROPERTY_VALUE = "value";
     
	/**
	 * Not external strings, strings that are fixed globally.
	 */
	@NonNull protected static final String DEFAULT_UNIT_MASTER = "ms";	

	/**
	 * Default unit.
	 */
	protected static String defaultUnit = DEFAULT_UNIT_MASTER;

	/**
	 *  Main dialog table component of three columns: value type, value, units.
	 *  Contains Init. value:, Low limit: High limit: before the value table.
	 */
	Table tableValues;

	/**
	 * Value table viewer.
	 */
	TableViewer tableValuesViewer;

	/**
	 * Combo box for the $tableValues cell editor.
	 */
	ComboBoxCellEditor unitsCombo;

	/**
	 * Columns of the possible settings table.
	 */
	private TableColumn columnFrom;
	/**
	 * columnTo and columnStep are created again on each fillInPossibleSettings. They are disposed
	 * and set to null for units that show only a from/to pair or a single value, so null means the
	 * column does not exist.
	 */
	private TableColumn columnTo;
	private TableColumn columnStep;

	/**
	 * Possible settings table view.
	 */
	Table tablePossibleSettings;

	/**
	 * Only one Error label per whole dialog.
	 */
	private Text textError;

	/**
	 *  Contains text string information received from the bean logic.
	 *  Can be copied into $textError if nothing else (numeric) is wrong.
	 */
	String textErrorString;

	/**
	 * Dynamic error string of the numeric input.
	 */
	@NonNull String textInputErrorString = EMPTY_STRING;

	/**
	 * Fixed value, interval range, list of values.
	 */
	Combo comboRuntime;
	
	/**
	 * Error units.
	 */
	Combo comboErrorUnit;
	
	/**
	 *  Spinner label.
	 */
	Label minTimerTicks;

	/**
	 *  Spinner to set minimal timer ticks.
	 */
	Spinner spinnerMinTimerTicks;
	
	/**
	 * Error in percent.
	 */
	Text textPrecision;
	
	/**
	 *  Clock select box.
	 */
	Combo possibleSettingsModes;

	/**
	 * Associated object that controls the dialog.
	 */
	Object communicationElement;

	/**
	 * Possible settings string definitions.
	 */
	TimingPossibilities possibilities;
	
	/**
	 * Timing values as Java definition.
	 */
	TimingSettings settings;
	/**
	 * settingsBackup is a clone of settings taken before any edits, because the edits change
	 * settings in place. performCancel sends it back and returns its initValue. If cloning fails,
	 * it is the same object as settings.
	 */
	TimingSettings settingsBackup;
	/**
	 * Null whenever the clock source and prescaler data is missing, empty, or cannot be set as the
	 * viewer input; the advanced button is disabled in those cases.
	 */
	TimingClockSourceAndPrescalerSettings clockSourcesAndPrescalers;

	/**
	 * Matching table content, according to the table view type.
	 */
	Object[] valuesContent;
	
	/**
	 * Combobox content, fixed value, interval range, list of values.
	 */
	private String [] STR_RUN_TIME_SETTINGS_FIXED = {RUNTIME_FIXED_VALUE};
	/**
	 * STR_RUN_TIME_SETTINGS_ALL defines the id order. The fixed-only and fixed/list arrays are the
	 * subsets offered for timing types that allow fewer modes.
	 */
	private String [] STR_RUN_TIME_SETTINGS_ALL = {RUNTIME_FIXED_VALUE, RUNTIME_INTERVAL, RUNTIME_LIST_OF_VALUES};
	private String [] STR_RUN_TIME_SETTINGS_FIXED_LIST = {RUNTIME_FIXED_VALUE, RUNTIME_LIST_OF_VALUES};
    	
	/**
	 * The IDs of runtime settings.
	 */
	private int [] RUN_TIME_SETTINGS_ALL = {0, 1, 2};

	/**
	 * Units combo content.
	 */
	Vector<String> unitsTable;

	/**
	 * Modification flag.
	 */
	boolean hasBeenModified = false;

	/**
	 * Object synchronization for dialog closing.
	 */
	Object synchroCloseDialog = new String("notif");

	/**
	 * Object synchronization for getting possible settings.
	 */
	Object synchroTimingPossibilitiesChanged = new String("notifTimPossibilities");
	
	/**
	 * Flag for the closing of the dialog.
	 */
	boolean closeDialog = false;

	/**
	 * For checking if boundaries table is initialized.
	 */
	boolean boundariesInitialized;
	
	/**
	 * Cell editor in the main table view.
	 */
	ICellEditorDoSetValue cellEditor;

	/**
	 * Main control.
	 */
	Composite dialogControl;
	
	/**
	 * prepareForClosing disables btnOK and btnCancel. handleShellCloseEvent then reads a disabled
	 * Cancel button as "already closing".
	 */
	private Button btnOK;
	private Button btnCancel;
	private Button btnTestCase;

	/**
	 * Dialog OK return value.
	 */
	private Object returnValue;
	
	/**
	 * Check box for automatic value search settings.
	 */
	Button automaticSettings;
	
	/**
	 * Added for SWT.Resize in createListeners and removed in close.
	 */
	private Listener shellListener;
    	
	/**
	 * Toggle button that shows or hides prescalersTable through setAdvancedPrescalersVisibility.
	 */
	Button advancedButton;

	/**
	 * Holds one row per clock-source or prescaler kind and one column per speed mode; the columns
	 * are built in createPrescalersTableColumns once clockSourcesAndPrescalers is known.
	 */
	TableViewer prescalersTableViewer;
	Table prescalersTable;
	
	private Composite parent;
	private Composite editLeftPanel;
	
	/**
	 * possibleSettingsErrorLabel is created lazily. It takes the place of tablePossibleSettings
	 * (which is then excluded from the layout) whenever there are no bounds to show.
	 */
	private Composite possibleSettingsPanel;
	private Composite tablePossibleSettingsPanel;
	private Label possibleSettingsErrorLabel;

	/**
	 * Read-only view of the clock path for one speed mode and one value row. Its error label is
	 * created lazily in selectClockPathMode.
	 */
	TableViewer tableClockPathViewer;
	private TimingClockSourceAndPrescalerProvider providerClkSources;
	private TimingClockPathProvider providerClkPath;
	
	private Label clockPathErrorLabel;
	
	/**
	 * Right part of the dialog window.
	 */
	TabFolder rightTabFolder;

	/**
	 * Holds the speed mode names minus the first one when there are two or more. Its selection
	 * index is passed to selectClockPathMode and used as a TSpeedMode ordinal.
	 */
	Combo clockPathModes;
	private Table tableClockPath;

	/**
	 * Current clock path details. 
	 */
	protected TimingClockPath timingClockPath;

	private Composite clockPathPanel;

	/**
	 * Hint label shown next to the automatic check box; setAutomaticValue hides it once automatic
	 * mode is off.
	 */
	private Label automaticSettingsHintLabel;

	private Composite parentAutoSet;

	/**
	 * Captured in createDialogArea so worker threads can post UI jobs to the right display.
	 */
	protected Display fDisplay;

	/**
	 * Guard against recursive column resizing.
	 */
	private boolean insideResizeColumns = false;

	/**
	 * @wbp.parser.constructor
	 */
	public TimingDialog(Shell parentShell) 
	{
		super(parentShell);
		// Shows the help button in the button bar; pressing it ends in performHelp.
		setHelpAvailable(true);
	}
	//------------------------------------------------------------------------
	protected boolean isResizable()
	{
		return true;
	}
	//------------------------------------------------------------------------
	@Override
	protected void buttonPressed(int buttonId)
	{
		// The buttons handle their own selection, the dialog is closed explicitly.
	}
	//------------------------------------------------------------------------
	/**
	 * Create buttons and set labels.
	 */
	protected void createButtonsForButtonBar(Composite buttonsPanel)
	{
		// In debug mode only, an extra button writes the current possible settings into an XML
		// test case.
		if(PEDebug.isFSLdebug())
		{
			btnTestCase = createButton(buttonsPanel, IDialogConstants.OK_ID, LABEL_TEST_CASE, true);
			btnTestCase.addSelectionListener(new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e) 
				{
					performCreateTestCase();
				}
			});
		}
		// buttonPressed is empty, so the default JFace OK/Cancel close does not happen. These
		// listeners start the asynchronous close instead.
		btnOK = createButton(buttonsPanel, IDialogConstants.OK_ID, LABEL_OK, true);
		btnOK.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				performConfirm();
			}
		});

		btnCancel = createButton(buttonsPanel, IDialogConstants.CANCEL_ID, LABEL_CANCEL, false);
		btnCancel.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				performCancel();
			}
		});
	}
	//------------------------------------------------------------------------
	/**
	 * Retry the form initialization periodically until the boundaries are filled in.
	 */
	private void boundariesThreadCheck()
	{
		// The shell is captured once so the thread can test isDisposed without calling getShell
		// from outside the UI thread.
		final Shell sh = getShell();
		// Polls every 10 seconds while the possible-settings data has not been filled in and the
		// shell is alive. Each pass re-runs initializeFormData, which runs on the UI thread and is
		// waited for. The loop ends when fillInPossibleSettings sets boundariesInitialized.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while( !boundariesInitialized && sh != null && !sh.isDisposed() )
				{
					try
					{
						Thread.sleep(10000);
					}
					catch (InterruptedException ex)
					{
						/*---------*/
					}
					// The shell can be disposed during the sleep, so it is checked again before
					// touching any widget.
					if( sh.isDisposed() ) break; //dialog can be closed in the middle
					if( !boundariesInitialized )
						initializeFormData();
				}
			}
		}, Messages.TimingDialog_Job_Label_Check).start();
	}
	//------------------------------------------------------------------------
	/**
	 * Create the dialog area and return its content control.
	 */
	protected Control createDialogArea(Composite parentComposite)
	{
		fDisplay = parentComposite.getDisplay();
		
		parent = new Composite(parentComposite, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));		
		// Registers the context help id on the shell; the id is set again on the shell later in
		// this method.
		setContextHelp();

		// Set no stop thread mechanism .
		boundariesInitialized = false;

		// The title includes the owner's name and the item label only when communicationElement is
		// a property view; the owner is cast to Bean without a check.
		if( communicationElement instanceof IPropertyView )
		{
			String ownerName = ((Bean) ((IPropertyView) communicationElement).getOwner()).getName();
			String itemName = ((IPropertyView) communicationElement).getLabel();

			getShell().setText( MessageFormat.format( Messages.TimingDialog_Title, ownerName, itemName ) );
		}
		else
			getShell().setText(Messages.TimingDialog_Title2);

		getShell().setImage(SharedPEImages.getPEImage("pe.gif"));
		
		// Two equal columns: the left edit panel and the right tab folder take one each, and
		// full-width rows span both.
		parent.setLayout(new GridLayout(2, true));		
		getShell().setMinimumSize(new Point(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT));

		// Automatic value selection.
		parentAutoSet = new Composite(parent, SWT.NONE);		
		GridLayout layout = new GridLayout(2, false);
		parentAutoSet.setLayout(layout);

		// Toggling the check box calls setAutomaticValue first, which rebuilds the rows. Only
		// after that are the values copied, so initValue becomes AUTO_VALUE while the box is
		// checked.
		automaticSettings = new Button(parentAutoSet, SWT.CHECK);
		automaticSettings.setText(Messages.TimingDialog_Text_AutoSelectTiming);
		automaticSettings.setToolTipText(Messages.TimingDialog_ToolTip_AutoSelectTiming);
		
		automaticSettings.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				hasBeenModified = true;
				setAutomaticValue(automaticSettings.getSelection());
				sendSettingsToPE(copyFromTableIntoSettings(), null, false);
			}
		});
		
		automaticSettingsHintLabel = new Label(parentAutoSet, SWT.NONE);
		automaticSettingsHintLabel.setText(Messages.TimingDialog_Label_UncheckThis);
		automaticSettingsHintLabel.setVisible(true);
		automaticSettingsHintLabel.setForeground(COLOR_BLUE_FOREGROUND);		
		
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		automaticSettings.setLayoutData(gridData);		

		// Button for advanced value settings.
		advancedButton = new Button(parent, SWT.TOGGLE);
		advancedButton.setText(Messages.TimingDialog_Text_AdvancedOn);
		advancedButton.setAlignment(SWT.RIGHT);
		advancedButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				setAdvancedPrescalersVisibility();
			}
		});
		gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
	    gridData.horizontalSpan = 2;
	    advancedButton.setLayoutData(gridData);

		// The prescalers table starts with zero height and is excluded from the layout;
		// setAdvancedPrescalersVisibility changes its GridData to show it.
		prescalersTableViewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
	    gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
	    gridData.horizontalSpan = 2;
	    gridData.heightHint = 0;
	    gridData.exclude = true;
	    // The provider is created here but attached to prescalersTableViewer only in
	    // createPrescalersTableColumns, and only once.
	    providerClkSources = new TimingClockSourceAndPrescalerProvider(this);
		prescalersTable = prescalersTableViewer.getTable();
		prescalersTable.setLayoutData(gridData);
		prescalersTable.setLinesVisible(true);
			    
		// Three-column grid. One row holds the runtime label and combo, another holds the table
		// spanning all three, then the precision, unit and minimal-ticks labels sit over their
		// controls.
		editLeftPanel = new Composite(parent, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 2;
		gridData.widthHint = 350;		
		editLeftPanel.setLayout(new GridLayout(3, false));
		editLeftPanel.setLayoutData(gridData);
		
	    Label labelRuntime = new Label(editLeftPanel, SWT.NONE);
  		labelRuntime.setText(Messages.TIMING_RUNTIME_SETTINGS_TYPE_LABEL);
   		
	    // Read-only combo; the selected text is mapped to a runtime id by runtimeSettingsToId.
	    comboRuntime = new Combo(editLeftPanel, SWT.NONE | SWT.DROP_DOWN | SWT.READ_ONLY);
	    gridData = new GridData(SWT.BEGINNING, SWT.NONE, true, false);
	    gridData.horizontalSpan = 2;
	    comboRuntime.setLayoutData(gridData);	    
		
	    comboRuntime.addSelectionListener(new SelectionListener()
	    {
	    	public void widgetDefaultSelected(SelectionEvent e)
	    	{
	    		selectRuntimeSettings(comboRuntime.getItem(comboRuntime.getSelectionIndex()));
			}
			public void widgetSelected(SelectionEvent e)
			{
				selectRuntimeSettings(comboRuntime.getItem(comboRuntime.getSelectionIndex()));
			}
	    });
	    
	    //Initialize $tableValues items
	    tableValues = new Table(editLeftPanel, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gridData.horizontalSpan = 3;
	    tableValues.setLayoutData(gridData);
	    tableValues.setHeaderVisible(true);
	    tableValues.setLinesVisible(true);
	    
	    // Delete key clears the selected value.
	    tableValues.addKeyListener(new KeyListener()
	    {
	    	/**
	    	 * Delete key pressed.
	    	 */
			public void keyPressed(KeyEvent e)
			{
				// Delete sets the selected row to NaN with the default unit and sends the result
				// at once. With nothing selected and only one row, nothing happens. With nothing
				// selected and several rows, only the validation runs.
				if (e.keyCode == SWT.DEL)
				{
					int index = tableValues.getSelectionIndex();
					if (index == -1 && valuesContent.length == 1)
						return;
					// The index is bounded by valuesContent because the SWT selection and the
					// backing array are kept separately.
					if(index != -1 && index < valuesContent.length)	// Avoid array out of bounds exception.
					{
						TimingValueItem timingItem = (TimingValueItem) valuesContent[index];
						timingItem.value = Double.NaN;
						timingItem.unit=defaultUnit;
						hasBeenModified = true;
						sendSettingsToPE(copyFromTableIntoSettings(), null, false);
						tableValuesViewer.refresh(timingItem);
					}
					checkValuesCorrect();
				}
			}//keyPressed
			@Override
			public void keyReleased(KeyEvent e){
				//ignored								
			}
	    } );
	    
	    tableValues.addSelectionListener(new SelectionAdapter() 
	    {    	
		    public void widgetSelected(SelectionEvent e) 
		    {
		    	// Tab index 1 is the clock path tab. While it is showing, the path follows the
		    	// selected value row.
		    	if(rightTabFolder.getSelectionIndex() == 1)
		    		selectClockPathMode(clockPathModes.getSelectionIndex(), tableValues.getSelectionIndex());
		    }
		});
	    
		//Create columns.
		TableColumn columnType = new TableColumn(tableValues, SWT.NONE);
		columnType.setText(Messages.TIMING_VALUE_TYPE_LABEL);
		columnType.setWidth(83);

		// The value column and its editing support.
		TableColumn columnValue = new TableColumn(tableValues, SWT.RIGHT);
		columnValue.setText(Messages.TIMING_VALUE_LABEL);
		columnValue.setWidth(83);
		columnValue.setAlignment(SWT.LEFT);
		
		// The unit type column and its editing support.
		TableColumn columnUnit = new TableColumn(tableValues, SWT.NONE);		
		columnUnit.setText(Messages.TIMING_UNIT_LABEL);
		columnUnit.setWidth(Math.max(columnUnit.getWidth(), 100));
		columnUnit.setWidth(55);
		
		// Attach cell editors
		attachEditorsToTableValues(tableValues);
		// Attach label provider
		attachLabelProvider(tableValuesViewer);

		// Specify the minimum height for the initial layout only.
		tableValues.setSize(tableValues.computeSize (SWT.DEFAULT, 200));

		Label precisionLabel = new Label(editLeftPanel, SWT.NONE);
		precisionLabel.setText(Messages.TimingDialog_Text_AllowedError);
	    Label unitLabel = new Label(editLeftPanel, SWT.NONE);
		unitLabel.setText(Messages.TimingDialog_Text_Unit);
			
		minTimerTicks  = new Label(editLeftPanel, SWT.NONE);
		minTimerTicks.setText(Messages.TimingDialog_Text_MinimalTimerTicks);
		minTimerTicks.setVisible(false);
		
		// The allowed error starts at 5; fillInTimingValues replaces it with settings.precision.
		textPrecision = new Text(editLeftPanel, SWT.BORDER);
		textPrecision.setText("5");
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
	    textPrecision.setLayoutData(gridData);
	    textPrecision.setToolTipText(Messages.TimingDialog_ToolTip_AllowdError);
	    
	    textPrecision.addModifyListener(new ModifyListener() 
	    {
	    	public void modifyText(ModifyEvent e)
		    {
	    		// Modify events also fire for programmatic setText, such as the percent conversion
	    		// in selectErrorUnits. Only typing into the focused field counts as a user edit.
	    		if( !textPrecision.isFocusControl()) /* Only the direct modification, not the automatic one */
	    		{
	    			return;
	    		}
    			// An invalid precision is not sent; checkValuesCorrect has already shown the
    			// reason in textError.
    			if(!checkValuesCorrect())
    				return;
		    	hasBeenModified = true;
				sendSettingsToPE(copyFromTableIntoSettings(), null, false);					
		    }			    
	    }	);
	    
	    // Starts with only "%". selectErrorUnits refills it with the first row's unit and a
	    // percent entry.
	    comboErrorUnit = new Combo(editLeftPanel, SWT.NONE | SWT.DROP_DOWN | SWT.READ_ONLY );
        comboErrorUnit.setItems(new String[] { "%" });
	    gridData = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
	    gridData.widthHint = 70;
	    comboErrorUnit.setLayoutData(gridData);

	    comboErrorUnit.addSelectionListener(new SelectionListener() 
	    {
	    	public void widgetDefaultSelected(SelectionEvent e) 
			{
	    		selectErrorUnits(comboErrorUnit.getText());
			}
			public void widgetSelected(SelectionEvent e) 
			{
				selectErrorUnits(comboErrorUnit.getText());
			}
	    });

	    
		// Hidden until initializeFormData finds a non-negative minCounterTicks with a hint. The
		// range 0 to 65536 limits what the user can enter.
		spinnerMinTimerTicks = new Spinner(editLeftPanel, SWT.BORDER );
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        spinnerMinTimerTicks.setLayoutData(gridData);
        spinnerMinTimerTicks.setMinimum(0);
        spinnerMinTimerTicks.setMaximum(65536);
        spinnerMinTimerTicks.setIncrement(1);
        spinnerMinTimerTicks.setVisible(false);
        
        //The new value is sent to PE only when the spinner loses focus.
     	spinnerMinTimerTicks.addFocusListener(new FocusListener()
    	{
			@Override
			public void focusLost(FocusEvent event)
			{
				// setMinCounterTicks blocks the UI thread for up to 3 seconds while the new value
				// is sent, so it runs on focus loss rather than on every arrow click.
				setMinCounterTicks(spinnerMinTimerTicks.getSelection());
			}
			@Override
			public void focusGained(FocusEvent event){
				/*--------*/
			}
     	});
    	
        // Start of the right panel.
		Composite editRightPanel = new Composite(parent, SWT.NONE);		
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 2;
		gridData.widthHint = 350;
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		editRightPanel.setLayout( gridLayout );
		editRightPanel.setLayoutData(gridData);

	    // Tab 0 shows the possible settings and tab 1 the clock path; the values table listener
	    // depends on that index.
	    rightTabFolder = new TabFolder(editRightPanel, SWT.NONE);
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gridLayout = new GridLayout(2, false);
		rightTabFolder.setLayout( gridLayout );
		rightTabFolder.setLayoutData(gridData);
	    
	    TabItem tabItemPossibleSettings = new TabItem(rightTabFolder, SWT.NONE);
	    tabItemPossibleSettings.setText(Messages.TimingDialog_Text_PossibleSettings);
	    
	    possibleSettingsPanel = new Composite(rightTabFolder, SWT.NONE);
		gridLayout = new GridLayout( 2, false );
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		possibleSettingsPanel.setLayout( gridLayout );
		possibleSettingsPanel.setLayoutData(gridData);
	    
		Label labelPossibleSettings = new Label(possibleSettingsPanel, SWT.NONE);
		labelPossibleSettings.setText(Messages.TimingDialog_Text_SelectClockCnf);
		
		possibleSettingsModes = new Combo(possibleSettingsPanel, SWT.NONE | SWT.DROP_DOWN | SWT.READ_ONLY );
	    	    
	    possibleSettingsModes.addSelectionListener(new SelectionListener() 
	    {
	    	public void widgetDefaultSelected(SelectionEvent e) 
			{
	    		selectPossibleModes(possibleSettingsModes.getSelectionIndex());
			}
			public void widgetSelected(SelectionEvent e) 
			{
				selectPossibleModes(possibleSettingsModes.getSelectionIndex());
			}
	    });
	    
	    tablePossibleSettingsPanel = new Composite(possibleSettingsPanel, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		gridData.verticalSpan = 1;
		gridData.widthHint = 350;
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		tablePossibleSettingsPanel.setLayout( gridLayout );
		tablePossibleSettingsPanel.setLayoutData(gridData);

		// The first column has zero width; the real data columns start at index 1, as the row text
		// arrays and getPossibleSettings expect.
		tablePossibleSettings = new Table(tablePossibleSettingsPanel, SWT.SINGLE | SWT.BORDER |SWT.H_SCROLL | SWT.V_SCROLL |SWT.FULL_SELECTION | SWT.RIGHT);
		tablePossibleSettings.setHeaderVisible(true);
		tablePossibleSettings.setLinesVisible(true);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 350;
		tablePossibleSettings.setLayoutData(gridData);

	    tablePossibleSettings.addControlListener(new ControlAdapter() 
	    {
	      public void controlResized(ControlEvent e) {
	        // resizeColumns splits the client width among the data columns. Its own guard stops
	        // the nested resize events that setting widths can cause.
	        resizeColumns(tablePossibleSettings);
	      }
	    } );

	    
	    tablePossibleSettings.addMouseListener(new MouseListener()
	    {
			@Override
			public void mouseDoubleClick(MouseEvent arg)
			{
				// Finds the cell under the double click. Any column past 2 (the step column) is
				// mapped to column 1, so a step value is never copied into the value.
				Point coords = new Point(arg.x,arg.y);
				TableItem item = tablePossibleSettings.getItem(coords);
				int column = -1;
				if(item != null)
				{
		            int n = tablePossibleSettings.getColumnCount();
		            for(int i=0; i<n; i++)
		            {
		              Rectangle rect = item.getBounds(i);
		              if(rect.contains(coords))
		              {
		            	  column = i <= 2 ? i : 1;
		            	  break;
		              }
		            }
		            if(arg.count > 1)
		            {				
		            	// The target is the selected row of the values table, or the only row when
		            	// nothing is selected and the table has one row.
		            	int index = tableValues.getSelectionIndex();
		    			if (index == -1 && valuesContent.length == 1)
		    				index = 0;
		    			if(index != -1 && index < valuesContent.length)	//Avoid array out of bounds exception.
		    			{
		    				TimingValueItem timingItem = (TimingValueItem) valuesContent[index];

		    				// A blank cell, such as the To column of a single-value row, falls
		    				// back to the From or Value column.
		    				if("".equals(item.getText(column)))
		    					column=1;

		    				// parseNumberValue yields the number text in [0] and the unit in [1].
		    				// Here 0.0 and defaultUnit are the defaults when the cell text lacks
		    				// them.
		    				String []parsedValue = settings.parseNumberValue(item.getText(column), 0.0, defaultUnit);
		    				timingItem.value = Double.parseDouble(parsedValue[0]);
		    				timingItem.unit = parsedValue[1];
		    				hasBeenModified = true;
							sendSettingsToPE(copyFromTableIntoSettings(), null, false);
							tableValuesViewer.refresh(timingItem);
		    			}
		            }
				}
				// Runs after every double click, even one outside any row, so textError always
				// matches the current values.
				checkValuesCorrect();
			}

			@Override
			public void mouseDown(MouseEvent arg)
			{
				/*--------*/
			}

			@Override
			public void mouseUp(MouseEvent arg)
			{
				/*--------*/
			}	    	
	    });		
	    tabItemPossibleSettings.setControl(possibleSettingsPanel);

	    
	    //Item for clock path.
	    TabItem tabItemClockPath = new TabItem(rightTabFolder, SWT.NONE);
	    tabItemClockPath.setText(Messages.TimingDialog_Text_ClockPath);
	    
	    //Layout for the tab folder clock path
	    clockPathPanel = new Composite(rightTabFolder, SWT.NONE);
		gridLayout = new GridLayout( 2, false );
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		clockPathPanel.setLayout( gridLayout );
		clockPathPanel.setLayoutData(gridData);	    
		Label labelClockPath = new Label(clockPathPanel, SWT.NONE);
		labelClockPath.setText(Messages.TimingDialog_Text_Select_ClockCnf);

		clockPathModes = new Combo(clockPathPanel, SWT.NONE | SWT.DROP_DOWN | SWT.READ_ONLY );
	    clockPathModes.addSelectionListener(new SelectionListener() 
	    {
	    	public void widgetDefaultSelected(SelectionEvent e) 
			{
	    		selectClockPathMode(clockPathModes.getSelectionIndex(), tableValues.getSelectionIndex());
			}
			public void widgetSelected(SelectionEvent e) 
			{
				selectClockPathMode(clockPathModes.getSelectionIndex(), tableValues.getSelectionIndex());
			}
	    });
	    // Stays disabled here and again in initializeFormData, so the clock path mode cannot be
	    // picked from this combo.
	    clockPathModes.setEnabled(false);
	    
	    // NO_FOCUS and HIDE_SELECTION make this a display-only table.
	    tableClockPathViewer = new TableViewer(clockPathPanel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.NO_FOCUS);

		tableClockPath = tableClockPathViewer.getTable();
		tableClockPath.setHeaderVisible(true);
		tableClockPath.setLinesVisible(true);
		tableClockPath.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		providerClkPath = new TimingClockPathProvider();		
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 350;
		gridData.horizontalSpan = 2;
		tableClockPath.setLayoutData(gridData);
		createClockPathTableColumns(tableClockPathViewer);
		tabItemClockPath.setControl(clockPathPanel);	    
	    
  		// Single shared error area. checkValuesCorrect writes numeric input errors, duplicate-list
  		// errors and textErrorString into it.
  		textError = new Text( parent, SWT.BORDER | SWT.WRAP );
  		textError.setText(EMPTY_STRING);
  		textErrorString = EMPTY_STRING;  		
  		textError.setEditable(false);
  		textError.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
  		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
  		gridData.horizontalSpan = 2;
  		gridData.widthHint = 350;
  		gridData.heightHint = 30;
  		textError.setLayoutData(gridData);
  		
  		// Initialize content.
  		initializeFormData();
  		
  		//start the thread to check for boundaries initialized
  		if( !boundariesInitialized )
  			boundariesThreadCheck();
  		
	    // Sets the same help id as setContextHelp, now that the shell content exists.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.freescale.lorridor.ui.inspector.TimingDlg");
	    parent.layout(true);
	    dialogControl = parent;	    
	    // Adds the shell resize listener last, after dialogControl is set, which the listener lays
	    // out.
	    createListeners();	    
		return parent;
	}

	/**
	 * Sets advanced prescalers visibility while inside the table layout.
	 */
	protected void setAdvancedPrescalersVisibility()
	{
		// The XOR is true only when the toggle state and the table visibility differ.
		// initializeFormData hides the table before selecting the toggle so this check sees a
		// change.
		boolean changed =  advancedButton.getSelection() ^ prescalersTable.getVisible();

		if(!changed) return;
		
		if(advancedButton.getSelection())
		{
			advancedButton.setText(Messages.TimingDialog_Text_AdvancedOff);
			prescalersTable.setHeaderVisible(true);
			prescalersTable.setVisible(true);
			// When the settings contain an item-specific clock configuration control, the toggle
			// is hidden once opened, so the panel cannot be collapsed.
			if(settings.containsItemSpecificClockCfgControl())
				advancedButton.setVisible(false);
			
		    // A height hint of 65 with exclude false brings the table back into the grid;
		    // parent.layout applies it before the refresh.
		    GridData data = (GridData)(prescalersTable.getLayoutData());
		    data.heightHint = 65;
		    prescalersTable.setLayoutData(data);
		    data.exclude = false;
		    parent.layout(true);
			prescalersTableViewer.refresh();
		}
		else
		{
			advancedButton.setText(Messages.TimingDialog_Text_AdvancedOn);
			prescalersTable.setHeaderVisible(false);
			prescalersTable.setVisible(false);

		    GridData data = (GridData)(prescalersTable.getLayoutData());
		    data.heightHint = 0;
		    data.exclude = true;
		    prescalersTable.setLayoutData(data);
		    parent.layout(true);
		}
	}
	
	/**
	 * Rebuilds the prescaler columns from scratch. One fixed 130-pixel column comes first, then
	 * one editable column per speed mode name except the first, then a column for adjusted values.
	 * For names [n0, n1, n2], n1 edits speed mode 0 and n2 edits speed mode 1. It expects
	 * clockSourcesAndPrescalers to be set, because its hint becomes the tooltip.
	 */
	void createPrescalersTableColumns()
	{
        TableColumn[] columns = prescalersTable.getColumns();
        for(final TableColumn column : columns)
            	column.dispose();		
		
		TableViewerColumn col = new TableViewerColumn(prescalersTableViewer, SWT.NONE);
		col.getColumn().setWidth(130);
		col.getColumn().setResizable(false);
		
		prescalersTable.setToolTipText(clockSourcesAndPrescalers.getHint());
		
		if(possibilities != null)
		{
			boolean first = true;
			int idx = 0;
			String speedModeName;
			TableViewerColumn col1;
	        for (Iterator<String> iter = possibilities.speedModesNames.iterator(); iter.hasNext(); )
	        {
	        	speedModeName = iter.next();
	        	
		        if(first)
		        {
		        	first = false;
		        	continue;
		        }
		        
				col1 = new TableViewerColumn(prescalersTableViewer, SWT.NONE);
				col1.getColumn().setWidth(100);
				col1.getColumn().setText(speedModeName);
	
				PrescalersEditingSupport editingSupport = new PrescalersEditingSupport(prescalersTableViewer);
	            editingSupport.setSpeedMode(idx++);
	            col1.setEditingSupport(editingSupport);
	        }

	        TableViewerColumn col2 = new TableViewerColumn(prescalersTableViewer, SWT.NONE);
			col2.getColumn().setWidth(150);
			col2.getColumn().setText(Messages.TimingDialog_Text_AdjustedValues);
	        
		}
		// Content and label provider are attached only on the first call; later calls only replace
		// the columns.
		if(prescalersTableViewer.getContentProvider() == null)
		{
			prescalersTableViewer.setContentProvider(providerClkSources);
			prescalersTableViewer.setLabelProvider(providerClkSources);
		}
	}
	
	/**
	 * Builds four columns: an icon, the name, the prescaler value and the output frequency. Each
	 * column's tooltip is the row hint, or the row name when the hint is empty.
	 */
	private void createClockPathTableColumns(TableViewer clockPathTableViewer)
	{
        TableColumn[] columns = tableClockPath.getColumns();
        for(final TableColumn column : columns)
            	column.dispose();		
        
        clockPathTableViewer.setContentProvider(providerClkPath );        

		TableViewerColumn col1 = new TableViewerColumn(clockPathTableViewer, SWT.NONE);
		col1.getColumn().setWidth(25);
		col1.getColumn().setResizable(false);		
		col1.setLabelProvider(new ColumnLabelProvider() {
			
			public String getText(Object element) {
				// The icon column shows only the image.
				return null;
			}
			
			/**
			 * The image representation of the row.
			 */
			@Override
			public Image getImage(Object element)
			{
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					return SharedPEImages.getPEImage(row.icon);
				}
				return null;
			}
			
			public String getToolTipText(Object element)
			{
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					if(EMPTY_STRING.equals(row.hint))
						return row.name;
					return row.hint;
				}				
				return null;
			}
		} );

		TableViewerColumn colName = new TableViewerColumn(clockPathTableViewer, SWT.NONE);
		colName.getColumn().setWidth(130);
		colName.getColumn().setText(Messages.TimingDialog_Column_Name);
		colName.getColumn().setAlignment(SWT.RIGHT);
		colName.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element) {
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					return row.name;
				}
				return null;
			}
			public String getToolTipText(Object element)
			{
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					if(EMPTY_STRING.equals(row.hint))
						return row.name;
					return row.hint;
				}
				return null;
			}
		});
		
		TableViewerColumn colPrescVal = new TableViewerColumn(clockPathTableViewer, SWT.NONE);
		colPrescVal.getColumn().setWidth(80);
		colPrescVal.getColumn().setText(Messages.TimingDialog_Column_PrescValue);
		colPrescVal.getColumn().setAlignment(SWT.RIGHT);
		colPrescVal.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element) {
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					return row.prescVal;
				}
				return null;
			}
			public String getToolTipText(Object element)
			{
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					if(EMPTY_STRING.equals(row.hint))
						return row.name;
					return row.hint;
				}
				return null;
			}
		});

		TableViewerColumn colFreq = new TableViewerColumn(clockPathTableViewer, SWT.NONE);
		colFreq.getColumn().setWidth(90);
		colFreq.getColumn().setText(Messages.TimingDialog_Column_Frequency);
		colFreq.getColumn().setAlignment(SWT.RIGHT);
		colFreq.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element) {
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					// Frequencies at or below 1e-9 Hz count as not set and are left blank.
					if (row.outputFreq <= 1.0E-09)
						return EMPTY_STRING;
					// The frequency is formatted by NumberFormatter, which picks a unit from
					// TimingSettings.STR_UNITS_FREQ.
					return NumberFormatter.formatWithBestUnits(row.outputFreq, 3, "Hz", TimingSettings.STR_UNITS_FREQ, false);
				}
				return null;
			}
			public String getToolTipText(Object element)
			{
				if(element instanceof TimingClockPathRow)
				{
					TimingClockPathRow row = (TimingClockPathRow) element;
					if(EMPTY_STRING.equals(row.hint))
						return row.name;
					return row.hint;
				}				
				return null;
			}
		});
		// The tooltips are shown through SWTFactoryProxy's HTML tooltip support, so row hints can
		// carry markup.
		SWTFactoryProxy.INSTANCE.enableHtmlTooltipFor(clockPathTableViewer);
		
	}
	
	private void createListeners()
	{
		// Re-lays out the whole dialog content on each shell resize or maximize, as long as the
		// content still exists.
		shellListener = new Listener() 
		{
			/**
			 * This method gets invoked when the shell gets resized or maximized.
			 */
			public void handleEvent(Event event) 
			{
				if( dialogControl != null && !dialogControl.isDisposed() )
					dialogControl.layout(true);
			}
		};//shellListener
		
		getShell().addListener(SWT.Resize, shellListener);
	}
	
	@Override
	public boolean close()
	{
		// The listener is removed while the shell still exists, before super.close disposes it.
		getShell().removeListener(SWT.Resize, shellListener);
		return super.close();
	}

	@Override
	protected void handleShellCloseEvent()
	{
		// Escape and the window close button act as the Cancel button, so sent edits are undone.
		// While OK or Cancel is closing the dialog, Cancel is disabled and they do nothing.
		if(btnCancel.isEnabled())
			performCancel();
	}

	/**
	 * Fill in the content and description.
	 */
	private void attachLabelProvider(TableViewer viewer)
	{
		viewer.setLabelProvider(new ValuesTableLabelProvider());
	}
	
	/**
	 * Create the values table viewer with its content provider, cell modifier and cell editors.
	 */
	private void attachEditorsToTableValues(Table table)
	{
		// The content provider returns the input array as is, so the viewer input must be
		// valuesContent, an Object[] of TimingValueItem.
		tableValuesViewer = new TableViewer(table);
		tableValuesViewer.setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement) 
			{
				return (Object[]) inputElement;
			}
			public void dispose() {/*ignored*/}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {/*ignored*/}
		});
		
		tableValuesViewer.setCellModifier(new ICellModifier()
		{
			// Only the label column is read-only; it also has no cell editor.
			public boolean canModify(Object element, String property) 
			{
				return !PROPERTY_LABEL.equals(property);
			}

			public Object getValue(Object element, String property)
			{
				// The value column edits text; an automatic row shows AUTO_VALUE.
				if (PROPERTY_VALUE.equals(property))
				{
					if(((TimingValueItem) element).isAutoValue)
						return AUTO_VALUE;
					return NumberFormatter.formatDoubleToNiceString(((TimingValueItem) element).value.doubleValue());
				}
				if(PROPERTY_LABEL.equals(property))
					return ((TimingValueItem) element).name;
				if (PROPERTY_UNIT.equals(property))
				{
					// The unit column returns an index for the combo editor instead of text.
					if(((TimingValueItem) element).isAutoValue)
						return EMPTY_STRING;
					// The combo editor expects an index into unitsTable, which is -1 for an
					// unlisted unit.
					return unitsTable.indexOf(((TimingValueItem) element).unit);
				}
				// Fallback text for an unknown property.
				return Messages.TimingDialog_ErrorTag;
			}//getValue
			
			public void modify(Object element, String property, Object value) 
			{
				// JFace passes the TableItem to modify, not the element, so the row object is read
				// from getData.
				TableItem tableItem = (TableItem) element;
				TimingValueItem data = (TimingValueItem) tableItem.getData();
				if (PROPERTY_VALUE.equals(property))
				{
					if(data.isAutoValue)
						return;
					// The row's current value and unit are the parse defaults, so typing only a
					// number keeps the old unit. An empty number part becomes NaN.
					String []parsedValue = settings.parseNumberValue(value.toString(), data.value, data.unit);
					Double parsedDoubleVal = EMPTY_STRING.equals(parsedValue[0]) ? Double.NaN : Double.parseDouble(parsedValue[0]);
					// An edit that changes nothing returns early and sends nothing. "us" and the
					// micro-sign spelling count as the same unit, so 10 "us" retyped as 10 µs is
					// not a change.
					if(data.value != null && data.unit != null && data.value.compareTo(parsedDoubleVal) == 0 && 
							(data.unit.equals(parsedValue[1]) || "us".equals(data.unit) && "\u00b5s".equals(parsedValue[1]) ) )
						return;
					data.value = parsedDoubleVal;
					data.unit = parsedValue[1];
				}
				else if (PROPERTY_UNIT.equals(property))
				{
					// The combo editor reports -1 when no item is chosen; that edit is ignored.
					int index = (Integer) value;
					if(index < 0)
						return;
					data.unit = unitsTable.elementAt(index);
					// The first row's unit feeds the error-unit combo, so that combo is rebuilt
					// for the new unit.
					selectErrorUnits(null);
				}
				// Order matters. The edit is sent first, the row is redrawn, the possible settings
				// are reformatted in the new unit, and the validation runs last against the copied
				// settings.
				hasBeenModified = true;
				sendSettingsToPE(copyFromTableIntoSettings(), null, false);				
				tableValuesViewer.refresh(data);
				
				//Update values in Possible settings tab.
				fillInPossibleSettings();
				
				checkValuesCorrect();
			}//Modify
		});
		
		// Starts with the tick units; initializeFormData replaces the items with
		// settings.getUnitsTable().
		unitsCombo = new ComboBoxCellEditor(table, TimingSettings.STR_UNITS_TICKS, SWT.READ_ONLY);		
		tableValuesViewer.setCellEditors(new CellEditor[] { null, new TextCellEditor(table), unitsCombo });
		tableValuesViewer.setColumnProperties(new String[] {PROPERTY_LABEL, PROPERTY_VALUE, PROPERTY_UNIT});		
	}

	/**
	 * Send current settings back to PE to enable recalculation of all timings.
	 * Done asynchronously in a separate thread.
	 * @param settingsToSend - Current edited timing settings to be sent.
	 * @param notifyObject - Object to notify when the settings have been sent, may be null.
	 * @param setClosingDialog - Value of the closing flag set before the notification.
	 */
	protected void sendSettingsToPE(final TimingSettings settingsToSend, final Object notifyObject, final boolean setClosingDialog)
	{		
		// Each send gets its own thread, and all of them lock communicationElement, so sends reach
		// the property view one at a time in lock order. Each thread calls setExtraValue and
		// schedules a UI refresh. It then updates the adjusted values and clock path and finally
		// wakes notifyObject if one was given.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{					
				//Wait for the synchronization on communicated element.
				synchronized (communicationElement) 
				{
					((IPropertyView)communicationElement).setExtraValue(settingsToSend);	//Set present property view value to PE.
					// The UI part is skipped once the shell is gone, but the value is still sent
					// and the notification below still happens.
					if( getShell()!= null && !getShell().isDisposed() )
					{
						UIJobHelper.runUIJobSystem(new Runnable()
						{
							@Override
							public void run() 
							{	
								// Mirrors the new init value into the cell editor that opened the
								// dialog; setCellEditor must have been called first.
								cellEditor.externDoSetValue(settingsToSend.initValueAutomatic ? AUTO_VALUE : settingsToSend.initValue);
								updateErrorMessage();
								checkValuesCorrect();								
							}
						}, fDisplay);
					}
					// Runs on this worker thread; it posts its own UI jobs for widget work.
					updateAdjustedValuesAndClockPath();
					
					if (notifyObject != null )
					{
						// The flag is set before notify, so a waiter that checks it under the lock
						// sees the final value whether or not it was already waiting.
						closeDialog = setClosingDialog;
						synchronized (notifyObject)
						{
							notifyObject.notify();	// Wake up the waiting thread.
						}
					}
				}//synchronized
			}
		}, Messages.TimingDialog_Job_Title_SendSettings).start();
	}
	
	/**
	 * The index is not used; fillInPossibleSettings reads possibleSettingsModes itself.
	 */
	protected void selectPossibleModes(int selectionIndex)
	{
		if (this.possibilities == null)
			return;
		
		fillInPossibleSettings();
	}

	protected void selectClockPathMode(int speedModeIndex, int selectedValueIndex)
	{
		// Negative indexes become 0, so with nothing selected the first speed mode and the first
		// value row are used.
		if(speedModeIndex <= 0)	//Use the first mode if nothing is selected.
			speedModeIndex = 0;
		
		if(selectedValueIndex <= 0) //Use the first value if nothing is selected.
			selectedValueIndex = 0;
		
		// Shows the error label instead of the table when the clock path reports an error for this
		// mode and row, or when the possibilities carry a non-empty variant message for this speed
		// mode index.
		Types.TSpeedMode mode = Types.TSpeedMode.values()[speedModeIndex];
		
		// If clock path element is wrong, display an error.
		if( timingClockPath.isErrorInClockPath(mode, selectedValueIndex) || 
				!"".equals(possibilities.variantsErrorMessages.get(speedModeIndex)) )
		{
			// Excluding the hidden table from the GridLayout lets the error label take its space.
			tableClockPath.setVisible(false);
		    GridData gridData = (GridData)(tableClockPath.getLayoutData());
		    gridData.exclude = true;
			tableClockPath.setLayoutData(gridData);
			
			if(clockPathErrorLabel == null)
				clockPathErrorLabel = new Label(clockPathPanel, SWT.WRAP);
			clockPathErrorLabel.setVisible(true);
			gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
			gridData.widthHint = 300;
			gridData.exclude = false;
			gridData.horizontalSpan = 2;
			clockPathErrorLabel.setLayoutData(gridData);

			if(speedModeIndex >= 0)
			{
				// The clock path message has priority; the variant message is used only when the
				// path gives none.
				String labelText = timingClockPath.getClockPathErrorMessage(mode, selectedValueIndex);
				if(labelText == null)
					labelText = possibilities.variantsErrorMessages.get(speedModeIndex);

				clockPathErrorLabel.setText(labelText);				
				clockPathErrorLabel.setForeground(COLOR_RED_FOREGROUND);
			}
			clockPathPanel.layout();
		}
		else	// Display the clock path details.
		{
			if(clockPathErrorLabel != null)
			{
				clockPathErrorLabel.setVisible(false);
				GridData gridData = (GridData)(clockPathErrorLabel.getLayoutData());
				gridData.exclude = true;
				clockPathErrorLabel.setLayoutData(gridData);
			}
			
			GridData gridData = (GridData)(tableClockPath.getLayoutData());
			gridData.exclude = false;
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = true;
			tableClockPath.setEnabled(true);
			tableClockPath.setVisible(true);
			tableClockPath.setLayoutData(gridData);
			clockPathPanel.layout();			

			// The table input is the path for this mode and value row.
			tableClockPathViewer.setInput(timingClockPath.getClockPath(mode, selectedValueIndex));
			tableClockPathViewer.refresh(true);
		}		
	}


	protected int runtimeSettingsToId(String identifier)
	{
		// Linear lookup by text. An unknown text gives 0, the fixed value; for example "interval"
		// gives 1.
		for(int i=0; i<STR_RUN_TIME_SETTINGS_ALL.length; i++)
			if(STR_RUN_TIME_SETTINGS_ALL[i].equals(identifier))
				return RUN_TIME_SETTINGS_ALL[i];
		return 0;		
	}

	
	protected String runtimeSettingsIdToIdentifier(int id)
	{
		// Inverse of runtimeSettingsToId; an unknown id gives the fixed value text.
		for(int i=0; i<RUN_TIME_SETTINGS_ALL.length; i++)
			if(RUN_TIME_SETTINGS_ALL[i] == id)
				return STR_RUN_TIME_SETTINGS_ALL[i];
		return STR_RUN_TIME_SETTINGS_ALL[0];		
	}

	
	protected void selectRuntimeSettings(String textValue)
	{
		// The rows are rebuilt for the new mode before they are copied, so
		// copyFromTableIntoSettings sees the new row layout.
		if(settings != null)
		{
			settings.runtimeSetting = runtimeSettingsToId(textValue);
			
			hasBeenModified = true;
			fillInTimingValues();
			sendSettingsToPE(copyFromTableIntoSettings(), null, false);		
		}
	}

	
	protected void selectErrorUnits(String setUnits)
	{
		// Rebuilds the error-unit combo. Baud types get only "%". Capture types get only the first
		// row's unit and force absolute precision. Other types get the unit plus "%" or, in list
		// mode, "%" with a suffix. A change between percent and absolute converts the precision
		// text.
		if( settings != null && valuesContent != null && valuesContent.length > 0)
		{
			String select = setUnits;
			
			if(settings.timingType == Types.TTimingType.tmgBAUD || settings.timingType == Types.TTimingType.tmgBAUD_LIST)
 				comboErrorUnit.setItems(new String[] { "%" });
			else
			{
				//Reading first item from value table (init value or fixed value) to check units.
				TimingValueItem timingItem = (TimingValueItem) valuesContent[0];
				comboErrorUnit.removeAll();
				if(timingItem.unit != null)
					comboErrorUnit.add(timingItem.unit);
				// With no requested unit, the current precInProc decides between "%" and the first
				// row's unit.
				if(select == null || EMPTY_STRING.equals(select))
					select = settings.precInProc ? "%" : timingItem.unit;
				
				if(settings.timingType != Types.TTimingType.tmgCAPTURE)
				{
					if(settings.runtimeSetting == 2) //List of values
					{
						comboErrorUnit.add(new StringBuilder("%").append(Messages.TimingDialog_ErrorUnit).toString());
						// In list mode the plain "%" item does not exist, so a "%" request is
						// mapped to the suffixed item.
						if("%".equals(select))
							select = new StringBuilder("%").append(Messages.TimingDialog_ErrorUnit).toString();
					}
					else
						comboErrorUnit.add("%");
					editLeftPanel.layout();
				}
				else
					settings.precInProc = false;
			}
			
			// Falls back to "%" when the first row has no unit and absolute precision was asked
			// for.
			if(select == null || EMPTY_STRING.equals(select)) select = "%"; //@see previous if in case !precInProc.
			for(int i=0; i<comboErrorUnit.getItems().length; i++)
			{
				if(comboErrorUnit.getItems()[i].equals(select))
				{
					comboErrorUnit.select(i);
					break;
				}
			}
			
			// In automatic mode the precision is neither converted nor validated here.
			if(settings.initValueAutomatic)
				return;
			
			//If comboErrorUnit has changed from % to t or t to %.
			if(comboErrorUnit.getText().startsWith("%") != settings.precInProc)
			{
				// Converts the shown precision when the combo switches between percent and
				// absolute. With an init value of 10 ms and 5 %, switching to ms gives 10 × 5 ×
				// 0.01 = 0.5; switching back gives 0.5 × 100 / 10 = 5. A value that is not
				// positive, NaN included, leaves the text as it was.
				double precision;
				try
				{
					precision = Double.valueOf(textPrecision.getText());
				}
				catch( NumberFormatException e )
				{
					precision = settings.precision;
				}
		
				TimingValueItem f = (TimingValueItem) valuesContent[0];
				if(f != null)
				{
					if(settings.precInProc)
					{
						textPrecision.setText(NumberFormatter.formatDoubleToNiceString(f.value * precision * 0.01));
					}
					else
					{
						if(f.value > 0)
							textPrecision.setText(NumberFormatter.formatDoubleToNiceString(precision * 100 / f.value));
					}
					// The flag is updated only after the conversion, since the conversion
					// direction depends on its old value.
					settings.precInProc = comboErrorUnit.getText().startsWith("%");
				}
			}
			updateErrorMessage();
			checkValuesCorrect();
	    }
	}

	protected void setMinCounterTicks(int minCounterTicks)
	{
		// Runs on the UI thread and blocks it while the new tick count is sent. It waits up to 3
		// seconds for the send to signal synchroTimingPossibilitiesChanged, then reloads the
		// possibilities through a second send.
		if(settings == null)
			return;
		
		Cursor cursor = this.getShell().getCursor();
		// A wait cursor is shown during the blocking send and is disposed before the previous
		// cursor is put back.
		this.getShell().setCursor(new Cursor(this.getShell().getDisplay(), SWT.CURSOR_WAIT));
		
		settings.minCounterTicks = BigInteger.valueOf(minCounterTicks);
		hasBeenModified = true;
		fillInTimingValues();
		sendSettingsToPE(copyFromTableIntoSettings(), synchroTimingPossibilitiesChanged, false);		

		synchronized (synchroTimingPossibilitiesChanged) 
		{
			try {
				synchroTimingPossibilitiesChanged.wait(3000);
			} catch (InterruptedException e) {/*--------*/	}
		}		
		updateDataAndTimingPossibilities();
 
		getShell().getCursor().dispose();
		getShell().setCursor(cursor);		
	}

	/**
	 * User confirmed the dialog.
	 */
	protected void performConfirm()
	{
		// The confirmed initValue text becomes the dialog result that getValue returns.
		TimingSettings newSettings = copyFromTableIntoSettings();

		returnValue = newSettings.initValue;
		
		prepareForClosing();	
		// The waiter must start before the send, because waitForDialogClosePulse resets
		// closeDialog to false at once. Calling it after the send could erase the flag the send
		// thread sets. The flag also means a notify that arrives early is not lost.
		waitForDialogClosePulse();	// Thread waiting for the close notification.
		sendSettingsToPE(newSettings, synchroCloseDialog, true);
	}
	
	private void prepareForClosing()
	{
		// Disabling both buttons blocks repeated presses and tells handleShellCloseEvent to ignore
		// Escape while closing.
		btnOK.setEnabled(false);
		btnCancel.setEnabled(false);
		if(tablePossibleSettings != null)
			tablePossibleSettings.removeAll();
	}
	
	/**
	 * User canceled the dialog.
	 */	
	protected void performCancel()
	{
		// The result is the backup's initValue. If anything was sent during editing, the backup is
		// sent back so the other side returns to its earlier state before the close. Otherwise the
		// dialog closes at once.
		returnValue = settingsBackup.initValue;
		prepareForClosing();
		
		if(hasBeenModified)
		{
			waitForDialogClosePulse();	// Thread waiting for the close notification.
			this.sendSettingsToPE(settingsBackup, synchroCloseDialog, true);
		}
		else
			close();
	}

	/**
	 * Creates the test case, fired only on debug.
	 */
	protected void performCreateTestCase()
	{
		// Only for the debug button. The timing element from getExtraValue(5) is extended with a
		// Result element holding the possible settings table, then opened in an editor as
		// testcase.xml.
		if(communicationElement == null)
			return;

		Element element = (Element) ((IPropertyView)communicationElement).getExtraValue(5);
		//wrap the possible settings from the dialog with the timing element
		Element e = new Element("Result"); //$NON-NLS-1$
		e.addContent( getPossibleSettings() );
		UtilsXML.writeElement(element, "Result", e); //$NON-NLS-1$
		InputStream inputStream = UtilsXML.saveElementToStream(element);
		EditorHelper.openFileEditor("testcase.xml", inputStream); //$NON-NLS-1$
		try {
			// The stream is closed after the editor has been given it.
			inputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One Row element per table row, with an Item for each of columns 1 to 3. A TypicalValue
	 * marker follows any non-empty cell drawn in blue, which is how fillInPossibleSettings marks
	 * typical values.
	 */
	@SuppressWarnings("unchecked")
	public Element getPossibleSettings()
	{
		Element result = new Element("PossibleSettings"); //$NON-NLS-1$
		for ( TableItem tableItem : tablePossibleSettings.getItems() )
		{
			Element element = new Element("Row");  //$NON-NLS-1$
			result.addContent( element );
			for (int i = 1; i < 4; i++)
			{
				Element item = new Element("Item");  //$NON-NLS-1$
				String text = tableItem.getText(i);
				item.setText( text );
				element.addContent( item );
				if( !UtilsText.isEmpty( text ) && ( tableItem.getForeground(i).equals(tablePossibleSettingsPanel.getDisplay().getSystemColor(SWT.COLOR_BLUE)) ) )
				{
					item = new Element("TypicalValue");  //$NON-NLS-1$
					item.setText("true"); //$NON-NLS-1$
					element.addContent( item );
				}// if
			}// for
		}//for
		return result;
	}
	/**
	 * Set the context help id.
	 */
	private void setContextHelp()
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.freescale.lorridor.ui.inspector.TimingDlg");
	}
	
	/**
	 * Context help requested.
	 */
	protected void performHelp()
	{
		// Help opens a page from the bundled user manual through the workbench help system, not
		// the context id.
		final IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();

		Action helpAction = new Action()
		{
			@Override
		    public void run() 
		    {
		        helpSystem.displayHelpResource("/com.freescale.doc.mcu.lorridor.usersmanual/html/beantiming.html");
		    }
		};
		helpAction.run();
	}
	
	/**
	 * Resets closeDialog, then starts a thread that waits on synchroCloseDialog until the flag is
	 * set or 20 seconds pass, and closes the dialog on the UI thread. The flag is rechecked after
	 * every wait, so spurious wakeups do not close early.
	 */
	private void waitForDialogClosePulse()
	{
		closeDialog = false;
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				int time = 0;
				// time counts whole slices, not the real time waited: without a notification the
				// loop runs four 5-second waits.
				synchronized (synchroCloseDialog)
				{
					while( !closeDialog && time < WAIT_CLOSE_TIMEOUT_MAX )
					{
						try 
						{
							synchroCloseDialog.wait(WAIT_CLOSE_TIMEOUT);
						}
						catch (InterruptedException e) 
						{	
							e.printStackTrace();
						}
						time += WAIT_CLOSE_TIMEOUT;
					}//while
				}
				// close must run on the UI thread, and only if the shell has not been disposed in
				// the meantime.
				if( getShell()!= null && !getShell().isDisposed() )
				{
					UIJobHelper.runUIJobSystem(new Runnable()
					{
						@Override
						public void run() 
						{	
							if( !getShell().isDisposed() )
								close();
						}
					}, fDisplay);
				}
			}//run
		}, Messages.TimingDialog_Job_Title_Close).start();
	}	
	/**
	 * Initialize from PE input.
	 * Can be called again while the dialog is open to refresh its data.
	 */
	void initializeFormData() 
	{
		// Loads all data from the property view into the widgets. The work runs in a Runnable,
		// directly when already on the UI thread and otherwise as a UI job that is waited for. A
		// return without settings leaves boundariesInitialized false, so the polling thread tries
		// again.
		if( getShell() != null && !getShell().isDisposed() )
		{
			try 
			{		
				Runnable runnable = new Runnable() 
				{
					@Override
					public void run() 
					{		
						// The current cursor is kept so it can be put back on both exit paths of
						// the runnable.
						Cursor cursor = TimingDialog.this.getShell().getCursor();
						TimingDialog.this.getShell().setCursor(new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT));						
						
						Object extraValue = ((IPropertyView)communicationElement).getExtraValue(1); 
						// The fields are cleared first, so a retry that finds no data does not
						// keep stale objects.
						possibilities = null;
						settings = null;
						clockSourcesAndPrescalers = null;
						
						if(extraValue instanceof TimingPossibilities)
							possibilities = (TimingPossibilities) extraValue;
	
						extraValue = ((IPropertyView)communicationElement).getExtraValue(2);
						// The advanced panel starts open when the items level is above zero;
						// otherwise the checks further down decide.
						boolean advancedEnabled = (PEApplication.getItemsLevel() > 0); 
						if(extraValue != null && extraValue instanceof TimingClockSourceAndPrescalerSettings)
						{
							clockSourcesAndPrescalers = (TimingClockSourceAndPrescalerSettings) extraValue;		
							createPrescalersTableColumns();
							try
							{
								// If the prescaler data cannot be set as input, the advanced
								// features are turned off rather than failing the whole load.
								prescalersTableViewer.setInput(clockSourcesAndPrescalers);
							}
							catch(Exception e)
							{
								//The input could not be set, the advanced settings are not available.
								advancedButton.setEnabled(false);
								clockSourcesAndPrescalers = null;					
							}
						}
						else
						{
							// There is no advanced button in this case.
							advancedButton.setEnabled(false);
							clockSourcesAndPrescalers = null;
							advancedEnabled = false;
						}
						updateErrorMessage();				
	
						extraValue = ((IPropertyView)communicationElement).getExtraValue(0);
						if(extraValue instanceof TimingSettings)
						{
							settings = (TimingSettings) extraValue;
							try 
							{
								// The backup is a clone, because edits change settings in place
								// and Cancel needs the old values.
								settingsBackup = (TimingSettings) settings.clone();
							} catch (CloneNotSupportedException e) 
							{
								Logging.log(UtilsText.safeString(Messages.TimingDialog_Error_CannotCloneSettings), "com.freescale.lorridor.ui.inspector", Logging.LEVEL_ERROR);
								e.printStackTrace();
								settingsBackup = settings;
							}
							fillInTimingValues();
						}
						else
						{
							// Without settings nothing below can be filled in, so only the error is shown.
							comboRuntime.setItems(new String[] { Messages.TimingDialog_Error });
							getShell().getCursor().dispose();
							getShell().setCursor(cursor);
							return;
						}				
						// An empty default unit falls back to DEFAULT_UNIT_MASTER, and "us" is
						// shown as the micro sign. defaultUnit is static, so every dialog instance
						// shares it.
						defaultUnit = new String(settings.getDefaultUnit());
						if(EMPTY_STRING.equals(defaultUnit))
							defaultUnit = DEFAULT_UNIT_MASTER;
						if("us".equals(defaultUnit))		
							defaultUnit = "\u00b5s";	// greek char m: mu
						unitsTable = settings.getUnitsTable();
	
						// Without possibilities the mode combos stay as they are until a retry finds them.
						if(possibilities != null)
						{
							//Set possible modes to speed modes combo box (Possible settings tab).
							possibleSettingsModes.setItems(possibilities.speedModesNames.toArray(new String[0]));
							// The possible-settings combo lists all speed mode names and starts on
							// the first.
							possibleSettingsModes.select(0);
							//Set modes to clock path mode combo box (Clock path tab).
							ArrayList<String> speedModeNames = (ArrayList<String>) possibilities.speedModesNames.clone();
							// The clock path combo omits the first name when there are at least
							// two; [n0, n1, n2] gives [n1, n2].
							if(speedModeNames.size() >= 2)
								speedModeNames.remove(0);
							clockPathModes.setItems(speedModeNames.toArray(new String[0]));
							clockPathModes.select(0);
							clockPathModes.setEnabled(false);
						}
						
						extraValue = ((IPropertyView)communicationElement).getExtraValue(4);
						if(extraValue instanceof TimingClockPath)
						{
							timingClockPath = (TimingClockPath) extraValue;
							// The clock path starts at the first speed mode and the first value
							// row.
							Types.TSpeedMode mode = Types.TSpeedMode.values()[0];
							tableClockPathViewer.setInput(timingClockPath.getClockPath(mode, 0));
						}
						
						fillInPossibleSettings();
		
						//Set unit combo data
		   				String units [] = new String[unitsTable.size()];
		   				units = unitsTable.toArray(units);
		   				unitsCombo.setItems(units);
		
						selectErrorUnits(settings.precInProc ? "%" : null);
		
						//Set minimal counter ticks		
						if(settings.minCounterTicks.compareTo(BigInteger.ZERO) >= 0 && settings.minCounterTicksHint != null )
						{
							// The minimal-ticks controls are shown only for a non-negative tick
							// count with a hint; the hint becomes their HTML tooltip.
							minTimerTicks.setVisible(true);
							if( minTimerTicks != null )
								SWTFactoryProxy.INSTANCE.createHtmlTooltip( minTimerTicks, settings.minCounterTicksHint );
	
							spinnerMinTimerTicks.setVisible(true);
							spinnerMinTimerTicks.setSelection(settings.minCounterTicks.intValue());
							if( spinnerMinTimerTicks != null )
								SWTFactoryProxy.INSTANCE.createHtmlTooltip( spinnerMinTimerTicks, settings.minCounterTicksHint );		
						}
												
						// Hide advanced panel by default, but open if there is specific clock configuration.
						if(advancedButton.isEnabled()) 
						{
							// The advanced panel also opens when any requested clock source or
							// prescaler is set for some speed mode, or any enabled-configuration
							// entry exists. A value counts as set if it is non-null and either not
							// a Long or a Long of at least 0; -1 means automatic.
							if(!advancedEnabled && settings != null && clockSourcesAndPrescalers != null)
							{						
								int cnt = settings.reqSrcClkPresc.length; 
								for(int i=0; i < cnt; i++)
									if(settings.reqSrcClkPresc[i] != null &&  
											(!(settings.reqSrcClkPresc[i] instanceof Long) || (Long)(settings.reqSrcClkPresc[i]) >= 0) )
									{
										advancedEnabled = true;
										break;
									}
								cnt = settings.reqDevPresc.length; 
								for(int i=0; i < cnt; i++)
									if(settings.reqDevPresc[i] != null &&  
											(!(settings.reqDevPresc[i] instanceof Long) || (Long)(settings.reqDevPresc[i]) >= 0) )
									{
										advancedEnabled = true;
										break;
									}
								cnt = settings.reqExtCompPresc.length; 
								for(int i=0; i < cnt; i++)				
									if(settings.reqExtCompPresc[i] != null &&  
											(!(settings.reqExtCompPresc[i] instanceof Long) || (Long)(settings.reqExtCompPresc[i]) >= 0) )
									{
										advancedEnabled = true;
										break;
									}
								cnt = settings.enabledClkCnfgs.length; 
								for(int i=0; i < cnt; i++)
									if(settings.enabledClkCnfgs[i] != null)
									{
										advancedEnabled = true;
										break;
									}
							}
							if(advancedEnabled)
							{
								// The table is made invisible before the toggle is selected, so
								// the XOR check in setAdvancedPrescalersVisibility sees a change
								// and opens the panel.
								prescalersTable.setVisible(false);
								advancedButton.setSelection(true);
		    					setAdvancedPrescalersVisibility();
							}
						}
						checkValuesCorrect();
						updateAdjustedValuesAndClockPath();
	
						// Automatic mode is switched off when a message from the other side is
						// pending, so the user sees and edits the value.
						if(!EMPTY_STRING.equals(textErrorString) && settings.initValueAutomatic)
							settings.initValueAutomatic = false;
						
						automaticSettings.setSelection(settings.initValueAutomatic);
						// setAutomaticValue also refills both tables and the error units, so it
						// comes last.
						setAutomaticValue(settings.initValueAutomatic);
						
						getShell().getCursor().dispose();
						getShell().setCursor(cursor);
					}
				};//do initialization
	
				// join makes a call from the polling thread return only after the UI work is done;
				// an interrupt ends the wait early and is ignored.
				if(Display.getCurrent() != null)
					runnable.run();
				else
					UIJobHelper.runUIJobSystem(runnable, fDisplay).join(); // Wait for the ending of this job to return properly.
			} 
			catch (InterruptedException e) 
			{
				/*--------*/
			}
		}//!disposed
	}
	
	void updateDataAndTimingPossibilities()
	{		
		// Runs as a UI job. It sends the current values and waits up to 3 seconds for
		// synchroTimingPossibilitiesChanged, then reloads the possibilities from getExtraValue(1)
		// and refills the possible settings table.
		if( getShell()!= null && !getShell().isDisposed() )
		{
			//Wait for the synchronization during possible settings calculation.
			UIJobHelper.runUIJobSystem(new Runnable()
			{
				@Override
				public void run() 
				{
					Cursor cursor = TimingDialog.this.getShell().getCursor();
					TimingDialog.this.getShell().setCursor(new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT));
					
					sendSettingsToPE(copyFromTableIntoSettings(), synchroTimingPossibilitiesChanged, false);		
					
					synchronized (synchroTimingPossibilitiesChanged) 
					{
						try {
							synchroTimingPossibilitiesChanged.wait(3000);
						} catch (InterruptedException e) {	/*---------*/	}
					}
					updateErrorMessage();
					
					Object extraValue = ((IPropertyView)communicationElement).getExtraValue(1); 

					if(extraValue instanceof TimingPossibilities)
						possibilities = (TimingPossibilities) extraValue;
					
					fillInPossibleSettings();
					
					getShell().getCursor().dispose();
					getShell().setCursor(cursor);
				}
			}, fDisplay);
		}
	}
	/**
	 * Call this method if any message string have been changed. 
	 * Copy the message value into the old message string, and display format warning.
	 */
	void updateErrorMessage()
	{
		// A positive status from the property view makes its inspector message the text to show.
		// Otherwise the message is cleared, except for a hint when absolute precision is used with
		// a frequency or bit-rate unit.
		if(communicationElement != null && ((IPropertyView)communicationElement).getStatus() > 0)
			textErrorString = ((IPropertyView)communicationElement).getInspectorMessage();
		else
		{
			textErrorString = EMPTY_STRING;
			//Check the units.
			if (getSettings()!= null && !getSettings().precInProc)
			{
				String selectedUnit = getSettings().unitText; 
					// These units get a recommendation to use the precision in percent.
			        ArrayList<String> unsupportedPrecision = new ArrayList<String>();
			        unsupportedPrecision.addAll( Arrays.asList(TimingSettings.STR_UNITS_FREQ) );
			        unsupportedPrecision.addAll( Arrays.asList(TimingSettings.STR_UNITS_BITS) );

			        for(String prec : unsupportedPrecision)
					{
						if (prec.equals(selectedUnit))
						{
							textErrorString = Messages.TimingDialog_Warning_RecommendedValue;
							break;
						}
					}//for unsupported
			}//precInProc
		}
	}

	/**
	 * Fill in the values table with one line of value and edit labels.
	 */
	void fillInTimingValues()
	{
		//Fill in the $comboRuntime with the available options.
		switch (settings.timingType) 
		{
			// Fixed-only timing types get just the fixed value and force runtimeSetting to 0. List
			// types offer fixed and list. Compact types offer all three. Unknown types assert in
			// debug mode and fall back to fixed.
			case tmgBAUD:
			case tmgTMRCNTR_INP_CLK:
			case tmgCAPTURE:
			case tmgPERIOD:
			case tmgPERIOD_INCL0:				  
			case tmgCONVERSION_TIME:
			case tmgUNIVERSAL:
			case tmgUNIVERSAL_incl0:			 
			case tmgCOMPARE_VALUE:
			case tmgCMPVAL_NoHiLIMIT:
			case tmgCMPVAL_incl0:
			case tmgCMPVAL_full:
					comboRuntime.setItems(STR_RUN_TIME_SETTINGS_FIXED);
					settings.runtimeSetting = 0;
					break;
			case tmgBAUD_LIST:
			case tmgTMRCNTR_INP_CLK_LIST:
			case tmgPERIOD_LIST:
			case tmgPERIOD_LIST_incl0:
			case tmgUNIVERSAL_LIST:
			case tmgUNIVERSAL_LIST_incl0:
					comboRuntime.setItems(STR_RUN_TIME_SETTINGS_FIXED_LIST);
					break;
			case tmgCOMPACT_PERIOD:
			case tmgCMPVAL_COMPACT:	
			case tmgCMPVAL_full_COMPACT:
			case tmgCMPVAL_incl0_COMPACT:
			case tmgCMPVAL_NoHiLIMIT_COMPACT:
					comboRuntime.setItems(STR_RUN_TIME_SETTINGS_ALL);
					break;
		 
			 default:
				 if(PEDebug.isFSLdebug())
					 assert(false);
				 comboRuntime.setItems(STR_RUN_TIME_SETTINGS_FIXED);
				 settings.runtimeSetting = 0;
				 break;
		}

		// SWT items are removed first; the viewer input set at the end decides the new rows.
		tableValues.removeAll();

		// When automatic values are allowed and on, the table has a single row built from the
		// label alone.
		if(settings.allowAutomaticValue && settings.initValueAutomatic)
		{
			valuesContent = new Object[] { new TimingValueItem(LABEL_INIT_VALUE) };
			settings.initValueAutomatic = true;
		}
		
		if(!settings.initValueAutomatic)
		{
			// Value of initial value. Message or real value can be read.
			String initValue = settings.initValue;
			// If the stored init value is the automatic marker, the inspector message is parsed
			// instead to get a real number.
			if(AUTO_VALUE.equals(settings.initValue))
				initValue = ((IPropertyView)communicationElement).getInspectorMessage();
			
			// NaN is the default when no number can be parsed, which ValuesTableLabelProvider then
			// highlights.
			String []parsedInitValue = settings.parseNumberValue(initValue, Double.NaN, settings.getDefaultUnit());
			Double parsedInitDoubleVal = EMPTY_STRING.equals(parsedInitValue[0]) ? Double.NaN : Double.parseDouble(parsedInitValue[0]);				
			
	    	// The precision text is set from settings for every non-automatic refill.
	    	textPrecision.setText( NumberFormatter.formatDoubleToNiceString( settings.precision) );
	    	switch (settings.runtimeSetting) 
	    	{
	    		case 0://FIXED_VALUE:
	    		{
	    			comboRuntime.select(UtilsText.indexOfString(comboRuntime.getItems(), RUNTIME_FIXED_VALUE));
	    			valuesContent = new Object[] {new TimingValueItem(LABEL_INIT_VALUE, parsedInitDoubleVal, parsedInitValue[1])};
	    		}
	    		break;
	
	    		case 1://RUNTIME_INTERVAL:
	    		{
	    			comboRuntime.select(UtilsText.indexOfString(comboRuntime.getItems(), RUNTIME_INTERVAL));
	    			String []parsedLowLimit = settings.parseNumberValue(settings.getLowLimit(), 0.0, settings.defaultUnit);
	    			String []parsedHighLimit = settings.parseNumberValue(settings.getHighLimit(), 0.0, settings.defaultUnit);
					valuesContent = new Object[]{
							new TimingValueItem(LABEL_INIT_VALUE, parsedInitDoubleVal, parsedInitValue[1]),
							new TimingValueItem(LABEL_INTERVAL_LOW, new Double(parsedLowLimit[0]), parsedLowLimit[1]),
							new TimingValueItem(LABEL_INTERVAL_HIGH, new Double(parsedHighLimit[0]), parsedHighLimit[1]),};
	    		}
	    		break;

	    		case 2://RUNTIME_LIST:
	    		{
	    			comboRuntime.select(UtilsText.indexOfString(comboRuntime.getItems(), RUNTIME_LIST_OF_VALUES));
	    			if(settings.listOfValues == null)
	    				settings.listOfValues = new String[0];	//Can be uninitialized
	    			// A list holds the init row plus at least TIMING_LIST_MIN_COUNT mode rows: 3
	    			// stored values give 16 rows, and 20 stored values give 21.
	    			valuesContent = new Object[TIMING_LIST_MIN_COUNT+1 >= 1+settings.listOfValues.length ? TIMING_LIST_MIN_COUNT+1 : 1+settings.listOfValues.length];
	    			valuesContent[0] = new TimingValueItem(LABEL_LIST_INIT_VALUE, parsedInitDoubleVal, parsedInitValue[1]);
	    			
	    			for(int i = 0; i < settings.listOfValues.length; i++)
	    			{
	    				String []parsedValue = settings.parseNumberValue(settings.listOfValues[i], 0.0, settings.defaultUnit);
	    				valuesContent[i+1] = new TimingValueItem(MessageFormat.format(LABEL_LIST_VALUE_MODE, String.valueOf(i+1)) , new Double(parsedValue[0]), parsedValue[1]);	    				
	    			}
	    			// Empty mode rows are filled with 0 in the default unit;
	    			// copyFromTableIntoSettings drops them again because they are not positive.
	    			for(int i = settings.listOfValues.length; i < TIMING_LIST_MIN_COUNT; i++)
	    				valuesContent[i+1] = new TimingValueItem(MessageFormat.format(LABEL_LIST_VALUE_MODE, String.valueOf(i+1)) , new Double(0) , settings.defaultUnit);
				}
	    		break;
	    	}//switch
	    }//!settings.initValueAutomatic
		//Fill in the ValuesTableLabelProvider.		
		tableValuesViewer.setInput(valuesContent);
		tableValuesViewer.refresh();
		selectErrorUnits(settings.precInProc ? "%" : null);
	}

	/**
	 * Copy all field values into the settings.
	 */
	TimingSettings copyFromTableIntoSettings()
	{
   		// newSettings is the same object as settings, so every copy changes the dialog's settings
   		// directly, and the returned object is what sendSettingsToPE sends.
   		TimingSettings newSettings = settings;
   		
		// A typed copy of the rows; the rows themselves are shared, not cloned.
		TimingValueItem [] values = new TimingValueItem[valuesContent.length];
		System.arraycopy(valuesContent, 0, values, 0, valuesContent.length);
   					
		// In automatic mode only the flag and the marker init value are written; the rows,
		// precision and runtime mode are left as they are.
		if( settings.initValueAutomatic )
		{
			newSettings.initValueAutomatic = true;
			newSettings.initValue = AUTO_VALUE;	//Write special init value.
		}
		else
		{
            // The runtime id comes from the combo text, which fillInTimingValues has already
            // selected.
            newSettings.runtimeSetting = runtimeSettingsToId(comboRuntime.getItem(comboRuntime.getSelectionIndex()));

            double precision;
            try
            {
                // Unparsable precision text keeps the last stored precision instead of failing.
                precision = Double.valueOf(textPrecision.getText());
            }
            catch(NumberFormatException e)
            {
                precision = settings.precision;
            }
            newSettings.precision = precision;
            // Any error-unit entry starting with "%", the list-mode suffixed one included, means
            // precision in percent.
            newSettings.precInProc = comboErrorUnit.getText().startsWith("%");            

            switch (newSettings.runtimeSetting) 
            {
                case 0://FIXED_VALUE:
                	// Each value is stored as the formatted number, a space, and the unit.
                	newSettings.initValue = new StringBuilder(NumberFormatter.formatDoubleToNiceString(values[0].value)).append(SPACE_STRING).append(values[0].unit).toString();
                    break;

                case 1://RUNTIME_INTERVAL:
                	newSettings.initValue = new StringBuilder(NumberFormatter.formatDoubleToNiceString(values[0].value)).append(SPACE_STRING).append(values[0].unit).toString();
                	newSettings.setLowLimit(new StringBuilder(NumberFormatter.formatDoubleToNiceString(values[1].value)).append(SPACE_STRING).append(values[1].unit).toString());
                	newSettings.setHighLimit(new StringBuilder(NumberFormatter.formatDoubleToNiceString(values[2].value)).append(SPACE_STRING).append(values[2].unit).toString());
                    break;

                case 2://RUNTIME_LIST:
                    newSettings.initValue = new StringBuilder(NumberFormatter.formatDoubleToNiceString(values[0].value)).append(SPACE_STRING).append(values[0].unit).toString();
                    Vector<String> listOfValues = new Vector<String>();
                    for(int i = 1; i < values.length; ++i)
                    {
                        // Only positive list entries are kept, so zero padding rows and NaN
                        // entries are dropped: rows 5, 0, 7 store two values.
                        if(values[i].value > 0)
                            listOfValues.add(new StringBuilder(NumberFormatter.formatDoubleToNiceString(values[i].value)).append(SPACE_STRING).append(values[i].unit).toString());
                    }
                    newSettings.listOfValues = listOfValues.toArray(new String [listOfValues.size()]);
                    break;
            }//switch 
		}//else
		return newSettings;
	}

	/**
	 * Fill in the boundaries table. Typical values are shown in italics at the top,
	 * repeated rows are skipped.
	 */
	void fillInPossibleSettings()
	{
		// Rebuilds the possible settings table for the selected speed mode. Bounds rows of from,
		// to and step are sorted with their typical flags, reduced by several duplicate rules, and
		// shown in the first row's unit. If there is no data, or automatic mode is on, or the
		// clock is disabled, an error label is shown instead.
		if( tablePossibleSettings != null )
			tablePossibleSettings.removeAll();
		
		// Cleared here and set again on both the error path and the normal path; it stays false
		// only when possibilities is null, which keeps the polling thread running.
		boundariesInitialized = false;
		if (possibilities == null)
			return;
		
		tablePossibleSettings.setEnabled(false);
		// -1 when nothing is selected; cpuFreq then stays at 1.0.
		int speedModeIndex = possibleSettingsModes.getSelectionIndex();
		
		ArrayList<double []> bounds = possibilities.getBoundaries(speedModeIndex);
		List<Boolean> typicalValues = possibilities.getTypicalValues(speedModeIndex);
		
		// Zero clocks are replaced by 1.0 so the divisions below stay finite. The tick reference
		// fix is written into the possibilities object itself.
		double cpuFreq = 1.0;
		if(speedModeIndex != -1)
			cpuFreq = possibilities.dividedCPUclock.get(speedModeIndex);
		/* avoid a zero tick reference clock */
		if( isSame(possibilities.tickReferenceClock, 0.0) )
			possibilities.tickReferenceClock = 1.0;
		/* avoid a zero cpu frequency */
		if( isSame(cpuFreq, 0.0) )
			cpuFreq = 1.0;
		// Multiplier for the "ticks" unit: with a tick reference of 8 and a cpuFreq of 2, a bound
		// of 10 shows as 40 ticks.
		double tickClk = possibilities.tickReferenceClock / cpuFreq; // Ticks to time unit multiplier [us].
		
		String selectedUnits = EMPTY_STRING;
		// The first value row's unit decides how every row is formatted.
		if(valuesContent != null && valuesContent.length > 0)
			selectedUnits = ((TimingValueItem) valuesContent[0]).unit;
		// Falls back to the first entry of unitsTable when the first value row has no unit.
		if(EMPTY_STRING.equals(selectedUnits) && unitsTable.get(0) != null)
			selectedUnits = unitsTable.get(0);	//A right next option.
		
		// firstValuesEqual and noSteps are worked out from the first rows below. Together they
		// choose between a single Value column and From/To/Step columns, and decide whether the
		// loop starts at -1.
		boolean firstValuesEqual = true;
		boolean noSteps = true;
		boolean timerTicks = "timer-ticks".equals(selectedUnits);
		boolean clockEnabled = settings.isItemSpecificClockCfgEnabled(speedModeIndex);

		//delete the old columns
		while(tablePossibleSettings.getColumns().length>0) {
			// Columns are disposed one by one from index 0 until none are left.
			tablePossibleSettings.getColumns()[0].dispose();
		}

		// First column for $tablePossibleSettings
		TableColumn columnFirst = new TableColumn(tablePossibleSettings, SWT.NONE);
		// Zero-width first column; data columns start at index 1, which is why the row text arrays
		// begin with an empty string.
		columnFirst.setWidth(0);		

		// Shows a message instead of the table: the automatic text, the variant message for the
		// speed mode, or the clock-disabled message, which takes priority.
		if( bounds == null || settings.initValueAutomatic || typicalValues == null || !clockEnabled )
		{
			tablePossibleSettings.setVisible(false);
			GridData gridData = (GridData)(tablePossibleSettings.getLayoutData());
			gridData.exclude = true;
			tablePossibleSettings.setLayoutData(gridData);

			if(possibleSettingsErrorLabel == null)
			{
				possibleSettingsErrorLabel = new Label(tablePossibleSettingsPanel, SWT.WRAP);
				possibleSettingsErrorLabel.setForeground(COLOR_RED_FOREGROUND);
			}
			possibleSettingsErrorLabel.setVisible(true);
			gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
			gridData.widthHint = 350;
			gridData.exclude = false;
			possibleSettingsErrorLabel.setLayoutData(gridData);
			
			if(speedModeIndex >= 0)
			{
				String labelText = settings.initValueAutomatic ? AUTOMATIC_VALUE_SELECTED : possibilities.variantsErrorMessages.get(speedModeIndex);
				if(!clockEnabled)
					labelText = Messages.TimingDialog_Error_ClockDisabled;
				possibleSettingsErrorLabel.setText(labelText);				
			}
			// Set here too, so the polling thread stops even when only a message can be shown.
			boundariesInitialized = true;
			tablePossibleSettingsPanel.layout();
			resizeColumns(tablePossibleSettings);
			return;
		}

		// Each bound is paired with its typical flag so sorting keeps them aligned; the lists are
		// then refilled in sorted order.
		ArrayList<BoundsWithTypical> boundsWithTypical = new ArrayList<BoundsWithTypical>();
		for( int i=0; i<bounds.size(); i++ )
			boundsWithTypical.add(new BoundsWithTypical(bounds.get(i), typicalValues.get(i)));

		Collections.sort(boundsWithTypical, new BoundsWithTypicalComparator());

		// The refill clears and rewrites the lists returned by possibilities, so they stay sorted
		// for later calls too.
		bounds.clear();
		typicalValues.clear();

		for( int i=0; i<boundsWithTypical.size(); i++ )
		{
			bounds.add(boundsWithTypical.get(i).bounds);
			typicalValues.add(boundsWithTypical.get(i).typicalValue);
		}
		// previousArr holds the last written from, to and step, used by the overlap alignment and
		// the duplicate checks.
		boolean previousTypicalValue = false;
		double [] previousArr = {0, 0, 0};
		
		// The step for showing in table.
		double startStep = 0.0;
		
	    // Index names for each bound array: from, to and step.
	    final int FROM = 0;
	    final int TO = 1;
	    final int STEP = 2;
	    
		if(bounds.size() > 0)
		{
			startStep = bounds.get(0)[STEP];
			previousArr = bounds.get(0).clone();
		}
		
		// For one row, firstValuesEqual means the row is a single value (from equals to), and then
		// noSteps is true as well.
		if(bounds.size() == 1)
		{
			double [] arr0 = bounds.get(0);
			firstValuesEqual = isSame(arr0[FROM], arr0[TO]);	//first line is range
			noSteps = firstValuesEqual;
		}
		else if(bounds.size() == 2)
		{
			// For two rows, a first row that is a range takes the second row's step as startStep.
			// noSteps holds when the second row is a single value.
			double [] arr0 = bounds.get(0);
			double [] arr1 = bounds.get(1);
			firstValuesEqual = isSame(arr0[FROM], arr0[TO]);	//first line is range 
			if(!firstValuesEqual)
			{
				startStep = arr1[STEP];
			}
			noSteps = isSame(arr1[FROM], arr1[TO]);
		}
		else if(bounds.size() > 2)
		{
			//See if the items share the same step
			double [] arr0 = bounds.get(0);
			// For more rows, firstValuesEqual means the first two share a step. noSteps stays true
			// only if every row checked has the start step, is a single value, or is exactly one
			// step wide. Step 0 then 2 gives startStep 2, and the rows [1,1,0], [2,4,2], [5,5,0]
			// keep noSteps true.
			double [] arr1 = bounds.get(1);
			firstValuesEqual = isSame(arr0[STEP], arr1[STEP]);	//first two items have the same step 
			
			if(!firstValuesEqual)
			{
				startStep = arr1[STEP];
			}

			for( int i=0; i<bounds.size(); i++ )
			{
			    double [] arr = bounds.get(i);
			    if(i != 0 || !firstValuesEqual)
			    {
		 		    noSteps &= isSame(arr[STEP], startStep) || isSame(arr[FROM], arr[TO]) 
		 		    		|| isSame(arr[FROM] + arr[STEP], arr[TO]);
			    }
			 }
		}

		// With uniform steps, one Value column is enough; otherwise, and always for timer ticks,
		// From, To and Step columns are made.
		if(noSteps && !timerTicks)
		{
			columnFrom = new TableColumn(tablePossibleSettings, SWT.RIGHT);
			columnFrom.setAlignment(SWT.RIGHT);		
			columnFrom.setText(Messages.TIMING_VALUE_LABEL);		
		}
		else
		{
			columnFrom = new TableColumn(tablePossibleSettings, SWT.RIGHT);
			columnFrom.setText(Messages.TIMING_FROM_LABEL);
			columnFrom.setAlignment(SWT.RIGHT);
			columnTo = new TableColumn(tablePossibleSettings, SWT.RIGHT);
			columnTo.setText(Messages.TIMING_TO_LABEL);
			columnStep = new TableColumn(tablePossibleSettings, SWT.RIGHT);
			columnStep.setText(Messages.TIMING_STEP_LABEL);		
		}
		
		
		//The rows are formatted differently according to the used units.
		
		//If first items should be skipped, the loop goes from -1.
		int typicalValueIdx = 0;
		
		// When the first row is a range and noSteps holds, the loop starts at -1 so that row is
		// written twice. First row [10,20,10]: at -1 it shows 10 alone, and at 0 it starts from
		// 20.
		for (int i = !firstValuesEqual && noSteps ? -1 : 0; i < bounds.size(); i++)
		{
			double [] arr;
			boolean typicalValue;
			if(i == -1){ //case first values are the same line then "no steps"
				arr = bounds.get(0).clone();
				typicalValue = typicalValues.get(0);
			}
			else
			{
				arr = bounds.get(i).clone();
				typicalValue = typicalValues.get(i);
			}
			
		    double from = arr[FROM];
		    double till = arr[TO];
		    double step = arr[STEP];

		    //if first item should be skipped, start the calculation with the first step.
		    if(!firstValuesEqual && noSteps){
		    	if(i == -1)
		    		till = arr[FROM];
		    	if(i == 0)
		    		from = arr[TO];
		    }
		    
		    // Always 1 here; it only scales the time and frequency conversions.
		    long unitsDiv = 1; //$unitsDiv - dilatation of values per unit for cpuFreq.
			
		    String fromStr = EMPTY_STRING;
			String tillStr = EMPTY_STRING;
			String stepStr = EMPTY_STRING;
		    
			//Align "from" to the step grid when it overlaps the previous item.
			if(!"Hz".equals(selectedUnits) && !"kHz".equals(selectedUnits) && !"MHz".equals(selectedUnits)
					&& settings.runtimeSetting != 1 //not for interval.
					&& i > 0
					&& compare(step, 0.0)!=0
					&& !noSteps
					&& compare(from, previousArr[TO]) <= 0 //"from" value is below previous "to"
					&& !(isSame(previousArr[FROM], previousArr[TO]) && !timerTicks) //previous item was a range
					)
			{
				// An overlapping row starts at the first point of its own step grid above the
				// previous row's end. Previous end 10, from 7, step 2: IEEEremainder(3, 2) is -1,
				// so from becomes 11. Previous end 10, from 6, step 4: the remainder is 0, so from
				// becomes 14, or 10 if 14 would reach till.
				if(previousArr[TO] <= till)
				{
					double tmp = Math.IEEEremainder(previousArr[TO] - from, step);
					if(compare(tmp, 0.0)>=0)
					{
						from = previousArr[TO] - tmp + step;	//reset previous step
						if(compare(previousArr[TO] - tmp + step, till) >= 0)
							from -= step;
					}
					else
					{
						from = previousArr[TO] - tmp;	//reset previous step
						if(compare(previousArr[TO] - tmp, till) >= 0)
							from -= step;
					}
					
				}
				else
				{
					// When the previous row already ends past this row's till, from is placed on
					// the grid just past till.
					double tmp = Math.IEEEremainder(till - from, step);
					from = till - tmp + step; //reset previous step
				}
			}
			
			// A typical row identical in all three values to the previous typical row is skipped.
			// typicalValueIdx counts the typical rows written so far.
			if(typicalValue)
			{
				if( i!=0 && previousTypicalValue == typicalValue )
				{
					boolean skip = true;
					for( int j = 0; j < previousArr.length; j++ )
					{
						if( previousArr[j] != arr[j] )
						{
							skip = false;
							break;
						}
					}// for
					if( skip )
						continue;
				}// if
				typicalValueIdx++;
			}
			else if(!"baud".equals(selectedUnits) && !"bit/s".equals(selectedUnits) 
					&& !"kbit/s".equals(selectedUnits))	
			{				
				/*
				 * Values differing by a tiny amount would otherwise print the same line two or three times.
				 */
				if( i!=0 && isSame(from, previousArr[FROM]) && isSame(till, previousArr[TO]) && isSame(step, previousArr[STEP]) )
					continue;
			}
			else 
			{//For bits and baud the rounded values are compared.
				// For baud and bit rates, rows are compared after conversion to a rounded rate,
				// cpuFreq × 1e6 / value. With cpuFreq 1, the values 4.0 and 4.000001 both round to
				// 250000 and the second row is dropped.
				if(i!=0 && Math.round(cpuFreq*1E6/from) == Math.round(cpuFreq*1E6/previousArr[FROM])
					&& Math.round(cpuFreq*1E6/till) == Math.round(cpuFreq*1E6/previousArr[TO]))
					continue;
				//In case that rounded up values are same.
				if(i!=0 && Math.round(cpuFreq*1E6/from) == Math.round(cpuFreq*1E6/till) &&
						Math.round(cpuFreq*1E6/from) == Math.round(cpuFreq*1E6/previousArr[TO]))
					continue;
			}

		    // Ticks are the time values times tickClk; capture timing rounds down, others round
		    // half-even. The step has no unit text.
		    if("ticks".equals(selectedUnits))
			{
		    	RoundingMode roundingMode = settings.timingType == Types.TTimingType.tmgCAPTURE ? RoundingMode.FLOOR : RoundingMode.HALF_EVEN;
				fromStr = new StringBuilder(NumberFormatter.formatDoubleToNiceString(from*tickClk, 6, roundingMode)).append(SPACE_STRING).append("ticks").toString();
				tillStr = new StringBuilder(NumberFormatter.formatDoubleToNiceString(till*tickClk, 6, roundingMode)).append(SPACE_STRING).append("ticks").toString();
				stepStr = NumberFormatter.formatDoubleToNiceString(step*tickClk, 6, roundingMode);
			}
			else if("bit/s".equals(selectedUnits) || "kbit/s".equals(selectedUnits))
			{			
		    	// Rate is inversely related to the bound, so From shows the rate of till and To
		    	// the rate of from; rate rows have no step column.
		    	fromStr = NumberFormatter.formatWithBestUnits(cpuFreq*1E6 / (till), "bit/s", TimingSettings.STR_UNITS_BITS, false);
				tillStr = NumberFormatter.formatWithBestUnits(cpuFreq*1E6 / (from), "bit/s", TimingSettings.STR_UNITS_BITS, false);
				if(columnStep != null){
					columnStep.dispose();
					columnStep = null;
				}
		    	stepStr = EMPTY_STRING;
			}
			else if("\u00b5s".equals(selectedUnits) || "ms".equals(selectedUnits) || "sec".equals(selectedUnits) || "us".equals(selectedUnits)){		//Wide decade of units. From seconds to nanoseconds.
				// Time bounds are divided by cpuFreq and formatted from microseconds with the best
				// fitting time unit; capture timing rounds down.
				boolean roundDown = settings.timingType == Types.TTimingType.tmgCAPTURE;
			    fromStr = NumberFormatter.formatWithBestUnits( from/cpuFreq * unitsDiv, "\u00b5s", TimingSettings.STR_UNITS_TIME, roundDown);
				tillStr = NumberFormatter.formatWithBestUnits( till/cpuFreq * unitsDiv, "\u00b5s", TimingSettings.STR_UNITS_TIME, roundDown);
				stepStr = NumberFormatter.formatWithBestUnits(step/cpuFreq * unitsDiv, "\u00b5s", TimingSettings.STR_UNITS_TIME, roundDown);
			}
			else if("baud".equals(selectedUnits))
			{
		    	// Baud values are rounded to whole numbers, with from and to swapped as for bit
		    	// rates.
		    	fromStr = new StringBuilder(NumberFormatter.formatDoubleToNiceString(Math.round(cpuFreq*1E6 /till))).append(SPACE_STRING).append("baud").toString();
				tillStr = new StringBuilder(NumberFormatter.formatDoubleToNiceString(Math.round(cpuFreq*1E6 /from))).append(SPACE_STRING).append("baud").toString();
				if(columnStep != null){
					columnStep.dispose();
					columnStep = null;
				}
		    	stepStr = EMPTY_STRING;
			}
			else if("Hz".equals(selectedUnits) || "kHz".equals(selectedUnits) || "MHz".equals(selectedUnits))
			{
		    	// Frequency is 1e3 / (value / cpuFreq), formatted from kHz: value 100 with cpuFreq
		    	// 4 gives 40 kHz.
		    	fromStr = NumberFormatter.formatWithBestUnits(1e3/(till/cpuFreq * unitsDiv), "kHz", TimingSettings.STR_UNITS_FREQ, false);
				tillStr = NumberFormatter.formatWithBestUnits(1e3/(from/cpuFreq * unitsDiv), "kHz", TimingSettings.STR_UNITS_FREQ, false);
				if(columnStep != null){
					columnStep.dispose();
					columnStep = null;
				}
				stepStr = EMPTY_STRING;
			}
			else if("timer-ticks".equals(selectedUnits))
			{
				// Timer ticks show the fixed lo/hi range from possibilities; the loop stops after
				// this first row.
				fromStr = new StringBuilder(NumberFormatter.formatDoubleToNiceString(possibilities.timerTicksLo)).append(SPACE_STRING).append("timer-ticks").toString();
				tillStr = new StringBuilder(NumberFormatter.formatDoubleToNiceString(possibilities.timerTicksHi)).append(SPACE_STRING).append("timer-ticks").toString();
				if(columnStep != null){
					columnStep.dispose();
					columnStep = null;
				}
				stepStr = EMPTY_STRING;
			}
			else
			{
				// For an unknown unit only the first row gets text (the automatic or no-units
				// message), and the To and Step columns are removed.
				if(i > 0)
					fromStr = null;	//In case the units are not initialized, nothing is filled in. 
				else
				{
					if(settings.initValueAutomatic)
						fromStr = AUTOMATIC_VALUE_SELECTED;
					else
					{
						fromStr = Messages.TimingDialog_Warning_NoUnits; 
						if(PEDebug.isFSLdebug())
							Logging.log(Messages.TimingDialog_Error_NoUnitsInBean, "com.freescale.lorridor.core");
					}
				}
					
				tillStr = null;		
				stepStr = null;
				if(columnStep != null){
					columnStep.dispose();
					columnStep = null;
				}
				if(columnTo != null){
					columnTo.dispose();
					columnTo = null;
				}
			}
		    // A single value clears the To and Step cells, and a zero step clears the Step cell.
		    if(isSame(from, till) && !timerTicks){
		    	tillStr = null;
		    	stepStr = null;
			}
			if(isSame(step, 0.0)){
		    	stepStr = null;
			}
		    
		    TableItem item;
			// For rate units, typical rows are inserted at the top and the others right after the
			// typical block. For other units, typical rows go to the end of the typical block and
			// the others are appended.
			if("Hz".equals(selectedUnits) || "kHz".equals(selectedUnits) || "MHz".equals(selectedUnits)
					|| "bit/s".equals(selectedUnits) || "kbit/s".equals(selectedUnits)
					|| "baud".equals(selectedUnits)
					)
		    {		    	
				if(typicalValue)
					item = new TableItem(tablePossibleSettings, SWT.NONE, 0);
				else
					item = new TableItem(tablePossibleSettings, SWT.NONE, typicalValueIdx);
		    }
		    else{
		    	if(typicalValue)
					item = new TableItem(tablePossibleSettings, SWT.NONE, typicalValueIdx-1);	//-1 in case the first items were updated
		    	else
		    		item = new TableItem(tablePossibleSettings, SWT.NONE);
		    }
		    
		    //A range of one step is written as two separate values.
		    if(compare(from, till)!=0 && isSame(from + step, till ) && noSteps)
		    {
				// In noSteps mode a range one step wide is written as two rows, from and then
				// till. If the previous row already ended at from, no new item is made and the
				// current item is overwritten with till below.
				if(typicalValue)
				{
					Font italic = JFaceResources.getFontRegistry().getItalic(item.getFont().toString());
					item.setFont(italic);
					item.setForeground(tablePossibleSettingsPanel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
				}
				
		    	item.setText(new String[] {EMPTY_STRING, fromStr });
		    	item.setData(arr);

		    	// From here on fromStr holds till, so the final setText writes the second value of
		    	// the pair.
		    	fromStr = tillStr;
		    	if(isSame(previousArr[TO], from))	//Does not write the new line.
		    	{
			    	;
		    	}
		    	else if("Hz".equals(selectedUnits) || "kHz".equals(selectedUnits) || "MHz".equals(selectedUnits)
						|| "bit/s".equals(selectedUnits) || "kbit/s".equals(selectedUnits))
			    {		    	
			    	item = new TableItem(tablePossibleSettings, SWT.NONE, 0);
			    }
		    	else
		    		item = new TableItem(tablePossibleSettings, SWT.NONE);
		    		
		    }
			// The adjusted from, to and step are remembered, not the raw bound, so the next
			// overlap and duplicate checks use what was shown.
			previousArr[FROM] = from;
			previousArr[TO] = till;
			previousArr[STEP] = step;
			previousTypicalValue = typicalValue;
		    
			// Typical rows are drawn in blue italics; getPossibleSettings recognises them by that
			// blue.
			if(typicalValue)
			{
				Font italic = JFaceResources.getFontRegistry().getItalic(item.getFont().toString());
				item.setFont(italic);
				item.setForeground(1,tablePossibleSettingsPanel.getDisplay().getSystemColor(SWT.COLOR_BLUE));			
				item.setForeground(2,tablePossibleSettingsPanel.getDisplay().getSystemColor(SWT.COLOR_BLUE));			
			}
		    item.setText(new String[] {EMPTY_STRING, fromStr, tillStr, stepStr });
			item.setData(arr);
			
			//Only one row is written in these cases.
			if(settings.initValueAutomatic || timerTicks)
				break;
		}//for filling in items
		// Reaching the end means real rows were written, so the polling thread can stop.
		boundariesInitialized = true;

		if(possibleSettingsErrorLabel != null)
		{
			possibleSettingsErrorLabel.setVisible(false);
			GridData gridData = (GridData)(possibleSettingsErrorLabel.getLayoutData());
			gridData.exclude = true;
			possibleSettingsErrorLabel.setLayoutData(gridData);
			possibleSettingsErrorLabel.setForeground(COLOR_RED_FOREGROUND);
		}
		
		// Brings the table back into the layout and hides the error label from an earlier empty
		// state.
		GridData gridData = (GridData)(tablePossibleSettings.getLayoutData());
		gridData.exclude = false;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		tablePossibleSettings.setEnabled(true);
		tablePossibleSettings.setVisible(true);
		tablePossibleSettings.setLayoutData(gridData);
		tablePossibleSettingsPanel.layout();		
		
		resizeColumns(tablePossibleSettings);
	}//fillInPossibleSettings
	
	/**
	 * Set communication element for the inspector message system.
	 */
	public void setPropertyElement(Object element) 
	{
		communicationElement = element;
	}
	
	/**
	 * Set columns. Now only $tablePossibleSettings has columns.
	 */
    void resizeColumns(Table table) 
    {
  	    // Setting column widths can fire another resize event, so re-entry is blocked; the finally
  	    // clears the guard even if a width call fails.
  	    if(insideResizeColumns)
  		    return;
  	    insideResizeColumns = true;
  	    try 
	    {
  	    	// Column 0 stays at zero width and cannot be resized. The other columns share the
  	    	// client width equally: 300 pixels over three data columns gives 100 each.
  	    	Rectangle area = table.getClientArea();
		    for(int i = 0; i < table.getColumns().length; i++) 
		    {
	            TableColumn col = table.getColumn(i);
	            if(i == 0)
	            {	//dummy first column
	            	col.setWidth(0);
	            	col.setResizable(false);
	            }
	            else
	            	col.setWidth(area.width / (table.getColumns().length - 1) );
		    }
  	    }finally {
  		    insideResizeColumns = false;
  	    }
    }

	/**
	 * Set available cell editor.
	 */
    public void setCellEditor(ICellEditorDoSetValue cellEditor) 
    {
    	// Used by sendSettingsToPE to mirror the init value; it must be set before the first send.
    	this.cellEditor = cellEditor;
    }
	
    /**
     * Used for closing the cell editor after pressing the ok button.
     * @return Init value in the dialog box.
     */
    public Object getValue() 
    {
    	// Null until OK or Cancel is pressed. Afterwards it is the confirmed initValue text, or
    	// the backup's text after Cancel.
    	return returnValue;
    }	

	/**
	 * Check if entered values are correct.
	 * Enable or change the UI values.
	 */
	public boolean checkValuesCorrect() 
	{
		// Checks the stored settings, not the table. In list mode, an entry equal to the init
		// value or to an earlier entry is a duplicate, so "10 ms" both as init value and as mode 1
		// fails. The precision must parse, be at least 0, and in percent mode be at most 100.
		boolean result = true;
		boolean duplicatedItems = false;
	    if(settings.runtimeSetting == 2)
	    {
	    	//List of values.
	    	ArrayList<String> tempList = new ArrayList<String>();
	    	tempList.add(settings.initValue);
	    	for(String value : settings.listOfValues)
	    	{
	    		if(tempList.contains(value))
	    		{
	    			result = false;
	    			duplicatedItems = true;
	    			break;
	    		}
	    		tempList.add(value);
	    	}
	    }

		// Each call starts from an empty input error, so only the latest problem is shown.
		String textPrec = textPrecision.getText();
		textInputErrorString = EMPTY_STRING;
	    try
	    {
	    	Double precision = Double.valueOf(textPrec);
	    	if( precision.compareTo(new Double(0)) < 0 )
	    	{
	    		textInputErrorString = UtilsText.safeString(Messages.TimingDialog_Error_NegativeError);
				result = false;
	    	}
	    	if( precision.compareTo(new Double(100)) > 0 && settings.precInProc ) 
	    	{
	    		textInputErrorString = UtilsText.safeString(Messages.TimingDialog_Error_MaxPercentageOver);
				result = false;
	    	}
	    }
		catch( NumberFormatException e )
	    {
	    	textInputErrorString = UtilsText.safeString(Messages.TimingDialog_Error_InvalidInput);
			result = false;
	    }

		// The input error comes first on its own line. The duplicate message then replaces the
		// message from the other side; only one of the two is shown.
		if(!textError.isDisposed())
		{
			String errorMsg = EMPTY_STRING;
			if( !UtilsText.isEmpty(textInputErrorString) )
				errorMsg = new StringBuilder(textInputErrorString).append("\r\n").toString();
	
			if(duplicatedItems)
				errorMsg =  new StringBuilder(errorMsg).append(Messages.TimingDialog_ErrorDuplicatedItems).toString();
			else
				errorMsg = new StringBuilder(errorMsg).append(textErrorString).toString();
			
			textError.setText(errorMsg);
			textError.update();
		}
		return result;
	}//checkValuesCorrect
	
	/**
	 * Update the clock sources and prescalers table, the adjusted values and the clock path.
	 */
	protected void updateAdjustedValuesAndClockPath() 
	{
		// Can run on a worker thread, so all widget work is posted as UI jobs. Missing or empty
		// prescaler data disables the advanced button. Adjusted values go to the provider, and a
		// new clock path triggers a clock path refresh.
		Object extraValue = ((IPropertyView)communicationElement).getExtraValue(2);		
		boolean noAdvancedButton = false;

		if(extraValue!=null && extraValue instanceof TimingClockSourceAndPrescalerSettings)
		{
			clockSourcesAndPrescalers = (TimingClockSourceAndPrescalerSettings) extraValue;

			if( !clockSourcesAndPrescalers.isEmpty() )
			{
				if( getShell()!= null && !getShell().isDisposed() )
				{
					UIJobHelper.runUIJobSystem(new Runnable()
					{
						@Override
						public void run() 
						{
							if( !prescalersTable.isDisposed() && 
									prescalersTableViewer.getLabelProvider() != null && prescalersTableViewer.getContentProvider() != null )
							{
								try
								{
									if(clockSourcesAndPrescalers != null)
									{
										prescalersTableViewer.setInput(clockSourcesAndPrescalers);
										prescalersTableViewer.refresh(true);
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}//run
					}, fDisplay);
				}		
			}
			else	//TimingClockSourceAndPrescalerSettings is empty
				noAdvancedButton = true;
		}
		else
			noAdvancedButton = true;

		if(noAdvancedButton)
		{
				clockSourcesAndPrescalers = null;
				if( getShell()!= null && !getShell().isDisposed() )
				{
					// On the point of displaying execution must be continued in the UI thread.
					UIJobHelper.runUIJobSystem(new Runnable()
					{
						@Override
						public void run() 
						{
							advancedButton.setEnabled(false);
						}
					}, fDisplay);
				}
		}		

		extraValue = ((IPropertyView)communicationElement).getExtraValue(3);
		if(extraValue!=null)
		{
			// The adjusted values arrive as a list of strings; an empty list clears them in the
			// provider.
			ArrayList<String> values = (ArrayList<String>) extraValue; 			
			if(values.size()>0)
			{
				providerClkSources.setAdjustedValues(values);
				
				if( getShell()!= null && !getShell().isDisposed() )
				{
					// On the point of displaying execution must be continued in the UI thread.
					UIJobHelper.runUIJobSystem(new Runnable()
					{
						@Override
						public void run() 
						{
							if( !prescalersTable.isDisposed() && prescalersTableViewer.getLabelProvider() != null )
							{
								prescalersTable.update();
								prescalersTableViewer.refresh(true, true);
							}
						}
					}, fDisplay);
				}
			}
			else
				providerClkSources.setAdjustedValues( null );
		}

		// Clock path.
		extraValue = ((IPropertyView)communicationElement).getExtraValue(4);
		// The clock path object is replaced, and the displayed path follows the current mode and
		// row selection.
		if(extraValue instanceof TimingClockPath)
		{
			timingClockPath = (TimingClockPath) extraValue;
			if( getShell()!= null && !getShell().isDisposed() )
			{
				UIJobHelper.runUIJobSystem(new Runnable()
				{
					@Override
					public void run() 
					{
						if( !clockPathModes.isDisposed() && !tableValues.isDisposed() )
							selectClockPathMode(clockPathModes.getSelectionIndex(), tableValues.getSelectionIndex());
					}
				}, fDisplay);
			}
		}

		updateErrorMessage();
	}//updateAdjustedValuesAndClockPath

	
	/**
	 * Tolerant three-way comparison: values closer than 1e-9 compare as 0, so compare(1.0, 1.0 +
	 * 1e-12) is 0.
	 */
	private static int compare( Double n1, Double n2 ) 
	{
	     if( Math.abs( n1 - n2 ) < 1e-9 ) 
	    	 return 0;
	     return n1 < n2 ? -1 : 1;
	}
	
	/**
	 * If numbers are the same even with a small error.
	 * @param n1 - First number.
	 * @param n2 - Second number.
	 * @return True if the numbers differ by less than 1e-9.
	 */
	static boolean isSame(Double n1, Double n2) 
	{
	    // True when the values are closer than 1e-9; used so float noise in the bounds does not
	    // make extra rows.
	    if( Math.abs(n1 - n2) < 1e-9 )
	    	return true;
	    else
	    	return false;
	}

	/**
	 * User, or program has changed automatic settings, now it is time to hide widgets.
	 * @param autoValue - initValueAutomatic
	 */
	void setAutomaticValue(boolean autoValue) 
	{
		// When automatic values are allowed, the check box is shown and the advanced toggle shares
		// its row. Otherwise automatic mode is forced off, the check box row is removed from the
		// layout, and the toggle spans both columns.
		if(settings.allowAutomaticValue)
		{
			settings.initValueAutomatic = autoValue;
			
			automaticSettings.setEnabled(true);
			automaticSettings.setVisible(true);
		    GridData data = (GridData)(advancedButton.getLayoutData());
		    data.horizontalSpan = 1;
		    advancedButton.setLayoutData(data);
		}
		else
		{
			settings.initValueAutomatic = false;
			automaticSettings.setEnabled(false);
			automaticSettings.setVisible(false);

			// A fresh GridData with exclude true is shared by the check box and its panel to take
			// them out of the layout.
			GridData data = new GridData();
			data.exclude = true;
			automaticSettings.setLayoutData(data);
			parentAutoSet.setLayoutData(data);
						
		    data = (GridData)(advancedButton.getLayoutData());
		    data.horizontalSpan = 2;
		    advancedButton.setLayoutData(data);
		}
		
		if(settings.initValueAutomatic) 
			advancedButton.setSelection(false);
		else
			automaticSettingsHintLabel.setVisible(false);		
		// In automatic mode the toggle is cleared first, so this call closes the prescalers panel.
		setAdvancedPrescalersVisibility();
		// Advanced editing needs manual mode and prescaler data.
		advancedButton.setEnabled(!settings.initValueAutomatic && clockSourcesAndPrescalers != null);
		
		comboRuntime.setEnabled(!settings.initValueAutomatic);
		tableValues.setEnabled(!settings.initValueAutomatic);
		minTimerTicks.setEnabled(!settings.initValueAutomatic);
		textPrecision.setEnabled(!settings.initValueAutomatic);
		comboErrorUnit.setEnabled(!settings.initValueAutomatic);
		spinnerMinTimerTicks.setEnabled(!settings.initValueAutomatic);
		
		possibleSettingsModes.setEnabled(!settings.initValueAutomatic);
		tablePossibleSettings.setEnabled(!settings.initValueAutomatic);
		
		// Both tables and the error units are rebuilt because automatic mode changes which rows
		// and columns exist.
		fillInTimingValues();
		fillInPossibleSettings();
		
		//Hide/enable units only in particular units and runtime modes.
		selectErrorUnits(settings.precInProc ? "%" : null);
	}
	
	/**
	 * Get settings.
	 * @return Settings.
	 */
	public TimingSettings getSettings()
	{
		return settings;
	}

	/**
	 * Prescaler cell editor.
	 *
	 */
	public class PrescalersEditingSupport extends EditingSupport
	{
		/**
		 * Boolean rows offer Enabled at index 0 and Disabled at index 1; setValue maps index 0 to
		 * true.
		 */
		@NonNull private static final String TEXT_DISABLED = "Disabled";
		@NonNull private static final String TEXT_ENABLED = "Enabled";
        /**
         * Speed mode index for this column, counted from the second speed mode name as set in
         * createPrescalersTableColumns.
         */
        private int speedMode;
        public TableViewer viewer;
        
		public PrescalersEditingSupport(ColumnViewer viewer) 
		{
			super(viewer);
            this.viewer = (TableViewer) viewer;
		}
        
        public void setSpeedMode(int index){
            speedMode = index;
        }
        
        //Get the list of available parameters.
		@SuppressWarnings("unchecked")
		private String[] getAvailableList(Object element)
		{
			// A row is a list with one entry per speed mode. If the first entry starts with a
			// Boolean, the row is the enable row and offers Enabled/Disabled; otherwise it offers
			// that column's string list. An empty row or empty list gives null, meaning no editor.
			String []speedModeList = null;
			if(element instanceof ArrayList<?>)
			{
				if( ((ArrayList<?>)element).size() == 0 )
					return null;
				ArrayList<?> speedModeItem = (ArrayList<?>) ((ArrayList<?>)element).get(0);
				if(speedModeItem.get(0) instanceof Boolean)
					speedModeList = new String[]{TEXT_ENABLED, TEXT_DISABLED};
				else
				{
					ArrayList<ArrayList<String>> speedModesList = (ArrayList<ArrayList<String>>) element;
					ArrayList<String> list = speedModesList.get(speedMode);
					if(list.size()==0)
						return null;
					speedModeList = list.toArray(new String[0]);
				}
			}
			return speedModeList;
		}
    
		@Override	//Combo box editor with the available values.
		protected CellEditor getCellEditor(Object element)
		{
			String [] strList = getAvailableList(element);
			if(strList == null)
				return null;
			return new ComboBoxCellEditorAdvanced(viewer.getTable(), strList, null, SWT.DROP_DOWN | SWT.READ_ONLY ); 
		}
		
		@Override	//If this cell is editable
		protected boolean canEdit(Object element)
		{
			//If the speed mode is disabled, only the enable row can be edited.
			ArrayList<ArrayList<Boolean>> enabledClkCnfgs = clockSourcesAndPrescalers.getEnabledClkCnfgs();
			// Rows are told apart by object identity; for a disabled speed mode only the enable
			// row stays editable.
			if(element != enabledClkCnfgs && !clockSourcesAndPrescalers.isEnabledClkCnfg(speedMode))
				return false;
			if(getAvailableList(element) != null)
				return true;
			return false;
		}
		
		@Override
		protected Object getValue(Object element)
		{
			// Reads the stored value that belongs to this row and speed mode, turns it into the
			// combo text, and returns its index in the offered list. A Long of -1 shows as
			// AUTO_VALUE, and 0 is returned when nothing matches.
			Object res = null;
			ArrayList<ArrayList<Boolean>> enabledClkCnfgs = clockSourcesAndPrescalers.getEnabledClkCnfgs();

			if(element == enabledClkCnfgs)
				res = enabledClkCnfgs.get(speedMode).get(0);
			else if(element == clockSourcesAndPrescalers.getAllClockSources())
				res = settings.reqSrcClkPresc[speedMode];
			else if(element == clockSourcesAndPrescalers.getAllPrescalers())
				res = settings.reqDevPresc[speedMode];
			else if(element == clockSourcesAndPrescalers.getAllExtPrescalers())
				res = settings.reqExtCompPresc[speedMode];
			
			String selected = null;
			if(res instanceof Boolean)
				selected = ((Boolean) res) ? TEXT_ENABLED : TEXT_DISABLED;
			else if(res instanceof String)
				selected = (String) res;
			if(res instanceof Long)	//If it is Auto select value
				if(((Long) res).longValue() == -1)
					selected = AUTO_VALUE;
				else
					selected = ((Long) res).toString();

			if(selected == null)
				return 0;
			
			//Translate selected prescalers into numbers.
			String [] strList = getAvailableList(element);
			if(strList == null)
				return 0;
			for(int i = 0; i < strList.length; i++)
				if(selected.equals(strList[i]))
					return i;		
			return 0;
		}
		
		@Override
		protected void setValue(Object element, Object value)
		{
			String [] strList = getAvailableList(element);
			// The chosen text is stored as a Long when it parses as one, otherwise as the text;
			// AUTO_VALUE becomes -1L. For example "8" is stored as 8L.
			Object valueToSet = strList[(Integer) value];
			try{
				valueToSet = Long.valueOf(strList[(Integer) value]);
			}catch(Exception e){
				valueToSet = strList[(Integer) value];
			}

			if(AUTO_VALUE.equals(valueToSet))
				valueToSet = -1L;

			if( clockSourcesAndPrescalers != null )
			{
				// Values are recomputed only when the stored value really changes.
				boolean isModified = false;
				boolean isString = valueToSet instanceof String;
				
				if(element == clockSourcesAndPrescalers.getEnabledClkCnfgs())
				{
					// For the enable row, index 0 (Enabled) is true. Both the settings array, when
					// present, and the prescaler model are updated so they agree.
					Boolean boolVal = new Boolean((Integer) value == 0);
					isModified = boolVal.compareTo(clockSourcesAndPrescalers.getEnabledClkCnfgs().get(speedMode).get(0)) != 0;
					if(settings.enabledClkCnfgs != null)
						settings.enabledClkCnfgs[speedMode][0] = boolVal;
					clockSourcesAndPrescalers.getEnabledClkCnfgs().get(speedMode).set(0, boolVal);
				}
				else if(element == clockSourcesAndPrescalers.getAllClockSources())
				{
					if(isString)
						isModified = !(((String) valueToSet)).equals(settings.reqSrcClkPresc[speedMode]);
					else
						isModified = !Objects.equals(settings.reqSrcClkPresc[speedMode], valueToSet);
					settings.reqSrcClkPresc[speedMode] = valueToSet;
				}
				else if(element == clockSourcesAndPrescalers.getAllPrescalers())
				{
					if(isString)
						isModified = !((String) valueToSet).equals(settings.reqDevPresc[speedMode]);
					else
						isModified = !Objects.equals(settings.reqDevPresc[speedMode], valueToSet);
					settings.reqDevPresc[speedMode] = valueToSet;
				}
				else if(element == clockSourcesAndPrescalers.getAllExtPrescalers())
				{
					if(isString)
						isModified = !((String) valueToSet).equals(settings.reqExtCompPresc[speedMode]);
					else
						isModified = !Objects.equals(settings.reqExtCompPresc[speedMode], valueToSet);
					settings.reqExtCompPresc[speedMode] = valueToSet;
				}
				// A real change redraws the row, marks the dialog modified, and resends so the
				// possibilities are recalculated.
				if(isModified)
				{
					getViewer().update(element, null);
					hasBeenModified = true;
					updateDataAndTimingPossibilities();
				}
			}
		}//setValue
	}//PrescalersEditingSupport

	/**
	 * Fill in the content and description.
	 */
	public class ValuesTableLabelProvider implements ITableLabelProvider, ITableColorProvider
	{
		public Image getColumnImage(Object element, int columnIndex) 
		{
			return null;
		}

		/**
		 * Column 0 shows the row label, column 1 the formatted value and column 2 the unit; an
		 * automatic row shows AUTO_VALUE and an empty unit.
		 */
		public String getColumnText(Object element, int columnIndex) 
		{
		    switch(columnIndex)
		    {
		    	case 0: //label
				return ((TimingValueItem) element).name;
				
				case 1: //value
				if(((TimingValueItem) element).isAutoValue)
					return AUTO_VALUE;
				return NumberFormatter.formatDoubleToNiceString(((TimingValueItem) element).value);
				
				case 2: //unit
				if(((TimingValueItem) element).isAutoValue)
					return EMPTY_STRING;
				return ((TimingValueItem) element).unit;
				default:
					// Any other column index yields an invalid-column text with the index.
					return Messages.TIMING_INVALID_COLUMN + SPACE_STRING + columnIndex;
		    }
		}
		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}
		
		public void addListener(ILabelProviderListener listener) {
			//ignored
		}

		public void dispose() 
		{
			//ignored
		}

		public void removeListener(ILabelProviderListener listener)
		{
			//ignored
		}
		
		public Color getForeground(Object element, int columnIndex) 
		{
			return null;
		}

		/**
		 * Only the init value cell of a non-automatic row is coloured, and only when its value is
		 * zero or NaN, marking a value that still has to be entered.
		 */
		public Color getBackground(Object element, int columnIndex) 
		{
			//Highlight a missing or zero init value.
			if(columnIndex == 1 && !((TimingValueItem) element).isAutoValue && LABEL_INIT_VALUE.equals( ((TimingValueItem) element).name ) 
					&& (isSame(((TimingValueItem) element).value, 0.0) || Double.isNaN(((TimingValueItem) element).value))
					)
				return COLOR_RED_BACKGROUND;
			return null;
		}
	}//ValuesTableLabelProvider
}//TimingDialog
