package com.lorridor.core.items;

import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.db.TimingPossibilities;
import com.lorridor.core.db.TimingSettings;
import com.lorridor.core.defs.TimingClockPath;
import com.lorridor.core.defs.TimingClockPath.TimingClockPathRow;
import com.lorridor.core.defs.TimingClockSourceAndPrescalerSettings;
import com.lorridor.core.defs.Types;
import com.lorridor.utils.number.NumberFormatter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Timing property (view type 10): a period, frequency, baud rate or similar value that a timer of the CPU
 * realizes with a clock source, prescalers and a counter. The requested value is the item's text
 * ("&lt;number&gt; &lt;unit&gt;" or "Auto select"); the computation picks, for each enabled speed mode of the
 * CPU, the clock source and prescalers whose counter setting comes nearest, and puts the item in error when
 * that is farther than the allowed error. Runtime values (interval limits, list values) share the clock of
 * the init value; among the clocks meeting all of them the one with the smallest error wins, then the one
 * with the finest counter tick. The details text is the adjusted value, or the error.
 * <p>
 * Extra values: 0 {@link TimingSettings} (a copy; writing one back recomputes everything), 1
 * {@link TimingPossibilities}, 2 {@link TimingClockSourceAndPrescalerSettings}, 3 the adjusted values
 * (ArrayList of String: value, clock source, prescaler, external prescaler; one text per speed mode joined
 * by " / "), 4 {@link TimingClockPath}, 5 an org.jdom Element "TimingTestCase" (clock description, item,
 * adjusted values and error) for a test case.
 *
 * <h3>The clock description of the CPU</h3>
 * The CPU element of the PE project file has a child <code>&lt;clocks&gt;</code>:
 * <pre>
 * &lt;clocks counterWidth="16" counterName="Counter"&gt;
 *   &lt;speedMode name="High speed" cpuClock="48000000"/&gt;
 *   &lt;speedMode name="Low power" cpuClock="4000000"/&gt;
 *   &lt;source name="Bus clock" frequency="24000000 4000000" hint="..."/&gt;
 *   &lt;source name="Fixed clock" frequency="32768"/&gt;
 *   &lt;prescaler name="Prescaler" values="1 2 4 8 16 32 64 128" hint="..."/&gt;
 *   &lt;extPrescaler name="Input divider" values="1 8"/&gt;
 * &lt;/clocks&gt;
 * </pre>
 * <ul>
 * <li><code>counterWidth</code>: bits of the timer counter (default 16), <code>counterName</code>: its name
 * in the clock path (default "Counter").</li>
 * <li><code>speedMode</code> (in order; none = one mode "Clock configuration 0"): <code>name</code>,
 * <code>cpuClock</code> in Hz (default the fastest source of the mode).</li>
 * <li><code>source</code>: a clock source of the timer; <code>frequency</code> in Hz per speed mode,
 * separated by blanks or commas (the last one repeats for further modes; 0 = not available in that
 * mode); <code>hint</code> optional.</li>
 * <li><code>prescaler</code>: the timer's prescaler with its allowed divisors (none = divisor 1);
 * <code>extPrescaler</code>: an optional second prescaler between the first one and the counter.</li>
 * </ul>
 *
 * <h3>Attributes of &lt;TimingItem&gt;</h3>
 * Besides those of every item (see InspList):
 * <ul>
 * <li><code>value</code>: the init value "&lt;number&gt; &lt;unit&gt;" or "Auto select".</li>
 * <li><code>timingType</code>: a {@link Types.TTimingType} constant (default tmgPERIOD). It sets the counter
 * ticks a value may use: 1..2^width; *incl0 / tmgCMPVAL_full*: from 0; tmgCMPVAL (not full): up to
 * 2^width-1; tmgBAUD*: 1..2^width-1; tmgTMRCNTR_INP_CLK* and tmgCAPTURE: the counter input clock itself
 * (1 tick).</li>
 * <li>The allowed units follow from the type (the first one is the default unit): baud types the rates
 * (baud bit/s kbit/s), tmgTMRCNTR_INP_CLK* frequencies and times, capture and conversion time the times,
 * compare values times and ticks, the others times, frequencies (not with *incl0) and ticks; "ticks" are
 * periods of the first speed mode's CPU clock, "timer-ticks" are counter ticks.</li>
 * <li><code>precision</code>: allowed error (default 5); <code>precInProc</code> yes/no: in percent (default)
 * or in the unit of the init value.</li>
 * <li><code>allowAuto</code> yes/no (default no): "Auto select" chooses the overflow period of the fastest
 * counter clock.</li>
 * <li><code>runtimeSetting</code> 0 fixed value, 1 interval (<code>lowLimit</code>, <code>highLimit</code>:
 * every value between them must be settable within the allowed error), 2 list of values
 * (<code>listOfValues</code>, separated by ';'); runtime values share the clock source and prescalers.</li>
 * <li><code>minTicks</code>: minimal counter ticks (default -1 = not applicable), <code>minTicksHint</code>:
 * its HTML hint (the setting is offered only with a hint).</li>
 * <li><code>clockCfgControl</code> yes/no: the item has its own enable per speed mode
 * (<code>enabledClkCnfgs</code>: yes/no per speed mode, blank separated).</li>
 * <li><code>reqSource</code>, <code>reqPrescaler</code>, <code>reqExtPrescaler</code>: per speed mode,
 * separated by ';': "Auto select" or the source name / divisor to use.</li>
 * </ul>
 */
public class TimingItem extends InspItem {

	/** Text of an automatically chosen value. */
	static final String AUTO_VALUE = "Auto select"; //$NON-NLS-1$

	private static final String ALL_CONFIGURATIONS = "All clock configurations"; //$NON-NLS-1$

	private static final String ICON_SOURCE = "timing/clock_source.gif"; //$NON-NLS-1$
	private static final String ICON_PRESCALER = "timing/prescaler.gif"; //$NON-NLS-1$
	private static final String ICON_COUNTER = "timing/counter.gif"; //$NON-NLS-1$

	private static final String SEPARATOR = " / "; //$NON-NLS-1$

	/** Unit families: the first two are periods, the next two rates. */
	private static final int F_TIME = 0, F_TICKS = 1, F_FREQ = 2, F_BITS = 3, F_TIMER_TICKS = 4;

	private TimingSettings settings = new TimingSettings(Types.TTimingType.tmgPERIOD, defaultUnits(Types.TTimingType.tmgPERIOD));

	/** The item has its own enable flag per speed mode. */
	private boolean clockCfgControl;

	/** Last computation, null = to compute. */
	private Result result;

	public TimingItem() {
		super();
	}

	// ---------------------------------------------------------------- item interface

	@Override
	public synchronized String getText() {
		return settings.initValueAutomatic ? AUTO_VALUE : settings.initValue;
	}

	/**
	 * Sets the init value from "&lt;number&gt; &lt;unit&gt;" (the default unit when it has none) or "Auto
	 * select", and recomputes.
	 */
	@Override
	public void setText(String text) {
		if (text == null) {
			return;
		}
		synchronized (this) {
			String t = text.trim();
			if (AUTO_VALUE.equalsIgnoreCase(t) && settings.allowAutomaticValue) {
				settings.initValueAutomatic = true;
				settings.initValue = AUTO_VALUE;
			} else {
				settings.initValueAutomatic = false;
				String[] parts = settings.parseNumberValue(t, Double.NaN, defaultUnit(settings));
				settings.initValue = parts[0].length() == 0 ? t : parts[0] + " " + parts[1]; //$NON-NLS-1$
			}
			result = null;
		}
		changed();
	}

	/**
	 * @return why the request cannot be met in an enabled speed mode, null when it can
	 */
	@Override
	protected synchronized String checkValue() {
		return compute().error;
	}

	/**
	 * @return the error, or the adjusted init value of the first enabled speed mode
	 */
	@Override
	public synchronized String getExtraText() {
		String error = getErrorText();
		return error != null ? error : compute().adjustedInit;
	}

	@Override
	public synchronized Object getExtraValue(int index) {
		Result r = compute();
		switch (index) {
			case 0:
				try {
					return settings.clone();
				} catch (CloneNotSupportedException e) {
					return null;
				}
			case 1:
				return r.possibilities;
			case 2:
				return r.sourcesAndPrescalers;
			case 3:
				return new ArrayList<String>(r.adjusted);
			case 4:
				return r.clockPath;
			case 5:
				return createTestCase(r);
			default:
				return null;
		}
	}

	/**
	 * Takes new timing settings (a copy of them is kept) and recomputes; other values as every item does.
	 * @return the value taken, null when it is refused
	 */
	@Override
	public Object setExtraValue(Object value) {
		if (!(value instanceof TimingSettings)) {
			return super.setExtraValue(value);
		}
		TimingSettings sent = (TimingSettings) value;
		synchronized (this) {
			try {
				settings = (TimingSettings) sent.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
			settings.unitText = initUnit(settings);
			sent.unitText = settings.unitText;
			result = null;
		}
		changed();
		return value;
	}

	@Override
	protected void load(Element element) {
		super.load(element);
		synchronized (this) {
			Types.TTimingType type = Types.TTimingType.tmgPERIOD;
			String typeName = element.getAttributeValue("timingType"); //$NON-NLS-1$
			if (typeName != null) {
				try {
					type = Types.TTimingType.valueOf(typeName.trim());
				} catch (IllegalArgumentException e) {
					type = Types.TTimingType.tmgPERIOD;
				}
			}
			List<String> units = defaultUnits(type);
			TimingSettings s = new TimingSettings(type, units);
			s.defaultUnit = units.get(0);
			s.allowAutomaticValue = bool(element, "allowAuto", false); //$NON-NLS-1$
			String value = element.getAttributeValue("value", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (AUTO_VALUE.equalsIgnoreCase(value.trim())) {
				s.initValueAutomatic = s.allowAutomaticValue;
				s.initValue = AUTO_VALUE;
			} else {
				s.initValue = value.trim();
			}
			s.precision = Double.parseDouble(element.getAttributeValue("precision", "5")); //$NON-NLS-1$ //$NON-NLS-2$
			s.precInProc = bool(element, "precInProc", true); //$NON-NLS-1$
			s.runtimeSetting = Integer.parseInt(element.getAttributeValue("runtimeSetting", "0").trim()); //$NON-NLS-1$ //$NON-NLS-2$
			s.setLowLimit(element.getAttributeValue("lowLimit", "")); //$NON-NLS-1$ //$NON-NLS-2$
			s.setHighLimit(element.getAttributeValue("highLimit", "")); //$NON-NLS-1$ //$NON-NLS-2$
			String list = element.getAttributeValue("listOfValues"); //$NON-NLS-1$
			s.listOfValues = list == null || list.trim().length() == 0 ? new String[0] : trimAll(list.split(";")); //$NON-NLS-1$
			s.minCounterTicks = new BigInteger(element.getAttributeValue("minTicks", "-1").trim()); //$NON-NLS-1$ //$NON-NLS-2$
			s.minCounterTicksHint = element.getAttributeValue("minTicksHint"); //$NON-NLS-1$
			clockCfgControl = bool(element, "clockCfgControl", false); //$NON-NLS-1$
			if (clockCfgControl) {
				String[] flags = element.getAttributeValue("enabledClkCnfgs", "").trim().split("[\\s,]+"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				s.enabledClkCnfgs = new Boolean[flags.length == 1 && flags[0].length() == 0 ? 0 : flags.length][];
				for (int i = 0; i < s.enabledClkCnfgs.length; i++) {
					s.enabledClkCnfgs[i] = new Boolean[] { Boolean.valueOf(!"no".equalsIgnoreCase(flags[i])) }; //$NON-NLS-1$
				}
			}
			s.reqSrcClkPresc = requests(element.getAttributeValue("reqSource")); //$NON-NLS-1$
			s.reqDevPresc = requests(element.getAttributeValue("reqPrescaler")); //$NON-NLS-1$
			s.reqExtCompPresc = requests(element.getAttributeValue("reqExtPrescaler")); //$NON-NLS-1$
			s.unitText = initUnit(s);
			settings = s;
			result = null;
		}
	}

	/**
	 * The value is read with the other timing attributes in {@link #load(Element)}.
	 */
	@Override
	protected void loadValue(Element element, String value) {
		// nothing here: the timing settings do not exist before load reads them
	}

	@Override
	protected void saveValue(Element element) {
		element.setAttribute("value", getText()); //$NON-NLS-1$
	}

	@Override
	protected void save(Element element) {
		super.save(element);
		synchronized (this) {
			TimingSettings s = settings;
			element.setAttribute("timingType", s.timingType.name()); //$NON-NLS-1$
			element.setAttribute("precision", fmt(s.precision)); //$NON-NLS-1$
			element.setAttribute("precInProc", s.precInProc ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			element.setAttribute("allowAuto", s.allowAutomaticValue ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			element.setAttribute("runtimeSetting", String.valueOf(s.runtimeSetting)); //$NON-NLS-1$
			element.setAttribute("lowLimit", s.getLowLimit()); //$NON-NLS-1$
			element.setAttribute("highLimit", s.getHighLimit()); //$NON-NLS-1$
			element.setAttribute("listOfValues", s.listOfValues == null ? "" : String.join(";", s.listOfValues)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			element.setAttribute("minTicks", s.minCounterTicks.toString()); //$NON-NLS-1$
			if (s.minCounterTicksHint != null) {
				element.setAttribute("minTicksHint", s.minCounterTicksHint); //$NON-NLS-1$
			}
			element.setAttribute("clockCfgControl", clockCfgControl ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (clockCfgControl) {
				String[] flags = new String[s.enabledClkCnfgs.length];
				for (int i = 0; i < flags.length; i++) {
					flags[i] = s.isItemSpecificClockCfgEnabled(i + 1) ? "yes" : "no"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				element.setAttribute("enabledClkCnfgs", String.join(" ", flags)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			element.setAttribute("reqSource", requestsText(s.reqSrcClkPresc)); //$NON-NLS-1$
			element.setAttribute("reqPrescaler", requestsText(s.reqDevPresc)); //$NON-NLS-1$
			element.setAttribute("reqExtPrescaler", requestsText(s.reqExtCompPresc)); //$NON-NLS-1$
		}
	}

	// ---------------------------------------------------------------- clock description

	/** A clock source of the timer. */
	private static final class Source {
		String name;
		String hint;
		long[] hz;
	}

	/** A prescaler with its divisors. */
	private static final class Prescaler {
		String name;
		String hint;
		long[] values;
	}

	/** The content of a &lt;clocks&gt; element. */
	private static final class Clocks {
		int counterWidth;
		String counterName;
		final List<String> modeNames = new ArrayList<String>();
		final List<Long> cpuHz = new ArrayList<Long>();
		final List<Source> sources = new ArrayList<Source>();
		Prescaler prescaler;
		Prescaler extPrescaler;

		static Clocks parse(Element e) {
			Clocks c = new Clocks();
			c.counterWidth = Integer.parseInt(e.getAttributeValue("counterWidth", "16").trim()); //$NON-NLS-1$ //$NON-NLS-2$
			if (c.counterWidth < 1 || c.counterWidth > 48) {
				throw new IllegalArgumentException("counterWidth " + c.counterWidth + " is not within 1..48"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			c.counterName = e.getAttributeValue("counterName", "Counter"); //$NON-NLS-1$ //$NON-NLS-2$
			List<?> modes = e.getChildren("speedMode"); //$NON-NLS-1$
			int n = Math.max(1, modes.size());
			for (Object o : e.getChildren("source")) { //$NON-NLS-1$
				Element se = (Element) o;
				Source s = new Source();
				s.name = se.getAttributeValue("name", "Clock source " + c.sources.size()); //$NON-NLS-1$ //$NON-NLS-2$
				s.hint = se.getAttributeValue("hint", ""); //$NON-NLS-1$ //$NON-NLS-2$
				long[] given = longs(se.getAttributeValue("frequency", "0")); //$NON-NLS-1$ //$NON-NLS-2$
				s.hz = new long[n];
				for (int i = 0; i < n; i++) {
					s.hz[i] = given.length == 0 ? 0 : given[Math.min(i, given.length - 1)];
				}
				c.sources.add(s);
			}
			for (int i = 0; i < n; i++) {
				Element me = i < modes.size() ? (Element) modes.get(i) : null;
				long fastest = 0;
				for (Source s : c.sources) {
					fastest = Math.max(fastest, s.hz[i]);
				}
				c.modeNames.add(me == null ? "Clock configuration " + i : me.getAttributeValue("name", "Clock configuration " + i)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				c.cpuHz.add(Long.valueOf(me == null || me.getAttributeValue("cpuClock") == null ? fastest //$NON-NLS-1$
						: Long.parseLong(me.getAttributeValue("cpuClock").trim()))); //$NON-NLS-1$
			}
			c.prescaler = prescaler(e.getChild("prescaler"), "Prescaler"); //$NON-NLS-1$ //$NON-NLS-2$
			if (c.prescaler == null) {
				c.prescaler = new Prescaler();
				c.prescaler.name = "Prescaler"; //$NON-NLS-1$
				c.prescaler.hint = ""; //$NON-NLS-1$
				c.prescaler.values = new long[] { 1 };
			}
			c.extPrescaler = prescaler(e.getChild("extPrescaler"), "External prescaler"); //$NON-NLS-1$ //$NON-NLS-2$
			return c;
		}

		private static Prescaler prescaler(Element pe, String defaultName) {
			if (pe == null) {
				return null;
			}
			Prescaler p = new Prescaler();
			p.name = pe.getAttributeValue("name", defaultName); //$NON-NLS-1$
			p.hint = pe.getAttributeValue("hint", ""); //$NON-NLS-1$ //$NON-NLS-2$
			p.values = longs(pe.getAttributeValue("values", "1")); //$NON-NLS-1$ //$NON-NLS-2$
			for (long v : p.values) {
				if (v < 1) {
					throw new IllegalArgumentException(p.name + ": divisor " + v + " is below 1"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return p;
		}

		int modes() {
			return modeNames.size();
		}
	}

	/** One way to clock the counter: a source and the prescaler divisors. */
	private static final class Candidate {
		Source source;
		long hz;
		long presc;
		long ext;
		/** Counter tick period in seconds. */
		double t;
	}

	/** A requested value. */
	private static final class Request {
		String text;
		double number;
		String unit;
		int family;
		/** Unit value in base units: seconds (time, ticks), 1/s (rates), counter ticks. */
		double factor;
		/** "Auto select" without a value: the overflow period of the fastest counter clock. */
		boolean overflow;
		/** Why the text is no value, null when it is one. */
		String invalid;

		double base() {
			return number * factor;
		}

		boolean isRate() {
			return family == F_FREQ || family == F_BITS;
		}
	}

	/** A request set with one candidate. */
	private static final class Evaluation {
		long ticks;
		double adjusted;
		double relError;
		double absError;
		boolean outOfRange;

		double inUnit(Request r) {
			return adjusted / r.factor;
		}
	}

	/** The outcome of one speed mode. */
	private static final class ModeResult {
		boolean enabled;
		List<Candidate> candidates = new ArrayList<Candidate>();
		/** Why there is no candidate. */
		String noCandidate;
		Candidate chosen;
		Evaluation[] evaluations;
		/** Per request index: why it is not met, null when it is. */
		String[] errors;
	}

	/** Everything computed from the settings and the clock description. */
	private static final class Result {
		String error;
		String adjustedInit;
		TimingPossibilities possibilities = new TimingPossibilities();
		TimingClockSourceAndPrescalerSettings sourcesAndPrescalers;
		ArrayList<String> adjusted = new ArrayList<String>();
		TimingClockPath clockPath = new TimingClockPath();
	}

	/**
	 * @return the &lt;clocks&gt; element of the active CPU of the item's project, null when there is none
	 */
	private Element clockDescription() {
		try {
			Object owner = getList() == null ? null : getList().getOwner();
			if (!(owner instanceof Comp) || ((Comp) owner).getProject() == null) {
				return null;
			}
			CPU cpu = ((Comp) owner).getProject().getActiveCpu();
			return cpu == null ? null : cpu.getClockDescription();
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- computation

	private Result compute() {
		if (result == null) {
			result = compute(settings, clockCfgControl, clockDescription());
		}
		return result;
	}

	private static Result compute(TimingSettings s, boolean control, Element description) {
		Result r = new Result();
		Clocks clocks = null;
		String descriptionError = null;
		if (description == null) {
			descriptionError = "The CPU has no clock description, the timing cannot be computed."; //$NON-NLS-1$
		} else {
			try {
				clocks = Clocks.parse(description);
			} catch (RuntimeException e) {
				descriptionError = "The clock description of the CPU is wrong: " + e.getMessage(); //$NON-NLS-1$
			}
		}
		if (clocks == null) {
			r.error = descriptionError;
			r.possibilities.addEntry(ALL_CONFIGURATIONS, 1.0, null, null, descriptionError);
			r.clockPath.setClockPathError(0, 0, descriptionError);
			ArrayList<ArrayList<Boolean>> none = new ArrayList<ArrayList<Boolean>>();
			r.sourcesAndPrescalers = new TimingClockSourceAndPrescalerSettings(none, new ArrayList<ArrayList<String>>(),
					new ArrayList<ArrayList<String>>(), null, ""); //$NON-NLS-1$
			return r;
		}
		int n = clocks.modes();
		fitToModes(s, n, control);
		long[] range = tickRange(s, clocks.counterWidth);
		double refHz = clocks.cpuHz.get(0).doubleValue();

		// Requests by value index: 0 the init value, then the interval limits or the list values.
		List<Request> requests = new ArrayList<Request>();
		if (s.initValueAutomatic) {
			Request auto = new Request();
			auto.overflow = true;
			auto.text = AUTO_VALUE;
			auto.unit = defaultUnit(s);
			auto.family = family(auto.unit);
			auto.factor = factor(auto.unit, refHz);
			requests.add(auto);
		} else {
			requests.add(request(s, s.initValue, refHz));
			if (s.runtimeSetting == 1) {
				requests.add(request(s, s.getLowLimit(), refHz));
				requests.add(request(s, s.getHighLimit(), refHz));
			} else if (s.runtimeSetting == 2 && s.listOfValues != null) {
				for (String v : s.listOfValues) {
					requests.add(request(s, v, refHz));
				}
			}
		}
		Request init = requests.get(0);

		ModeResult[] modes = new ModeResult[n];
		for (int m = 0; m < n; m++) {
			modes[m] = evaluateMode(s, clocks, m, range, requests);
		}

		// The item's status: the first problem of an enabled speed mode.
		boolean anyEnabled = false;
		for (int m = 0; m < n && r.error == null; m++) {
			ModeResult mr = modes[m];
			if (!mr.enabled) {
				continue;
			}
			anyEnabled = true;
			if (mr.noCandidate != null) {
				r.error = mr.noCandidate;
			} else {
				for (String e : mr.errors) {
					if (e != null) {
						r.error = e;
						break;
					}
				}
			}
		}
		if (!anyEnabled && r.error == null) {
			r.error = "All clock configurations are disabled, the timing cannot be set."; //$NON-NLS-1$
		}
		if (init.invalid != null) {
			r.error = init.invalid;
		}

		// Adjusted values: value, source, prescaler, external prescaler, one text per speed mode.
		String[] values = new String[n], sources = new String[n], prescs = new String[n], exts = new String[n];
		for (int m = 0; m < n; m++) {
			ModeResult mr = modes[m];
			if (!mr.enabled || mr.chosen == null) {
				String none = mr.enabled ? "-" : "Disabled"; //$NON-NLS-1$ //$NON-NLS-2$
				values[m] = sources[m] = prescs[m] = exts[m] = none;
				continue;
			}
			values[m] = init.invalid != null ? "-" : fmt(mr.evaluations[0].inUnit(init)) + " " + init.unit; //$NON-NLS-1$ //$NON-NLS-2$
			sources[m] = mr.chosen.source.name;
			prescs[m] = String.valueOf(mr.chosen.presc);
			exts[m] = String.valueOf(mr.chosen.ext);
			if (r.adjustedInit == null && init.invalid == null) {
				r.adjustedInit = values[m];
			}
		}
		r.adjusted.add(String.join(SEPARATOR, values));
		r.adjusted.add(String.join(SEPARATOR, sources));
		r.adjusted.add(String.join(SEPARATOR, prescs));
		if (clocks.extPrescaler != null) {
			r.adjusted.add(String.join(SEPARATOR, exts));
		}

		buildPossibilities(r.possibilities, clocks, modes, range, refHz);
		r.sourcesAndPrescalers = buildSourcesAndPrescalers(s, control, clocks);
		buildClockPath(r.clockPath, clocks, modes, requests);
		return r;
	}

	/**
	 * Sizes the per speed mode arrays of the settings to the speed modes of the CPU; the enable flags are
	 * null without the item's own control.
	 */
	private static void fitToModes(TimingSettings s, int n, boolean control) {
		s.reqSrcClkPresc = fit(s.reqSrcClkPresc, n);
		s.reqDevPresc = fit(s.reqDevPresc, n);
		s.reqExtCompPresc = fit(s.reqExtCompPresc, n);
		Boolean[][] flags = new Boolean[n][];
		for (int i = 0; control && i < n; i++) {
			boolean given = s.enabledClkCnfgs != null && i < s.enabledClkCnfgs.length && s.enabledClkCnfgs[i] != null
					&& s.enabledClkCnfgs[i].length > 0 && s.enabledClkCnfgs[i][0] != null;
			flags[i] = given ? s.enabledClkCnfgs[i] : new Boolean[] { Boolean.TRUE };
		}
		s.enabledClkCnfgs = flags;
	}

	private static Object[] fit(Object[] requests, int n) {
		Object[] out = new Object[n];
		for (int i = 0; i < n; i++) {
			out[i] = requests != null && i < requests.length && requests[i] != null ? requests[i] : Long.valueOf(-1);
		}
		return out;
	}

	/**
	 * @return {lowest, highest} counter ticks a value of the item's timing type may use
	 */
	private static long[] tickRange(TimingSettings s, int width) {
		long max = 1L << width;
		long lo = 1, hi = max;
		String type = s.timingType.name();
		if (type.startsWith("tmgTMRCNTR_INP_CLK") || type.equals("tmgCAPTURE")) { //$NON-NLS-1$ //$NON-NLS-2$
			return new long[] { 1, 1 };
		}
		if (type.toLowerCase().contains("incl0") || type.startsWith("tmgCMPVAL_full")) { //$NON-NLS-1$ //$NON-NLS-2$
			lo = 0;
		}
		if ((type.startsWith("tmgCMPVAL") || type.equals("tmgCOMPARE_VALUE")) //$NON-NLS-1$ //$NON-NLS-2$
				&& !type.startsWith("tmgCMPVAL_full") && !type.startsWith("tmgCMPVAL_NoHiLIMIT")) { //$NON-NLS-1$ //$NON-NLS-2$
			hi = max - 1;
		}
		if (type.startsWith("tmgBAUD")) { //$NON-NLS-1$
			hi = max - 1;
		}
		if (s.minCounterTicks != null && s.minCounterTicks.signum() > 0) {
			lo = Math.max(lo, Math.min(s.minCounterTicks.longValue(), hi));
		}
		return new long[] { lo, hi };
	}

	/**
	 * Reads a value text.
	 */
	private static Request request(TimingSettings s, String text, double refHz) {
		Request r = new Request();
		r.text = text == null ? "" : text.trim(); //$NON-NLS-1$
		String[] parts = s.parseNumberValue(r.text, Double.NaN, defaultUnit(s));
		r.unit = parts[1];
		r.family = family(r.unit);
		if (parts[0].length() == 0) {
			r.invalid = r.text.length() == 0 ? "No timing value is given." : "Invalid timing value '" + r.text + "'."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			r.number = Double.NaN;
		} else {
			r.number = Double.parseDouble(parts[0]);
			if (r.family < 0 || !s.getUnitsTable().contains(r.unit)) {
				r.invalid = "The unit '" + r.unit + "' is not allowed here, use one of: " //$NON-NLS-1$ //$NON-NLS-2$
						+ String.join(", ", s.getUnitsTable()) + "."; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (r.number < 0 || (r.number == 0 && r.family != F_TIME && r.family != F_TICKS && r.family != F_TIMER_TICKS)) {
				r.invalid = "The timing value " + r.text + " is not positive."; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		r.factor = r.family < 0 ? 1 : factor(r.unit, refHz);
		return r;
	}

	private static int family(String unit) {
		if (Arrays.asList(TimingSettings.STR_UNITS_TIME).contains(unit)) {
			return F_TIME;
		}
		if (Arrays.asList(TimingSettings.STR_UNITS_FREQ).contains(unit)) {
			return F_FREQ;
		}
		if ("baud".equals(unit) || Arrays.asList(TimingSettings.STR_UNITS_BITS).contains(unit)) { //$NON-NLS-1$
			return F_BITS;
		}
		if ("ticks".equals(unit)) { //$NON-NLS-1$
			return F_TICKS;
		}
		if ("timer-ticks".equals(unit)) { //$NON-NLS-1$
			return F_TIMER_TICKS;
		}
		return -1;
	}

	private static double factor(String unit, double refHz) {
		switch (family(unit)) {
			case F_TIME:
				return Math.pow(1000, Arrays.asList(TimingSettings.STR_UNITS_TIME).indexOf(unit)) * 1e-6;
			case F_FREQ:
				return Math.pow(1000, Arrays.asList(TimingSettings.STR_UNITS_FREQ).indexOf(unit));
			case F_BITS:
				return "kbit/s".equals(unit) ? 1000 : 1; //$NON-NLS-1$
			case F_TICKS:
				return 1 / refHz;
			default:
				return 1;
		}
	}

	/**
	 * The candidates of a speed mode, the best one for the requests and what is not met.
	 */
	private static ModeResult evaluateMode(TimingSettings s, Clocks clocks, int m, long[] range, List<Request> requests) {
		ModeResult mr = new ModeResult();
		mr.enabled = s.isItemSpecificClockCfgEnabled(m + 1);
		String mode = clocks.modeNames.get(m);
		boolean anySource = false;
		for (Source src : clocks.sources) {
			if (src.hz[m] <= 0) {
				continue;
			}
			anySource = true;
			if (!matches(s.reqSrcClkPresc[m], src.name)) {
				continue;
			}
			for (long p : clocks.prescaler.values) {
				if (!matches(s.reqDevPresc[m], String.valueOf(p))) {
					continue;
				}
				for (long e : clocks.extPrescaler == null ? new long[] { 1 } : clocks.extPrescaler.values) {
					if (clocks.extPrescaler != null && !matches(s.reqExtCompPresc[m], String.valueOf(e))) {
						continue;
					}
					Candidate c = new Candidate();
					c.source = src;
					c.hz = src.hz[m];
					c.presc = p;
					c.ext = e;
					c.t = (double) p * e / src.hz[m];
					mr.candidates.add(c);
				}
			}
		}
		if (mr.candidates.isEmpty()) {
			mr.noCandidate = anySource
					? "The requested clock source and prescalers are not available in " + mode + "." //$NON-NLS-1$ //$NON-NLS-2$
					: "No clock source of the timer runs in " + mode + "."; //$NON-NLS-1$ //$NON-NLS-2$
			mr.errors = new String[requests.size()];
			return mr;
		}
		Request init = requests.get(0);
		double bestWorst = 0;
		boolean bestFits = false;
		for (Candidate c : mr.candidates) {
			Evaluation[] ev = new Evaluation[requests.size()];
			boolean fits = true;
			double worst = 0;
			for (int i = 0; i < ev.length; i++) {
				Request q = requests.get(i);
				if (q.invalid != null) {
					continue;
				}
				ev[i] = evaluate(q, c, range);
				fits &= within(s, ev[i], q, init);
				worst = Math.max(worst, ev[i].relError);
			}
			if (s.runtimeSetting == 1 && !s.initValueAutomatic && fits) {
				fits = intervalStepFits(s, c, requests, init);
			}
			boolean better;
			if (mr.chosen == null || fits != bestFits) {
				better = mr.chosen == null || fits;
			} else if (Math.abs(worst - bestWorst) > 1e-12) {
				better = worst < bestWorst;
			} else {
				better = c.t < mr.chosen.t;
			}
			if (better) {
				mr.chosen = c;
				mr.evaluations = ev;
				bestFits = fits;
				bestWorst = worst;
			}
		}
		mr.errors = new String[requests.size()];
		for (int i = 0; i < requests.size(); i++) {
			Request q = requests.get(i);
			Evaluation ev = mr.evaluations[i];
			if (q.invalid != null) {
				mr.errors[i] = q.invalid;
			} else if (!within(s, ev, q, init)) {
				mr.errors[i] = ev.outOfRange ? outOfRangeMessage(q, mr.candidates, range, mode)
						: q.text + ": the nearest value in " + mode + " is " + fmt(ev.inUnit(q)) + " " + q.unit //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								+ ", its error " + errorText(s, ev, init) + " is more than the allowed " //$NON-NLS-1$ //$NON-NLS-2$
								+ fmt(s.precision) + " " + (s.precInProc ? "%" : init.unit) + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		if (s.runtimeSetting == 1 && !s.initValueAutomatic && !bestFits && mr.errors[0] == null && mr.errors[1] == null
				&& mr.errors[2] == null) {
			mr.errors[0] = "Not every value of the interval " + requests.get(1).text + " .. " + requests.get(2).text //$NON-NLS-1$ //$NON-NLS-2$
					+ " can be set within the allowed error in " + mode + ": the finest step is " //$NON-NLS-1$ //$NON-NLS-2$
					+ fmt(mr.chosen.t * 1e6) + " \u00b5s."; //$NON-NLS-1$
		}
		return mr;
	}

	/**
	 * @param requested a per speed mode request, -1 (auto select) when none is given
	 */
	private static boolean matches(Object requested, String option) {
		return (requested instanceof Long && ((Long) requested).longValue() == -1) || option.equals(requested.toString());
	}

	/**
	 * The counter ticks of a candidate that come nearest to a request.
	 */
	private static Evaluation evaluate(Request q, Candidate c, long[] range) {
		Evaluation ev = new Evaluation();
		long lo = range[0], hi = range[1];
		if (q.overflow) {
			ev.ticks = hi;
			ev.adjusted = q.family == F_TIMER_TICKS ? hi : q.isRate() ? 1 / (hi * c.t) : hi * c.t;
			return ev;
		}
		double target = q.base();
		double ideal;
		if (q.family == F_TIMER_TICKS) {
			ideal = Math.rint(target);
			ev.ticks = Math.max(lo, Math.min(hi, (long) ideal));
			ev.adjusted = ev.ticks;
		} else {
			if (q.isRate()) {
				lo = Math.max(lo, 1);
				ideal = 1 / (target * c.t);
			} else {
				ideal = target / c.t;
			}
			long best = -1;
			double bestErr = Double.POSITIVE_INFINITY;
			for (double k : new double[] { Math.floor(ideal), Math.ceil(ideal) }) {
				long kk = (long) Math.max(lo, Math.min(hi, k));
				double adj = q.isRate() ? 1 / (kk * c.t) : kk * c.t;
				double err = Math.abs(adj - target);
				if (err < bestErr) {
					bestErr = err;
					best = kk;
				}
			}
			ev.ticks = best;
			ev.adjusted = q.isRate() ? 1 / (best * c.t) : best * c.t;
		}
		ev.outOfRange = ideal < lo - 0.5 || ideal > hi + 0.5;
		ev.absError = Math.abs(ev.adjusted - target);
		ev.relError = target == 0 ? (ev.absError == 0 ? 0 : Double.POSITIVE_INFINITY) : ev.absError / Math.abs(target);
		return ev;
	}

	/**
	 * @return the allowed error of a request in its base unit
	 */
	private static double tolerance(TimingSettings s, Request q, Request init) {
		if (s.precInProc) {
			return Math.abs(q.base()) * s.precision / 100;
		}
		boolean samePeriod = !q.isRate() && !init.isRate() && q.family != F_TIMER_TICKS && init.family != F_TIMER_TICKS;
		if (q.family == init.family || samePeriod) {
			return s.precision * init.factor;
		}
		// another kind of unit than the init value: the same share of the value
		return init.number == 0 ? 0 : Math.abs(q.base()) * s.precision / Math.abs(init.number);
	}

	private static boolean within(TimingSettings s, Evaluation ev, Request q, Request init) {
		if (ev == null || q.overflow) {
			return ev != null;
		}
		if (ev.outOfRange) {
			return false;
		}
		return ev.absError <= tolerance(s, q, init) * (1 + 1e-9) + 1e-15;
	}

	/**
	 * An interval needs every value between its limits: half a counter tick must be within the allowed
	 * error at the shortest period.
	 */
	private static boolean intervalStepFits(TimingSettings s, Candidate c, List<Request> requests, Request init) {
		double shortest = Double.POSITIVE_INFINITY;
		double relTolerance = Double.POSITIVE_INFINITY;
		for (int i = 1; i < 3; i++) {
			Request q = requests.get(i);
			if (q.invalid != null || q.family == F_TIMER_TICKS) {
				continue;
			}
			double period = q.isRate() ? 1 / q.base() : q.base();
			if (period < shortest) {
				shortest = period;
				relTolerance = q.base() == 0 ? 0 : tolerance(s, q, init) / Math.abs(q.base());
			}
		}
		return shortest == Double.POSITIVE_INFINITY || c.t / 2 <= shortest * relTolerance * (1 + 1e-9);
	}

	private static String errorText(TimingSettings s, Evaluation ev, Request init) {
		if (s.precInProc) {
			return fmt(ev.relError * 100, 3) + " %"; //$NON-NLS-1$
		}
		return fmt(ev.absError / init.factor, 3) + " " + init.unit; //$NON-NLS-1$
	}

	private static String outOfRangeMessage(Request q, List<Candidate> candidates, long[] range, String mode) {
		double tMin = Double.POSITIVE_INFINITY, tMax = 0;
		for (Candidate c : candidates) {
			tMin = Math.min(tMin, c.t);
			tMax = Math.max(tMax, c.t);
		}
		double from, to;
		if (q.family == F_TIMER_TICKS) {
			from = range[0];
			to = range[1];
		} else if (q.isRate()) {
			from = 1 / (range[1] * tMax);
			to = 1 / (Math.max(1, range[0]) * tMin);
		} else {
			from = range[0] * tMin;
			to = range[1] * tMax;
		}
		return q.text + " is out of the possible range " + withUnit(from, q) + " .. " + withUnit(to, q) + " in " + mode + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * A value in base units, in the unit of its family that shows it best (the request's own unit for
	 * baud and ticks).
	 */
	private static String withUnit(double base, Request q) {
		String[] units = q.family == F_TIME ? TimingSettings.STR_UNITS_TIME
				: q.family == F_FREQ ? TimingSettings.STR_UNITS_FREQ
				: q.family == F_BITS && !"baud".equals(q.unit) ? TimingSettings.STR_UNITS_BITS : null; //$NON-NLS-1$
		String unit = units == null ? q.unit : units[0];
		return NumberFormatter.formatWithBestUnits(base / (units == null ? q.factor : factor(unit, 1)), unit, units, false);
	}

	// ---------------------------------------------------------------- results for the dialog

	/**
	 * Possible settings: entry 0 all enabled clock configurations (values in microseconds), then per speed
	 * mode one row per candidate counted in CPU clock periods; typical rows are those of the chosen clock.
	 */
	private static void buildPossibilities(TimingPossibilities p, Clocks clocks, ModeResult[] modes, long[] range,
			double refHz) {
		p.tickReferenceClock = refHz / 1e6;
		p.timerTicksLo = range[0];
		p.timerTicksHi = range[1];
		int n = modes.length;

		// All clock configurations: the values every enabled speed mode can set.
		Map<String, Progression> common = null;
		for (int m = 0; m < n; m++) {
			if (!modes[m].enabled) {
				continue;
			}
			Map<String, Progression> mine = new LinkedHashMap<String, Progression>();
			for (Candidate c : modes[m].candidates) {
				Progression pr = new Progression(BigInteger.valueOf(c.presc).multiply(BigInteger.valueOf(c.ext)),
						BigInteger.valueOf(c.hz), range[0], range[1], c == modes[m].chosen);
				merge(mine, pr);
			}
			if (common == null) {
				common = mine;
			} else {
				Map<String, Progression> both = new LinkedHashMap<String, Progression>();
				for (Progression a : common.values()) {
					for (Progression b : mine.values()) {
						Progression x = a.intersect(b);
						if (x != null) {
							merge(both, x);
						}
					}
				}
				common = both;
			}
		}
		if (common == null) {
			p.addEntry(ALL_CONFIGURATIONS, 1.0, null, null, "All clock configurations are disabled."); //$NON-NLS-1$
		} else if (common.isEmpty()) {
			p.addEntry(ALL_CONFIGURATIONS, 1.0, null, null, "No value can be set in all enabled clock configurations."); //$NON-NLS-1$
		} else {
			ArrayList<double[]> rows = new ArrayList<double[]>();
			List<Boolean> typical = new ArrayList<Boolean>();
			for (Progression pr : common.values()) {
				double t = pr.period() * 1e6;
				rows.add(new double[] { pr.kLo * t, pr.kHi * t, t });
				typical.add(Boolean.valueOf(pr.typical));
			}
			p.addEntry(ALL_CONFIGURATIONS, 1.0, rows, typical, ""); //$NON-NLS-1$
		}

		for (int m = 0; m < n; m++) {
			ModeResult mr = modes[m];
			double cpuHz = clocks.cpuHz.get(m).doubleValue();
			String name = clocks.modeNames.get(m);
			if (!mr.enabled) {
				p.addEntry(name, cpuHz / 1e6, null, null, name + " is disabled."); //$NON-NLS-1$
			} else if (mr.candidates.isEmpty()) {
				p.addEntry(name, cpuHz / 1e6, null, null, mr.noCandidate);
			} else {
				ArrayList<double[]> rows = new ArrayList<double[]>();
				List<Boolean> typical = new ArrayList<Boolean>();
				for (Candidate c : mr.candidates) {
					double t = c.t * cpuHz;
					rows.add(new double[] { range[0] * t, range[1] * t, t });
					typical.add(Boolean.valueOf(c == mr.chosen));
				}
				p.addEntry(name, cpuHz / 1e6, rows, typical, ""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The values k * num / den seconds for k in kLo..kHi, num / den in lowest terms.
	 */
	private static final class Progression {
		final BigInteger num;
		final BigInteger den;
		final long kLo;
		final long kHi;
		boolean typical;

		Progression(BigInteger num, BigInteger den, long kLo, long kHi, boolean typical) {
			BigInteger g = num.gcd(den);
			this.num = num.divide(g);
			this.den = den.divide(g);
			this.kLo = kLo;
			this.kHi = kHi;
			this.typical = typical;
		}

		double period() {
			return num.doubleValue() / den.doubleValue();
		}

		String key() {
			return num + "/" + den + ":" + kLo + ".." + kHi; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/**
		 * @return the common values (a multiple of both periods within both ranges), null when none
		 */
		Progression intersect(Progression o) {
			// lcm(a/b, c/d) = lcm(a, c) / gcd(b, d) for fractions in lowest terms
			BigInteger lNum = num.divide(num.gcd(o.num)).multiply(o.num);
			BigInteger lDen = den.gcd(o.den);
			BigInteger mine = lNum.multiply(den).divide(lDen.multiply(num)); // periods of this in one common period
			BigInteger theirs = lNum.multiply(o.den).divide(lDen.multiply(o.num));
			BigInteger lo = ceilDiv(BigInteger.valueOf(kLo), mine).max(ceilDiv(BigInteger.valueOf(o.kLo), theirs));
			BigInteger hi = BigInteger.valueOf(kHi).divide(mine).min(BigInteger.valueOf(o.kHi).divide(theirs));
			if (lo.compareTo(hi) > 0) {
				return null;
			}
			return new Progression(lNum, lDen, lo.longValue(), hi.longValue(), typical && o.typical);
		}

		private static BigInteger ceilDiv(BigInteger a, BigInteger b) {
			BigInteger[] qr = a.divideAndRemainder(b);
			return qr[1].signum() > 0 ? qr[0].add(BigInteger.ONE) : qr[0];
		}
	}

	private static void merge(Map<String, Progression> map, Progression p) {
		Progression known = map.get(p.key());
		if (known == null) {
			map.put(p.key(), p);
		} else {
			known.typical |= p.typical;
		}
	}

	private static TimingClockSourceAndPrescalerSettings buildSourcesAndPrescalers(TimingSettings s, boolean control,
			Clocks clocks) {
		ArrayList<ArrayList<Boolean>> enabled = new ArrayList<ArrayList<Boolean>>();
		ArrayList<ArrayList<String>> sources = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> prescalers = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> exts = clocks.extPrescaler == null ? null : new ArrayList<ArrayList<String>>();
		for (int m = 0; m < clocks.modes(); m++) {
			if (control) {
				ArrayList<Boolean> flag = new ArrayList<Boolean>();
				flag.add(Boolean.valueOf(s.isItemSpecificClockCfgEnabled(m + 1)));
				enabled.add(flag);
			}
			ArrayList<String> src = new ArrayList<String>();
			ArrayList<String> presc = new ArrayList<String>();
			ArrayList<String> ext = new ArrayList<String>();
			for (Source so : clocks.sources) {
				if (so.hz[m] > 0) {
					src.add(so.name);
				}
			}
			if (!src.isEmpty()) {
				src.add(0, AUTO_VALUE);
				presc.add(AUTO_VALUE);
				for (long v : clocks.prescaler.values) {
					presc.add(String.valueOf(v));
				}
				if (exts != null) {
					ext.add(AUTO_VALUE);
					for (long v : clocks.extPrescaler.values) {
						ext.add(String.valueOf(v));
					}
				}
			}
			sources.add(src);
			prescalers.add(presc);
			if (exts != null) {
				exts.add(ext);
			}
		}
		return new TimingClockSourceAndPrescalerSettings(enabled, sources, prescalers, exts,
				"Clock source and prescalers used in each clock configuration; Auto select lets the timing computation choose them."); //$NON-NLS-1$
	}

	private static void buildClockPath(TimingClockPath path, Clocks clocks, ModeResult[] modes, List<Request> requests) {
		for (int m = 0; m < modes.length; m++) {
			ModeResult mr = modes[m];
			for (int i = 0; i < requests.size(); i++) {
				if (!mr.enabled) {
					path.setClockPathError(m, i, clocks.modeNames.get(m) + " is disabled."); //$NON-NLS-1$
					continue;
				}
				if (mr.chosen == null) {
					path.setClockPathError(m, i, mr.noCandidate);
					continue;
				}
				if (mr.evaluations[i] != null) {
					Candidate c = mr.chosen;
					ArrayList<TimingClockPathRow> rows = new ArrayList<TimingClockPathRow>();
					rows.add(new TimingClockPathRow(ICON_SOURCE, c.source.name, c.source.hint, "", c.hz)); //$NON-NLS-1$
					rows.add(new TimingClockPathRow(ICON_PRESCALER, clocks.prescaler.name, clocks.prescaler.hint,
							String.valueOf(c.presc), (double) c.hz / c.presc));
					if (clocks.extPrescaler != null) {
						rows.add(new TimingClockPathRow(ICON_PRESCALER, clocks.extPrescaler.name, clocks.extPrescaler.hint,
								String.valueOf(c.ext), (double) c.hz / c.presc / c.ext));
					}
					long ticks = mr.evaluations[i].ticks;
					rows.add(new TimingClockPathRow(ICON_COUNTER, clocks.counterName, "", String.valueOf(ticks), //$NON-NLS-1$
							ticks == 0 ? 0 : 1 / (ticks * c.t)));
					path.setClockPath(m, i, rows);
				}
				if (mr.errors[i] != null) {
					path.setClockPathError(m, i, mr.errors[i]);
				}
			}
		}
	}

	private Element createTestCase(Result r) {
		Element testCase = new Element("TimingTestCase"); //$NON-NLS-1$
		Element description = clockDescription();
		if (description != null) {
			testCase.addContent((Element) description.clone());
		}
		Element item = new Element(getClass().getSimpleName());
		save(item);
		testCase.addContent(item);
		Element adjusted = new Element("AdjustedValues"); //$NON-NLS-1$
		for (String v : r.adjusted) {
			adjusted.addContent(new Element("Value").setText(v)); //$NON-NLS-1$
		}
		testCase.addContent(adjusted);
		if (r.error != null) {
			testCase.addContent(new Element("Error").setText(r.error)); //$NON-NLS-1$
		}
		return testCase;
	}

	// ---------------------------------------------------------------- helpers

	private static String defaultUnit(TimingSettings s) {
		String unit = s.getDefaultUnit();
		if (unit.length() == 0 && !s.getUnitsTable().isEmpty()) {
			unit = s.getUnitsTable().get(0);
		}
		return unit;
	}

	private static String initUnit(TimingSettings s) {
		if (s.initValueAutomatic) {
			return defaultUnit(s);
		}
		return s.parseNumberValue(s.initValue, Double.NaN, defaultUnit(s))[1];
	}

	/**
	 * Units a timing type offers when the item names none.
	 */
	private static List<String> defaultUnits(Types.TTimingType type) {
		List<String> units = new ArrayList<String>();
		String name = type.name();
		if (name.startsWith("tmgBAUD")) { //$NON-NLS-1$
			units.add("baud"); //$NON-NLS-1$
			units.addAll(Arrays.asList(TimingSettings.STR_UNITS_BITS));
		} else if (name.startsWith("tmgTMRCNTR_INP_CLK")) { //$NON-NLS-1$
			units.addAll(Arrays.asList(TimingSettings.STR_UNITS_FREQ));
			units.addAll(Arrays.asList(TimingSettings.STR_UNITS_TIME));
		} else if (name.equals("tmgCAPTURE") || name.equals("tmgCONVERSION_TIME")) { //$NON-NLS-1$ //$NON-NLS-2$
			units.addAll(Arrays.asList(TimingSettings.STR_UNITS_TIME));
		} else if (name.startsWith("tmgCMPVAL") || name.equals("tmgCOMPARE_VALUE")) { //$NON-NLS-1$ //$NON-NLS-2$
			units.add("ms"); //$NON-NLS-1$
			units.add("\u00b5s"); //$NON-NLS-1$
			units.add("sec"); //$NON-NLS-1$
			units.addAll(Arrays.asList(TimingSettings.STR_UNITS_TICKS));
		} else {
			units.add("ms"); //$NON-NLS-1$
			units.add("\u00b5s"); //$NON-NLS-1$
			units.add("sec"); //$NON-NLS-1$
			if (!name.toLowerCase().contains("incl0")) { //$NON-NLS-1$
				// a period of 0 has no frequency
				units.addAll(Arrays.asList(TimingSettings.STR_UNITS_FREQ));
			}
			units.addAll(Arrays.asList(TimingSettings.STR_UNITS_TICKS));
		}
		return units;
	}

	private static Object[] requests(String text) {
		if (text == null || text.trim().length() == 0) {
			return new Object[0];
		}
		String[] parts = text.split(";"); //$NON-NLS-1$
		Object[] out = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() == 0 || AUTO_VALUE.equalsIgnoreCase(p)) {
				out[i] = Long.valueOf(-1);
			} else {
				try {
					out[i] = Long.valueOf(p);
				} catch (NumberFormatException e) {
					out[i] = p;
				}
			}
		}
		return out;
	}

	private static String requestsText(Object[] requests) {
		String[] parts = new String[requests == null ? 0 : requests.length];
		for (int i = 0; i < parts.length; i++) {
			Object r = requests[i];
			parts[i] = r == null || (r instanceof Long && ((Long) r).longValue() == -1) ? AUTO_VALUE : r.toString();
		}
		return String.join(";", parts); //$NON-NLS-1$
	}

	private static long[] longs(String text) {
		String t = text.trim();
		if (t.length() == 0) {
			return new long[0];
		}
		String[] parts = t.split("[\\s,]+"); //$NON-NLS-1$
		long[] out = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = Long.parseLong(parts[i]);
		}
		return out;
	}

	private static String[] trimAll(String[] parts) {
		List<String> out = new ArrayList<String>();
		for (String p : parts) {
			if (p.trim().length() > 0) {
				out.add(p.trim());
			}
		}
		return out.toArray(new String[out.size()]);
	}

	/**
	 * A number with at most 6 significant digits, without needless zeros.
	 */
	private static String fmt(double value) {
		return fmt(value, 6);
	}

	/**
	 * A number with at most the given significant digits, without needless zeros.
	 */
	private static String fmt(double value, int digits) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		return new BigDecimal(value).round(new MathContext(digits)).stripTrailingZeros().toPlainString();
	}
}
