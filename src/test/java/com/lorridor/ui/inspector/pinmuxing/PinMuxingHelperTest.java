package com.lorridor.ui.inspector.pinmuxing;

import static org.junit.jupiter.api.Assertions.*;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.CpuPin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Pin routing and electrical properties: the PinSettings component is found or added from the CPU's
 * repository and gets the pin data the inspector pages read.
 */
class PinMuxingHelperTest {

	private static List<Bean> pinSettings(ProjectPE project) {
		final List<Bean> found = new ArrayList<Bean>();
		for (Bean b : project.getBeans())
			if (PinMuxingHelper.COMPONENT_ROUTING.equals(b.getType()))
				found.add(b);
		return found;
	}

	private static void edit(CpuPin pin, boolean routing) {
		try {
			if (routing)
				PinMuxingHelper.editPinRouting(pin);
			else
				PinMuxingHelper.editPinElectricalProperties(pin);
		} catch (NullPointerException noWorkbench) {
			// the inspector view is looked up after the data is set; there is no workbench here
		}
	}

	@Test
	void pinDataOnTheOnePinSettingsComponent() throws Exception {
		final ProjectPE project = new ProjectPE(new File("example/DemoProject/" + ProjectPE.FILE_NAME)); //$NON-NLS-1$
		project.load();
		assertTrue(pinSettings(project).isEmpty());
		for (CpuPin pin : project.getActiveCpu().getPins()) {
			edit(pin, true);
			assertEquals(1, pinSettings(project).size());
			final Bean routing = pinSettings(project).get(0);
			assertEquals(pin.getName(), routing.getData(PinMuxingHelper.INSPECTOR_PIN_MUXING_SOURCE));
			assertEquals("routing", routing.getData(PinMuxingHelper.INSPECTOR_PIN_MUXING_TYPE)); //$NON-NLS-1$
			// the converted pin name is the symbol of the pin's item in the repository's template
			final String symbol = (String)routing.getData(PinMuxingHelper.INSPECTOR_PIN_MUXING_SOURCE_SYMBOL);
			assertNotNull(routing.findBySymbol(symbol), symbol);
		}
		assertEquals("ADC0_DP_0_", PinMuxingHelper.getPropertySymbolForPin(null, "ADC0/DP[0]")); //$NON-NLS-1$ //$NON-NLS-2$

		final Bean routing = pinSettings(project).get(0);
		final CpuPin pta1 = project.getActiveCpu().getPins().get(1);
		edit(pta1, false);
		assertEquals("electrical", routing.getData(PinMuxingHelper.INSPECTOR_PIN_MUXING_TYPE)); //$NON-NLS-1$
		assertEquals("PTA1", routing.getData(PinMuxingHelper.INSPECTOR_PIN_MUXING_SOURCE)); //$NON-NLS-1$

		// a disabled PinSettings is not used: another one is added
		routing.setComponentEnabled(false);
		edit(pta1, true);
		assertEquals(2, pinSettings(project).size());
		assertEquals("electrical", routing.getData(PinMuxingHelper.INSPECTOR_PIN_MUXING_TYPE)); //$NON-NLS-1$
		assertEquals("PTA1", pinSettings(project).get(1).getData(PinMuxingHelper.INSPECTOR_PIN_MUXING_SOURCE)); //$NON-NLS-1$
	}
}
