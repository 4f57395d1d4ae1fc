package com.lorridor.ui.inspector.menus;

import static org.junit.jupiter.api.Assertions.*;

import com.lorridor.core.Bean;
import com.lorridor.core.InspList;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.properties.PropertyTransformer;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The list actions of the inspector tree on the example's AD1 Channels list (1..8 entries): the count
 * dialog's limits and the entry operations' enablement.
 */
class ListItemSetItemsCountTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	private static IPropertyView view(InspList list, String symbol) {
		for (IPropertyView v : PropertyTransformer.getInstance().transformPEProperties(Display.getDefault(), list.getChildren(), 0))
			if (v.getID().equals(symbol))
				return v;
		return fail(symbol);
	}

	private static Bean ad1() throws Exception {
		final ProjectPE project = new ProjectPE(new File("example/DemoProject/" + ProjectPE.FILE_NAME)); //$NON-NLS-1$
		project.load();
		for (Bean b : project.getBeans())
			if (b.getName().equals("AD1")) //$NON-NLS-1$
				return b;
		return fail("AD1"); //$NON-NLS-1$
	}

	private IWorkbenchPart part() {
		final IWorkbenchPartSite site = (IWorkbenchPartSite)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPartSite.class }, (p, m, a) -> m.getName().equals("getShell") ? shell : null); //$NON-NLS-1$
		return (IWorkbenchPart)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWorkbenchPart.class },
				(p, m, a) -> m.getName().equals("getSite") ? site : null); //$NON-NLS-1$
	}

	private static void texts(Composite c, List<Control> out) {
		for (Control child : c.getChildren()) {
			if (child instanceof Text || child instanceof Button)
				out.add(child);
			if (child instanceof Composite)
				texts((Composite)child, out);
		}
	}

	/**
	 * Runs the action, types each text into its dialog and records the dialog's message (null when OK is
	 * enabled); the last text is confirmed with OK.
	 */
	private Map<String, String> runDialog(ListItemSetItemsCount delegate, IAction action, String... inputs) {
		final Map<String, String> messages = new LinkedHashMap<String, String>();
		display.timerExec(200, () -> {
			try {
				final List<Control> controls = new ArrayList<Control>();
				texts(shell.getShells()[0], controls);
				final Text input = (Text)controls.get(0);
				final Text error = (Text)controls.get(1);
				Button ok = null;
				for (Control c : controls)
					if (c instanceof Button && "OK".equals(((Button)c).getText())) //$NON-NLS-1$
						ok = (Button)c;
				for (String in : inputs) {
					input.setText(in);
					messages.put(in, ok.isEnabled() ? null : error.getText());
				}
				ok.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			} finally {
				for (Shell dialog : shell.getShells())
					dialog.close();
			}
		});
		delegate.run(action);
		return messages;
	}

	@Test
	void countDialogKeepsTheLimits() throws Exception {
		final Bean ad1 = ad1();
		final InspList props = ad1.getInspLists().get(0);
		final IPropertyView channels = view(props, "Channels"); //$NON-NLS-1$
		final ListItemSetItemsCount delegate = new ListItemSetItemsCount();
		final IAction action = new Action() {
		};
		delegate.setActivePart(action, part());
		// an entry of the list selects its list
		delegate.selectionChanged(action, new StructuredSelection(channels.getChildren()[1]));
		assertTrue(action.isEnabled());
		final Map<String, String> messages = runDialog(delegate, action, "", "x", "0", "9", "1", "8", "5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		assertEquals("Value cannot be empty!", messages.get("")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Value is not valid number", messages.get("x")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Value out of range", messages.get("0")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Value out of range", messages.get("9")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(messages.get("1")); //$NON-NLS-1$
		assertNull(messages.get("8")); //$NON-NLS-1$
		assertEquals(5, ad1.findBySymbol("Channels").getChildren().size()); //$NON-NLS-1$
		assertTrue(((ProjectPE)ad1.getProject()).isDirty());

		// a maximum below the minimum is no upper limit; a fixed count disables the action
		final InspList lists = new InspList(ad1, "t", "T"); //$NON-NLS-1$ //$NON-NLS-2$
		lists.load(new SAXBuilder().build(new StringReader("<list><ListItem symbol='Open' min='2' max='0'>" //$NON-NLS-1$
				+ "<template><BoolItem symbol='B' value='no'/></template></ListItem>" //$NON-NLS-1$
				+ "<ListItem symbol='Fixed' min='2' max='2'><template><BoolItem symbol='F' value='no'/></template></ListItem></list>")) //$NON-NLS-1$
				.getRootElement());
		delegate.selectionChanged(action, new StructuredSelection(view(lists, "Open"))); //$NON-NLS-1$
		assertTrue(action.isEnabled());
		final Map<String, String> open = runDialog(delegate, action, "1", "20"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Value out of range", open.get("1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(open.get("20")); //$NON-NLS-1$
		delegate.selectionChanged(action, new StructuredSelection(view(lists, "Fixed"))); //$NON-NLS-1$
		assertFalse(action.isEnabled());
	}

	@Test
	void entryOperationsFollowThePosition() throws Exception {
		final Bean ad1 = ad1();
		final IPropertyView channels = view(ad1.getInspLists().get(0), "Channels"); //$NON-NLS-1$
		final ListItemEntryOperationDelegate delegate = new ListItemEntryOperationDelegate();
		final String[] ops = { "deleteListItemEntry", "moveListItemEntryTop", "moveListItemEntryUp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"moveListItemEntryDown", "moveListItemEntryBottom" }; //$NON-NLS-1$ //$NON-NLS-2$
		final IAction[] actions = new IAction[ops.length];
		for (int i = 0; i < ops.length; i++) {
			actions[i] = new Action() {
			};
			actions[i].setId("com.lorridor.ui.inspector.actions." + ops[i]); //$NON-NLS-1$
		}
		final String[] enabled = new String[2];
		for (int entry = 0; entry < 2; entry++) {
			final StringBuilder b = new StringBuilder();
			for (IAction a : actions) {
				delegate.selectionChanged(a, new StructuredSelection(channels.getChildren()[entry]));
				b.append(a.isEnabled() ? '+' : '-');
			}
			enabled[entry] = b.toString();
		}
		// two entries of at least one: both may go; the first moves only down, the last only up
		assertArrayEquals(new String[] { "+--++", "+++--" }, enabled); //$NON-NLS-1$ //$NON-NLS-2$
		delegate.selectionChanged(actions[0], new StructuredSelection(channels));
		assertFalse(actions[0].isEnabled(), "the list itself is no entry"); //$NON-NLS-1$

		delegate.selectionChanged(actions[4], new StructuredSelection(channels.getChildren()[0]));
		delegate.run(actions[4]);
		assertEquals("ADC0_SE8", ad1.findBySymbol("Channel_0").getText()); //$NON-NLS-1$ //$NON-NLS-2$
		delegate.selectionChanged(actions[0], new StructuredSelection(channels.getChildren()[0]));
		delegate.run(actions[0]);
		assertEquals(1, ad1.findBySymbol("Channels").getChildren().size()); //$NON-NLS-1$
		// at the minimum count no entry may go
		delegate.selectionChanged(actions[0], new StructuredSelection(channels.getChildren()[0]));
		assertFalse(actions[0].isEnabled());
	}
}
