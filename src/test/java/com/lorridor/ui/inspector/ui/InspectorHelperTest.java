/*
 * Loads a three-level property list from inline XML into an InspectorHelper's tree viewer and
 * walks its content provider down to the innermost item. It then checks that selecting that item
 * with reveal makes it the viewer's selection.
 */
package com.lorridor.ui.inspector.ui;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorridor.core.InspList;

import java.io.StringReader;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/**
 * The property tree of the inspector focusing a nested property, as the Problems view and the search ask it to.
 */
class InspectorHelperTest {

	@Test
	void propertyTwoLevelsDownIsSelected() throws Exception {
		InspList list = new InspList(null, "p", "Properties"); //$NON-NLS-1$ //$NON-NLS-2$
		// The Outer group holds the Inner group, which holds the integer item Deep, so Deep sits
		// two levels below the top-level element.
		list.load(new SAXBuilder().build(new StringReader("<list id='p' name='Properties'><GroupItem symbol='Outer'>" //$NON-NLS-1$
				+ "<GroupItem symbol='Inner'><IntegerItem symbol='Deep' value='1'/></GroupItem></GroupItem></list>")).getRootElement()); //$NON-NLS-1$
		Shell shell = new Shell(Display.getDefault());
		InspectorHelper inspector = new InspectorHelper(shell);
		inspector.setInput(list);
		ITreeContentProvider content = (ITreeContentProvider) inspector.getViewer().getContentProvider();
		Object deep = content.getChildren(content.getChildren(content.getElements(list)[0])[0])[0];
		// The true reveal flag lets the viewer expand the collapsed groups so the item can be
		// found and selected.
		inspector.getViewer().setSelection(new StructuredSelection(deep), true);
		assertSame(deep, ((IStructuredSelection) inspector.getViewer().getSelection()).getFirstElement());
		shell.dispose();
	}
}
