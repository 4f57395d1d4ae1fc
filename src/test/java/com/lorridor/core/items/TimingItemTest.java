/*
 * Loads a project whose one Timer component holds a single TimingItem, and builds its property
 * view before each test. Tests change the item through the view: setExtraValue takes an edited
 * TimingSettings and recomputes the timing. Extra values 0 to 4 then give the settings, the
 * TimingPossibilities, the table of clock sources and prescalers, a list of texts with one part
 * per speed mode, and the TimingClockPath. The item field is read to check the resulting text, the
 * error and the saved element.
 */
package com.lorridor.core.items;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.TimingPossibilities;
import com.lorridor.core.db.TimingSettings;
import com.lorridor.core.defs.TimingClockPath;
import com.lorridor.core.defs.TimingClockPath.TimingClockPathRow;
import com.lorridor.core.defs.TimingClockSourceAndPrescalerSettings;
import com.lorridor.core.defs.Types.TSpeedMode;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.properties.PropertyTransformer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Timing computation from a CPU clock description, driven as the timing dialog drives it: through the
 * inspector's property view of the item.
 */
class TimingItemTest {

	/** Two speed modes; a 16-bit counter fed by the bus clock or a 32768 Hz clock through a /1../128 prescaler. */
	private static final String PROJECT = "<peproject><configuration name='C' active='true' cpu='Cpu'/>"
			+ "<cpu name='Cpu' type='T'><clocks counterWidth='16' counterName='MOD'>"
			+ "<speedMode name='High' cpuClock='48000000'/><speedMode name='Low' cpuClock='8000000'/>"
			+ "<source name='Bus' frequency='48000000 8000000'/><source name='Fixed' frequency='32768'/>"
			+ "<prescaler name='PS' values='1 2 4 8 16 32 64 128'/></clocks></cpu>"
			+ "<component name='TU1' type='Timer'><list id='p' name='P'>"
			+ "<TimingItem symbol='Period' value='10 ms' timingType='tmgCOMPACT_PERIOD' precision='1' clockCfgControl='yes'/>"
			+ "</list></component></peproject>";

	/**
	 * Both refer to the same Period property and are rebuilt by load for each test, so changes
	 * made through the view are checked on the item.
	 */
	private TimingItem item;
	private IPropertyView view;

	@BeforeEach
	void load() throws Exception {
		ProjectPE project = new ProjectPE(new File("build/none/project.pe"));
		// The project content comes from the PROJECT string.
		project.load(new ByteArrayInputStream(PROJECT.getBytes(StandardCharsets.UTF_8)));
		Bean timer = project.getBeans().get(0);
		item = (TimingItem) timer.getInspLists().get(0).findBySymbol("Period");
		// Needs an SWT display; [0] is the view of Period, the only item in the list.
		view = PropertyTransformer.getInstance().transformPEProperties(Display.getDefault(),
				timer.getInspLists().get(0).getChildren(), 0)[0];
		assertEquals(10, view.getPropertyViewType());
	}

	/**
	 * Index 0 is the initial value and later indexes follow the runtime list, as the runtime test
	 * shows: index 2 is the second listed value.
	 */
	private static List<TimingClockPathRow> path(IPropertyView v, TSpeedMode mode, int valueIndex) {
		@SuppressWarnings("unchecked")
		List<TimingClockPathRow> rows = (List<TimingClockPathRow>) ((TimingClockPath) v.getExtraValue(4)).getClockPath(mode, valueIndex);
		return rows;
	}

	/**
	 * The source row has an empty prescaler, hence two spaces in texts such as "Bus  48000000".
	 */
	private static String text(List<TimingClockPathRow> rows) {
		List<String> out = new ArrayList<String>();
		for (TimingClockPathRow r : rows) {
			out.add(r.name + " " + r.prescVal + " " + Math.round(r.outputFreq));
		}
		return out.toString();
	}

	@Test
	void requestThatFitsIsAdjustedWithPossibilitiesAndClockPath() {
		assertEquals(0, view.getStatus());
		assertEquals("10 ms", view.getInspectorMessage());
		// Each mode takes the finest clock that meets 10 ms exactly: bus / 8 (60000 ticks), bus / 2 (40000 ticks).
		assertEquals(Arrays.asList("10 ms / 10 ms", "Bus / Bus", "8 / 2"), view.getExtraValue(3));
		// 48 MHz / 8 is 6 MHz, and 60000 ticks of 1/6 µs make 10 ms, which is 100 Hz. Dividing by
		// 4 would need 120000 ticks, more than 16 bits hold.
		assertEquals("[Bus  48000000, PS 8 6000000, MOD 60000 100]", text(path(view, TSpeedMode.smHIGH, 0)));
		// 8 MHz / 2 is 4 MHz, and 40000 ticks make 10 ms. Dividing by 1 would need 80000 ticks,
		// above 65536.
		assertEquals("[Bus  8000000, PS 2 4000000, MOD 40000 100]", text(path(view, TSpeedMode.smLOW, 0)));

		TimingPossibilities p = (TimingPossibilities) view.getExtraValue(1);
		assertEquals(Arrays.asList("All clock configurations", "High", "Low"), p.speedModesNames);
		// After 1.0 for the combined entry come each mode's CPU clock in MHz: 48000000 and 8000000
		// Hz.
		assertEquals(Arrays.asList(1.0, 48.0, 8.0), p.dividedCPUclock);
		// 16 rows, as many as 2 sources times 8 prescaler values.
		assertEquals(16, p.getBoundaries(1).size());
		// High speed, bus / 8: 1..65536 ticks of 8 CPU cycles, the typical (chosen) row.
		int chosen = p.getTypicalValues(1).indexOf(Boolean.TRUE);
		assertArrayEquals(new double[] { 8, 8 * 65536, 8 }, p.getBoundaries(1).get(chosen), 1e-9);
		// Checking the last index too makes sure only one row of High is marked typical.
		assertEquals(chosen, p.getTypicalValues(1).lastIndexOf(Boolean.TRUE));
		// Common to both modes with the chosen clocks: multiples of lcm(1/6 us, 1/4 us) = 0.5 us up to 10922.5 us.
		int common = p.getTypicalValues(0).indexOf(Boolean.TRUE);
		// The top is 65536 ticks at 1/6 µs, about 10922.67 µs in High, which is smaller than Low's
		// 16384 µs. Rounded down to a multiple of 0.5 µs, it gives 10922.5.
		assertArrayEquals(new double[] { 0.5, 10922.5, 0.5 }, p.getBoundaries(0).get(common), 1e-9);

		TimingClockSourceAndPrescalerSettings sp = (TimingClockSourceAndPrescalerSettings) view.getExtraValue(2);
		// Row 1 lists "Auto select" ahead of the two defined sources. The table content holds the
		// enabled flags, sources and prescalers in that order.
		assertEquals(Arrays.asList("Auto select", "Bus", "Fixed"), sp.getAllClockSources().get(1));
		assertArrayEquals(new Object[] { sp.getEnabledClkCnfgs(), sp.getAllClockSources(), sp.getAllPrescalers() },
				sp.getContentForTable());
	}

	@Test
	void requestThatCannotBeMetIsAnErrorAndCancelRestores() throws Exception {
		TimingSettings settings = (TimingSettings) view.getExtraValue(0);
		// The clone keeps the original settings so they can be put back later, as a dialog's
		// cancel would.
		TimingSettings backup = (TimingSettings) settings.clone();
		settings.initValue = "300 sec";
		assertTrue(view.setExtraValue(settings) != null);
		assertEquals(1, view.getStatus());
		// The item keeps the text it cannot meet. The slowest clock, 32768 Hz / 128, counts at
		// most 65536*128/32768 = 256 s.
		assertEquals("300 sec", item.getText());
		assertTrue(view.getInspectorMessage().startsWith("300 sec is out of the possible range"), view.getInspectorMessage());
		TimingClockPath cp = (TimingClockPath) view.getExtraValue(4);
		assertTrue(cp.isErrorInClockPath(TSpeedMode.smHIGH, 0));
		// The High clock path for the initial value carries the same message as the view.
		assertEquals(view.getInspectorMessage(), cp.getClockPathErrorMessage(TSpeedMode.smHIGH, 0));

		// Within range, but 1.00001 us is 48.00048 bus ticks: 0.001 % off, more than the allowed 0.0001 %.
		settings.initValue = "1.00001 \u00b5s";
		settings.precision = 0.0001;
		view.setExtraValue(settings);
		assertEquals("1.00001 \u00b5s: the nearest value in High is 1 \u00b5s, its error 0.001 % is more than the allowed 0.0001 %.",
				view.getInspectorMessage());

		// Putting the clone back through the same setter restores status 0 and the text 10 ms.
		view.setExtraValue(backup);
		assertEquals(0, view.getStatus());
		assertEquals("10 ms", item.getText());
	}

	@Test
	void runtimeValuesShareTheClockAndTheIntervalNeedsAFineStep() throws Exception {
		TimingSettings settings = (TimingSettings) view.getExtraValue(0);
		settings.runtimeSetting = 2;
		settings.listOfValues = new String[] { "100 ms", "1 kHz" };
		view.setExtraValue(settings);
		// 100 ms needs bus / 128 in High speed (37500 ticks); 10 ms and 1 kHz use the same prescaler there.
		assertEquals(0, view.getStatus(), view.getInspectorMessage());
		// 48 MHz / 128 is 375 kHz, so 100 ms is 37500 ticks. On that prescaler the initial 10 ms
		// takes 3750 ticks, shown as 100 Hz.
		assertEquals("[Bus  48000000, PS 128 375000, MOD 3750 100]", text(path(view, TSpeedMode.smHIGH, 0)));
		// 1 kHz at 375 kHz is 375 ticks. Index 3 lies past the initial value and the two listed
		// values, so it reports an error.
		assertEquals("[Bus  48000000, PS 128 375000, MOD 375 1000]", text(path(view, TSpeedMode.smHIGH, 2)));
		assertTrue(((TimingClockPath) view.getExtraValue(4)).isErrorInClockPath(TSpeedMode.smHIGH, 3));

		// An interval 1 us .. 2 us within 2 %: half a tick of 1/48 us is 1 % at 1 us in High, but the
		// fastest clock in Low (1/8 us) gives 6.25 %.
		settings.runtimeSetting = 1;
		settings.precision = 2;
		settings.initValue = "1 \u00b5s";
		settings.setLowLimit("1 \u00b5s");
		settings.setHighLimit("2 \u00b5s");
		view.setExtraValue(settings);
		assertEquals(1, view.getStatus());
		assertTrue(view.getInspectorMessage().startsWith("Not every value of the interval 1 \u00b5s .. 2 \u00b5s"),
				view.getInspectorMessage());
		// Only the interval fails; the High clock path of the initial value has no error.
		assertFalse(((TimingClockPath) view.getExtraValue(4)).isErrorInClockPath(TSpeedMode.smHIGH, 0));

		// The item's own enable of the clock configurations: without Low the interval is fine.
		settings.enabledClkCnfgs[1][0] = Boolean.FALSE;
		view.setExtraValue(settings);
		assertEquals(0, view.getStatus(), view.getInspectorMessage());
		TimingPossibilities p = (TimingPossibilities) view.getExtraValue(1);
		// With Low disabled, the combined row 0 has as many boundaries as High, and Low's row 2
		// has none.
		assertEquals(p.getBoundaries(1).size(), p.getBoundaries(0).size());
		assertNull(p.getBoundaries(2));
		assertFalse(settings.isItemSpecificClockCfgEnabled(2));
	}

	@Test
	void valueTypedInTheCellIsParsedAndSavedWithTheSettings() {
		// Text typed in the cell sets the item through the view. setText on the item adds the
		// space in "2.5ms".
		assertTrue(view.setValue("2.5 ms"));
		assertNull(item.getErrorText());
		item.setText("2.5ms");
		assertEquals("2.5 ms", item.getText());
		assertNull(item.getErrorText());
		// The error text quotes the rejected input.
		view.setValue("abc");
		assertEquals("Invalid timing value 'abc'.", item.getErrorText());
		item.setText("1 kHz");
		// The saved element holds the text as value, the timing type, and two requested sources
		// joined by ';'.
		org.jdom.Element saved = item.toElement();
		assertEquals("1 kHz", saved.getAttributeValue("value"));
		assertEquals("tmgCOMPACT_PERIOD", saved.getAttributeValue("timingType"));
		assertEquals("Auto select;Auto select", saved.getAttributeValue("reqSource"));
	}
}
