package com.lorridor.ui.swt;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Factory of the SWT helpers whose form depends on the platform; reached through {@link #INSTANCE}. It provides the
 * HTML tooltips: the tooltip text (a property hint, a clock path hint) is HTML and is shown rendered by
 * {@link HtmlStyledText}.
 */
public class SWTFactoryProxy {

	/** The factory. */
	public static final SWTFactoryProxy INSTANCE = new SWTFactoryProxy();

	/** Key of the control data holding the HTML tooltip made by {@link #createHtmlTooltip(Control, String)}. */
	private static final String HTML_TOOLTIP_KEY = "com.lorridor.ui.swt.htmlToolTip"; //$NON-NLS-1$

	/** Width (pixels) above which the tooltip text is wrapped. */
	private static final int MAX_TOOLTIP_WIDTH = 450;

	private SWTFactoryProxy() {
	}

	/**
	 * Installs HTML tooltips on the cells of a viewer: the tooltip text, image and shift come from the cell label
	 * providers ({@code CellLabelProvider.getToolTipText}...), the text is rendered as HTML.
	 * @param viewer the viewer
	 * @param style {@link ToolTip#RECREATE} or {@link ToolTip#NO_RECREATE}
	 * @param manualActivation true when the tooltip is shown only by {@code ToolTip.show}
	 * @param background background colour of the tooltips; {@code null} for the label provider's or the system
	 *            tooltip colour
	 * @return the tooltip support (a {@link ColumnViewerToolTipSupport})
	 */
	public Object getHtmlTooltipSupport(ColumnViewer viewer, int style, boolean manualActivation, Color background) {
		return new HtmlViewerToolTipSupport(viewer, style, manualActivation, background);
	}

	/**
	 * Installs HTML tooltips on the cells of a viewer with the default settings.
	 * @param viewer the viewer
	 */
	public void enableHtmlTooltipFor(ColumnViewer viewer) {
		getHtmlTooltipSupport(viewer, ToolTip.NO_RECREATE, false, null);
	}

	/**
	 * Gives a control an HTML tooltip; calling it again on the same control replaces the text.
	 * @param control the control
	 * @param html the tooltip text; {@code null} or empty shows no tooltip
	 */
	public void createHtmlTooltip(Control control, String html) {
		HtmlToolTip toolTip = (HtmlToolTip) control.getData(HTML_TOOLTIP_KEY);
		if (toolTip == null) {
			toolTip = new HtmlToolTip(control);
			control.setData(HTML_TOOLTIP_KEY, toolTip);
		}
		toolTip.html = html;
	}

	/**
	 * Creates the content of an HTML tooltip: the image (if any) and the rendered text.
	 */
	static Composite createHtmlContent(Composite parent, String html, Image image, Color foreground, Color background,
			Font font) {
		Display display = parent.getDisplay();
		if (foreground == null) {
			foreground = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		}
		if (background == null) {
			background = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		}
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(image != null ? 2 : 1, false);
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		comp.setLayout(layout);
		comp.setBackground(background);
		if (image != null) {
			Label imageLabel = new Label(comp, SWT.NONE);
			imageLabel.setImage(image);
			imageLabel.setBackground(background);
			imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		}
		HtmlStyledText helper = new HtmlStyledText(display);
		helper.setBlack(foreground);
		helper.setText(html);
		StyledText text = new StyledText(comp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		if (font != null) {
			text.setFont(font);
		}
		text.setForeground(foreground);
		text.setBackground(background);
		text.setText(helper.toPlainText());
		text.setStyleRanges(helper.getStyleRanges());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		if (text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > MAX_TOOLTIP_WIDTH) {
			data.widthHint = MAX_TOOLTIP_WIDTH;
		}
		text.setLayoutData(data);
		return comp;
	}

	/**
	 * Cell tooltips of a viewer with the text rendered as HTML.
	 */
	private static class HtmlViewerToolTipSupport extends ColumnViewerToolTipSupport {
		private final Color background;

		HtmlViewerToolTipSupport(ColumnViewer viewer, int style, boolean manualActivation, Color background) {
			super(viewer, style, manualActivation);
			this.background = background;
		}

		/**
		 * No tooltip for a cell whose text is empty and that has no image (e.g. a property without a hint).
		 */
		@Override
		protected boolean shouldCreateToolTip(Event event) {
			if (!super.shouldCreateToolTip(event)) {
				return false;
			}
			String text = getText(event);
			return (text != null && text.length() > 0) || getImage(event) != null;
		}

		@Override
		protected Composite createViewerToolTipContentArea(Event event, ViewerCell cell, Composite parent) {
			return createHtmlContent(parent, getText(event), getImage(event), getForegroundColor(event),
					background != null ? background : getBackgroundColor(event), getFont(event));
		}
	}

	/**
	 * Tooltip of a control with the text rendered as HTML.
	 */
	private static class HtmlToolTip extends ToolTip {
		String html;

		HtmlToolTip(Control control) {
			super(control);
		}

		@Override
		protected boolean shouldCreateToolTip(Event event) {
			return html != null && html.length() > 0 && super.shouldCreateToolTip(event);
		}

		@Override
		protected Composite createToolTipContentArea(Event event, Composite parent) {
			return createHtmlContent(parent, html, null, null, null, null);
		}
	}
}
