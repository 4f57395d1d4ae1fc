package com.lorridor.ui.inspector.views.geditors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.properties.PropertyTransformer;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The graphical lines editor on a property with no lines value: the example's AS1 device name.
 */
class MultilineTextPropertyEditorTest {

	/** The top-level property view of the example's component AS1 with the given symbol. */
	static IPropertyView as1(String symbol) throws Exception {
		final ProjectPE project = new ProjectPE(new File("example/DemoProject/" + ProjectPE.FILE_NAME)); //$NON-NLS-1$
		project.load();
		final Bean as1 = project.getBeans().stream().filter(b -> b.getName().equals("AS1")).findFirst().get(); //$NON-NLS-1$
		as1.setLightErrorsIgnored(true); // custom values are offered
		for (IPropertyView v : PropertyTransformer.getInstance().transformPEProperties(Display.getDefault(),
				as1.getInspLists().get(0).getChildren(), 0))
			if (v.getID().equals(symbol))
				return v;
		throw new AssertionError(symbol);
	}

	@Test
	void noValueIsNoLines() throws Exception {
		final Shell shell = new Shell(Display.getDefault());
		try {
			final boolean[] dirty = { true };
			final MultilineTextPropertyEditor editor = new MultilineTextPropertyEditor();
			final Composite comp = (Composite) editor.createControl(shell);
			editor.init(d -> dirty[0] = d);
			editor.setInput(as1("DeviceName")); //$NON-NLS-1$
			editor.refresh();
			assertEquals("", ((Text) comp.getChildren()[0]).getText()); //$NON-NLS-1$
			assertFalse(dirty[0]);
		} finally {
			shell.dispose();
		}
	}
}
