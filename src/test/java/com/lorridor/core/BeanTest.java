package com.lorridor.core;

import static org.junit.jupiter.api.Assertions.*;

import com.lorridor.core.PEinterface.items.IPEAutoTestItemData;
import com.lorridor.core.PEinterface.items.IPEAutoTestItemData.TItemTestMode;
import com.lorridor.core.adapters.CompAdapterFactory;
import com.lorridor.core.service.api.IPExComponentTestAPI;

import java.io.File;
import java.util.Arrays;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * The AutoTest data the inspector's AutoTest column rests on: the column is added only for a component
 * whose {@link IPExComponentTestAPI} (answered through {@link CompAdapterFactory}, which the adapter manager
 * asks) reports a non-default configuration; its cells show the items' test data.
 */
class BeanTest {

	@Test
	void autoTestConfigurationAndItemData() throws Exception {
		final ProjectPE project = new ProjectPE(new File("example/DemoProject/" + ProjectPE.FILE_NAME)); //$NON-NLS-1$
		project.load();
		final Bean ad1 = ProjectPETest.bean(project, "AD1"); //$NON-NLS-1$
		final Bean as1 = ProjectPETest.bean(project, "AS1"); //$NON-NLS-1$
		final CompAdapterFactory factory = new CompAdapterFactory();
		assertTrue(Arrays.asList(factory.getAdapterList()).contains(IPExComponentTestAPI.class));
		final IPExComponentTestAPI ad1Test = factory.getAdapter(ad1, IPExComponentTestAPI.class);
		final IPExComponentTestAPI as1Test = factory.getAdapter(as1, IPExComponentTestAPI.class);
		assertFalse(ad1Test.isAutoTestConfigDefault());
		assertTrue(as1Test.isAutoTestConfigDefault());
		assertNull(factory.getAdapter(new Configuration(project, "c"), IPExComponentTestAPI.class), "beans only"); //$NON-NLS-1$ //$NON-NLS-2$

		final IPEAutoTestItemData failing = ad1.findBySymbol("SampleTime").getAutoTestItemData(); //$NON-NLS-1$
		assertEquals("1 of 3 values failed", failing.getAutoTestInfo()); //$NON-NLS-1$
		assertEquals(4, failing.getAutoTestStatus());
		assertEquals("Failed: 0.5 (conversion not finished)", failing.getAutoTestToolTip()); //$NON-NLS-1$
		assertEquals(0, ad1.findBySymbol("Resolution").getAutoTestItemData().getAutoTestStatus()); //$NON-NLS-1$
		assertNull(ad1.findBySymbol("Device").getAutoTestItemData()); //$NON-NLS-1$

		// a new test mode is a change of the component and is written to the project file
		assertFalse(failing.setAutoTestMode(null));
		assertFalse(project.isDirty());
		assertTrue(failing.setAutoTestMode(TItemTestMode.DEFAULT));
		assertTrue(project.isDirty());
		Element saved = null;
		for (Object o : project.toElement().getChildren("component")) //$NON-NLS-1$
			if ("AD1".equals(((Element)o).getAttributeValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
				saved = (Element)o;
		final String xml = new org.jdom.output.XMLOutputter().outputString(saved);
		assertTrue(xml.contains("<autoTest mode=\"DEFAULT\" info=\"1 of 3 values failed\" status=\"4\""), xml); //$NON-NLS-1$
		assertTrue(xml.contains("<option key=\"AutoTestConfig\" value=\"Regression\""), xml); //$NON-NLS-1$
	}
}
