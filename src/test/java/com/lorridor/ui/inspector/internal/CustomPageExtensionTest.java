package com.lorridor.ui.inspector.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorridor.core.CPU;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEApplication;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.ui.AbstractInspectorCustomPage;
import com.lorridor.ui.inspector.ui.IInspectorCustomPage;
import com.lorridor.ui.inspector.ui.InspectorCustomPageDescriptor;
import com.lorridor.ui.inspector.ui.internal.pages.InvalidUILicensePage;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Matching and ordering rules of the customPage extension point. getPages reads a stand-alone
 * extension registry holding the plug-in's own plugin.xml (the licence page) and the test pages
 * below; the other rules are checked on hand-made elements and descriptors.
 */
class CustomPageExtensionTest {

	private static final String NS = "com.freescale.lorridor.ui.inspector"; //$NON-NLS-1$
	private static final String LICENSED_UI = "com.lorridor.ui.inspector.component.licensedUI"; //$NON-NLS-1$
	private static final String PAGE = "class='" + TestPage.class.getName() + "' "; //$NON-NLS-1$ //$NON-NLS-2$
	private static final Object TOKEN = new Object();
	private static IExtensionRegistry registry;

	/** A page with nothing in it; the tests only look at which pages are collected. */
	public static class TestPage extends AbstractInspectorCustomPage {
		String name = "test"; //$NON-NLS-1$
		public String getName() { return name; }
		public Control createControl(Composite parent) { return null; }
		public boolean showFor(IComponent component) { return true; }
		public void setInput(IComponent input) { }
		public boolean canFocusProperty(InspItem property) { return false; }
		public void setFocus() { }
		public String toString() { return name; }
	}

	@BeforeAll
	static void createRegistry() throws Exception {
		registry = RegistryFactory.createRegistry(null, TOKEN, null);
		try (InputStream in = new FileInputStream("plugin.xml")) { //$NON-NLS-1$
			assertTrue(registry.addContribution(in, ContributorFactorySimple.createContributor(NS), false, "plugin.xml", null, TOKEN)); //$NON-NLS-1$
		}
		String xml = "<plugin><extension point='" + NS + ".customPage'>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<page id='t.type' " + PAGE + "><objType id='ADC'/></page>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<page id='t.and' evaluation_type='and' " + PAGE + "><objType id='ADC'/><objFamily id='DemoMCU'/></page>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<page id='t.or' " + PAGE + "><objType id='Timer'/><objFamily id='Dem' isRegex='true'/></page>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<page id='t.check' " + PAGE + "><objType id='ADC'/><runtimeCheck id='k1'/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<runtimeCheck id='k2' value='on' compareValue='true'/></page>" //$NON-NLS-1$
				+ "<page id='t.unsupported' enabledForUnsuported='true' " + PAGE + "><objType id='ADC'/></page>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "</extension></plugin>"; //$NON-NLS-1$
		assertTrue(registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, TOKEN)); //$NON-NLS-1$ //$NON-NLS-2$
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@AfterAll
	static void releaseRegistry() {
		RegistryProviderFactory.releaseDefault();
		registry.stop(TOKEN);
	}

	/** A component of the given type; family null = a project without an active CPU. */
	private static IComponent component(String type, String family, boolean unsupported) {
		CPU cpu = family == null ? null : new CPU(null, "Cpu", "DM4") { //$NON-NLS-1$ //$NON-NLS-2$
			public String getCpuFamily() { return family; }
		};
		IPEProject project = (IPEProject) Proxy.newProxyInstance(IPEProject.class.getClassLoader(), new Class<?>[] { IPEProject.class },
				(p, m, a) -> "getActiveCpu".equals(m.getName()) ? cpu : null); //$NON-NLS-1$
		return (IComponent) Proxy.newProxyInstance(IComponent.class.getClassLoader(), new Class<?>[] { IComponent.class }, (p, m, a) -> {
			switch (m.getName()) {
				case "getType": return type; //$NON-NLS-1$
				case "getProject": return project; //$NON-NLS-1$
				case "isUnsupported": return unsupported; //$NON-NLS-1$
				default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	private static Map<String, Object> data(String... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LICENSED_UI, "no"); //$NON-NLS-1$
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	private static Set<String> pageIds(IComponent comp, Map<String, Object> data, Collection<String> disabled) {
		return CustomPageExtension.getPages(comp, data, disabled).values().stream()
				.map(InspectorCustomPageDescriptor::getId).collect(Collectors.toSet());
	}

	private static IConfigurationElement element(String... attrs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attrs.length; i += 2)
			map.put(attrs[i], attrs[i + 1]);
		return (IConfigurationElement) Proxy.newProxyInstance(IConfigurationElement.class.getClassLoader(),
				new Class<?>[] { IConfigurationElement.class }, (p, m, a) -> "getAttribute".equals(m.getName()) ? map.get(a[0]) : null); //$NON-NLS-1$
	}

	@Test
	void licensedComponentGetsOnlyTheProblemPageWhileTheLicenceIsInvalid() {
		IComponent lic = component("LicensedDriver", "S08", false); //$NON-NLS-1$ //$NON-NLS-2$
		Collection<IInspectorCustomPage> pages = CustomPageExtension.getPages(lic, data(LICENSED_UI, "invalid"), null).keySet(); //$NON-NLS-1$
		assertEquals(1, pages.size());
		InvalidUILicensePage page = (InvalidUILicensePage) pages.iterator().next();
		assertEquals("Problem", page.getName()); //$NON-NLS-1$
		// also for a component whose type is unsupported
		assertEquals(1, CustomPageExtension.getPages(component("X", "DemoMCU", true), data(LICENSED_UI, "invalid"), null).size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(pageIds(lic, data(LICENSED_UI, "valid"), null).isEmpty()); //$NON-NLS-1$
		assertTrue(pageIds(lic, data(), null).isEmpty());
	}

	@Test
	void typeAndFamilyAreOredUnlessEvaluationIsAnd() {
		// "and": a type hit with a family miss drops t.and
		assertEquals(Set.of("t.type", "t.unsupported"), pageIds(component("ADC", "S08", false), data(), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(Set.of("t.type", "t.and", "t.or", "t.unsupported"), pageIds(component("ADC", "DemoMCU", false), data(), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// the regex family "Dem" is found inside "DemoMCUL"; the type of t.or does not match
		assertEquals(Set.of("t.or"), pageIds(component("Timer2", "DemoMCUL", false), data(), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// no active CPU: no family, which no objFamily (the regex one of t.or too) matches
		assertEquals(Set.of("t.type", "t.unsupported"), pageIds(component("ADC", null, false), data(), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void oneOfSeveralRuntimeChecksKeepsThePage() {
		IComponent adc = component("ADC", "S08", false); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(pageIds(adc, data(), null).contains("t.check")); //$NON-NLS-1$
		assertTrue(pageIds(adc, data("k1", "any"), null).contains("t.check")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(pageIds(adc, data("k2", "off"), null).contains("t.check")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(pageIds(adc, data("k2", "on"), null).contains("t.check")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void disabledIdsAndUnsupportedComponentsDropPages() {
		// ids are compared exactly: " t.and" does not disable t.and
		assertEquals(Set.of("t.and", "t.or", "t.unsupported"), pageIds(component("ADC", "DemoMCU", false), data(), Set.of("t.type", " t.and"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		assertEquals(Set.of("t.unsupported"), pageIds(component("ADC", "DemoMCU", true), data(), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void elementsWithoutIdOrValue() {
		// an objType without id matches nothing
		assertFalse(CustomPageExtension.isMatch(element("isRegex", "true"), "spi")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// compareValue="true" without a value: any stored value passes
		assertTrue(CustomPageExtension.isMatchRuntimeCheck(element("id", LICENSED_UI, "compareValue", "true"), data())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Pages p0..p(n-1) in that order, each with a descriptor of id "p<i>" and the given location. */
	private static List<InspectorCustomPageDescriptor> descriptors(String... locations) {
		List<InspectorCustomPageDescriptor> result = new ArrayList<InspectorCustomPageDescriptor>();
		for (int i = 0; i < locations.length; i++) {
			TestPage page = new TestPage();
			page.name = "p" + i; //$NON-NLS-1$
			InspectorCustomPageDescriptor d = new InspectorCustomPageDescriptor();
			d.setPage(page);
			d.setId(page.name);
			d.setLocation(locations[i]);
			result.add(d);
		}
		return result;
	}

	private static String sorted(List<InspectorCustomPageDescriptor> descriptors) {
		Vector<IInspectorCustomPage> pages = new Vector<IInspectorCustomPage>();
		for (InspectorCustomPageDescriptor d : descriptors)
			pages.add(d.getPage());
		return CustomPageExtension.sortPages(pages, descriptors).toString();
	}

	@Test
	void locationsMovePagesInDescriptorOrder() {
		assertEquals("[p0, p2, p1, p3]", sorted(descriptors(null, "", "before=p1", null))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("[p1, p2, p0]", sorted(descriptors("after=p2", null, null))); //$NON-NLS-1$ //$NON-NLS-2$
		// the later "after=p0" moves p1 behind p0, which "last=p1" had moved to the end
		assertEquals("[p2, p0, p1]", sorted(descriptors("last=p1", "after=p0", null))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// unknown reference, unknown placement word and a location without "=" change nothing
		assertEquals("[p0, p1, p2]", sorted(descriptors("last=nope", "up=p0", "p0"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void replacingPagesSwapPlacesOnlyWhenCustomViewsArePreferred() throws Exception {
		List<InspectorCustomPageDescriptor> descriptors = descriptors(null, null, null);
		descriptors.get(2).setReplacesPageId("p0"); //$NON-NLS-1$
		assertEquals("[p0, p1, p2]", sorted(descriptors)); //$NON-NLS-1$
		Field field = PEApplication.class.getDeclaredField("memoryPreferences"); //$NON-NLS-1$
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, String> prefs = (Map<String, String>) field.get(null);
		prefs.put(PEApplication.PREF_CUSTOM_VIEW_PREFERRED, "true"); //$NON-NLS-1$
		try {
			assertEquals("[p2, p1, p0]", sorted(descriptors)); //$NON-NLS-1$
		} finally {
			prefs.remove(PEApplication.PREF_CUSTOM_VIEW_PREFERRED);
		}
	}
}
