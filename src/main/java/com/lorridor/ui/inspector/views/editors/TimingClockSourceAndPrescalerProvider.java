/*
 * Supplies the rows, cell text, colours and fonts for a timing table that compares clock source,
 * prescaler and external prescaler choices across speed modes. The viewer input is a settings
 * object; its getContentForTable gives the rows, and cells recognise rows by identity against that
 * object's lists. Column 0 holds the row label, columns 1 to getSpeedModesCount the speed modes,
 * and any later column the value adjusted by the target timer. Requested values come from the
 * dialog's TimingSettings and adjusted ones from setAdjustedValues. inputChanged must run before
 * any label or colour call.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.core.db.TimingSettings;
import com.lorridor.core.defs.TimingClockSourceAndPrescalerSettings;
import com.lorridor.ui.inspector.ui.Messages;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.util.ArrayList;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

public class TimingClockSourceAndPrescalerProvider implements
		IStructuredContentProvider, ITableLabelProvider, ITableColorProvider,
		ITableFontProvider {

	@NonNull
	private static final String LABEL_ENABLED = Messages.TimingClockSourceAndPrescalerProvider_Label_State;

	@NonNull
	private static final String LABEL_CLOCK_SOURCE = Messages.TimingClockSourceAndPrescalerProvider_Label_ClockSource;

	@NonNull
	private static final String LABEL_PRESCALER = Messages.TimingClockSourceAndPrescalerProvider_Label_Prescaler;

	@NonNull
	private static final String LABEL_EXT_PRESCALER = Messages.TimingClockSourceAndPrescalerProvider_Label_ExtPrescaler; 

	@NonNull
	private static final Color COLOR_GRAY = new Color(null, 128,128,128);

	private TimingClockSourceAndPrescalerSettings clockSourcesAndPrescalers;

	private TimingDialog timingDialog;

	@Nullable
	private ArrayList<String> adjustedValues = null;

	public TimingClockSourceAndPrescalerProvider(TimingDialog timingDialog) {
		this.timingDialog = timingDialog;
	}

	@Override
	public void dispose() {
		this.clockSourcesAndPrescalers = null;
		this.timingDialog = null;
		this.adjustedValues = null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Input of any other type is ignored, and the previous settings stay in place.
		if (newInput instanceof TimingClockSourceAndPrescalerSettings) {
			this.clockSourcesAndPrescalers = (TimingClockSourceAndPrescalerSettings) newInput;
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public String getColumnText(Object element, int columnIndex) {
		Object res = null;
		TimingSettings settings = timingDialog.getSettings();
		ArrayList<String> list = null;
		int speedModesCount = clockSourcesAndPrescalers.getSpeedModesCount();
		ArrayList<ArrayList<Boolean>> enabledClkCnfgs = clockSourcesAndPrescalers.getEnabledClkCnfgs();
		if (columnIndex > 0 && columnIndex <= speedModesCount) {

			// For a speed-mode column, a row made of per-mode lists yields that mode's entry as
			// list. The enabled row is excluded because its entries hold flags. A missing or empty
			// entry later shows "Disabled".
			if (element instanceof ArrayList && !enabledClkCnfgs.equals(element)) {
				ArrayList<ArrayList<String>> speedModesList = (ArrayList<ArrayList<String>>) element;
				list = speedModesList.get(columnIndex - 1);
			}
		}

		// Example with two speed modes: column 1 of the enabled row reads the first flag of the
		// first configuration, and true gives "Enabled". Column 3 lies past the speed modes and
		// gives null.
		if (element == enabledClkCnfgs) {
			if (columnIndex == 0) {
				return LABEL_ENABLED;
			}
			if (columnIndex > speedModesCount) {
				res = null;
			} else if (enabledClkCnfgs.size() > 0) {
				ArrayList<Boolean> enabledClkCnfg =  enabledClkCnfgs.get(columnIndex - 1);
				if (enabledClkCnfg.size() > 0) {
					return enabledClkCnfg.get(0) ? "Enabled" : "Disabled";
				}
			}
		}
		else {
			// Read once into a local, so every branch of this call uses the same list.
			ArrayList<String> adjustedValuesTmp = adjustedValues; 
			if (element == clockSourcesAndPrescalers.getAllClockSources()) {
				if (columnIndex == 0) {
					return LABEL_CLOCK_SOURCE;
				}
				if (columnIndex > speedModesCount) {
					// Example with two speed modes: column 3 of the clock-source row shows
					// adjustedValues.get(1) when the list has at least two entries, otherwise the
					// placeholder text.
					if (adjustedValuesTmp != null && adjustedValuesTmp.size() > 1) {
						res = adjustedValuesTmp.get(1);
					} else {
						res = Messages.TimingClockSourceAndPrescalerProvider_Text_AdjustedValue;
					}
				} else {
					// Without settings from the dialog, speed-mode cells stay empty.
					if (settings == null) {
						return null;
					}
					if (list == null || list.size() == 0) {
						res = "Disabled";
					}
					else {
						// The settings arrays are indexed from 0, while speed-mode columns start
						// at 1.
						res = settings.reqSrcClkPresc[columnIndex - 1];
					}
				}
			} else if (element == clockSourcesAndPrescalers.getAllPrescalers()) {
				if (columnIndex == 0) {
					return LABEL_PRESCALER;
				}
				if (columnIndex > speedModesCount) {
					if (adjustedValuesTmp != null && adjustedValuesTmp.size() > 2) {
						res = adjustedValuesTmp.get(2);
					} else {
						res = Messages.TimingClockSourceAndPrescalerProvider_Text_AdjustedValue;
					}
				} else {
					if (settings == null) {
						return null;
					}
					if (list == null || list.size() == 0) {
						res = "Disabled";
					} else {
						res = settings.reqDevPresc[columnIndex - 1];
					}
				}
			} else if (element == clockSourcesAndPrescalers.getAllExtPrescalers()) {
				if (columnIndex == 0) {
					return LABEL_EXT_PRESCALER;
				}
				if (columnIndex > speedModesCount) {
					if (adjustedValuesTmp != null && adjustedValuesTmp.size() > 3) {
						res = adjustedValuesTmp.get(3);
					} else {
						res =  Messages.TimingClockSourceAndPrescalerProvider_Text_AdjustedValue;
					}
				} else {
					if (settings == null) {
						return null;
					}
					if (list == null || list.size() == 0) {
						res = "Disabled";
					} else {
						res = settings.reqExtCompPresc[columnIndex - 1];
					}
				}
			}
		}
		// Values from the settings arrive boxed. A Long of -1 means an automatic choice and shows
		// "Auto select", any other Long shows its number, and any other type leaves the cell
		// empty.
		if (res instanceof String) {
			return (String) res;
		}
		else if (res instanceof Long) {
			if (((Long) res).longValue() == -1L) {
				return "Auto select";
			}
			return ((Long)res).toString();
		}
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object[] getElements(Object parent) {
		if (parent instanceof TimingClockSourceAndPrescalerSettings) {
			// A settings object lays out the table rows. An ArrayList gives its own items, or null
			// when it is empty, and any other parent gives the shared empty array.
			return ((TimingClockSourceAndPrescalerSettings) parent).getContentForTable();
		}
		if (parent instanceof ArrayList) {
			if (((ArrayList<String>)parent).size() == 0) {
				return null;
			}
			return ((ArrayList<String>) parent).toArray();
		}
		return TimingClockSourceAndPrescalerSettings.EMPTY_ARRAY;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Color getForeground(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return null;
		}
		ArrayList<String> list = null;
		int speedModesCount = clockSourcesAndPrescalers.getSpeedModesCount();
		ArrayList<ArrayList<Boolean>> enabledClkCnfgs = clockSourcesAndPrescalers.getEnabledClkCnfgs();
		// The label column and the enabled row keep the default colour.
		if (enabledClkCnfgs.equals(element)) {
			return null;
		}
		// A whole speed-mode column is greyed when its configuration's first flag is false.
		if (enabledClkCnfgs.size() > 0 && columnIndex <= enabledClkCnfgs.size()) {
			ArrayList<Boolean> enabledClkCnfg = enabledClkCnfgs.get(columnIndex - 1);
			if (enabledClkCnfg.size() > 0 && !enabledClkCnfg.get(0)) {
				return COLOR_GRAY;
			}
		}
		if (columnIndex > 0 && columnIndex <= speedModesCount) {
			if (element instanceof ArrayList) {
				ArrayList<ArrayList<String>> speedModesList = (ArrayList<ArrayList<String>>) element;
				list = speedModesList.get(columnIndex - 1);
			}
		}
		// Also greys a speed-mode cell whose entry is empty, and every cell past the speed modes,
		// where list stays null.
		if (list == null || list.size() == 0) {
			return COLOR_GRAY;
		}
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Set value adjust by target timer
	 * @param values Array with value adjust by target timer
	 */
	public void setAdjustedValues(@Nullable ArrayList<String> values) {
		this.adjustedValues = values;
	}

	@Override
	public Font getFont(Object element, int columnIndex) {
		// Only the row-label column gets its own font; all other columns use the default.
		if (columnIndex == 0) {
			final TableItem itemTable = timingDialog.prescalersTableViewer.getTable().getItem(0);
			if (itemTable == null) {
				return null;
			}
			// The row-label column is the first row's font in italic, taken from the registry
			// entry keyed by that font's data, which is put there the first time.
			final FontRegistry registry = JFaceResources.getFontRegistry();
			final String key = itemTable.getFont().getFontData()[0].toString();
			if (!registry.hasValueFor(key))
				registry.put(key, itemTable.getFont().getFontData());
			return registry.getItalic(key);
		}
		return null;
	}

}
