/*
 * Paints custom cell decorations for the inspector tree, and only when Rap.isActive() returns
 * false. For each EraseItem event it reads the IPropertyView stored as the row's data. It fills
 * the cell yellow when the property reports a change. In the values column it draws the property's
 * format-mode image against the cell's right edge.
 */
package com.lorridor.ui.inspector.internal;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.utils.runtime.Rap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class InspectorPaintListener implements Listener {

    /**
     * Column indexes compared against event.index, which is the column of the cell being erased.
     */
    protected static final int COLUMN_NAMES = 0;
    protected static final int COLUMN_VALUES = 1;
    protected static final int COLUMN_EXTRA = 2;
    /**
     * Gap in pixels kept between the format image and the cell's right border.
     */
    private static final int FORMAT_IMAGE_RIGHT_OFFSET = 1; // 1 pixel left to right border

    @Override
    public void handleEvent(Event event) {
        // The cast assumes every tree row carries an IPropertyView as its data; rows with null
        // data are skipped below.
        TreeItem item = (TreeItem) event.item;
        IPropertyView curObj = (IPropertyView) item.getData();
        if ( !Rap.isActive()) {
            if (event.type == SWT.EraseItem) {

                // custom painting is done only when RAP is not active

                if (curObj == null)
                    return;

                GC gc = event.gc;

                if (event.index >= 0 && curObj.getVisibilityLevel() >= 0) {
                    // The GC is shared with the rest of the tree painting, so the original colors
                    // are saved here and restored after the fill.
                    Color fg = gc.getForeground();
                    Color bg = gc.getBackground();
                    gc.setForeground(event.display.getSystemColor(SWT.COLOR_RED));
                    gc.setBackground(event.display.getSystemColor(SWT.COLOR_YELLOW));

                    // fillRectangle uses the background color, so a changed property gets a yellow
                    // cell; the red foreground does not affect the fill.
                    if (curObj.isChanged())
                        gc.fillRectangle(event.x, event.y, event.width, event.height);

                    gc.setForeground(fg);
                    gc.setBackground(bg);
                }

                // A format mode of -1 means no format image is drawn.
                if (event.index == COLUMN_VALUES && curObj.getCurentFormatMode() != -1) {
                    Image image = curObj.getFormatModeImage();
                    // The image is right-aligned within the cell, for example x=100, width=80 and
                    // an image 16 wide give a left edge of 100+80-16-1=163.
                    if (image != null)
                        gc.drawImage(image, event.x + event.width - image.getBounds().width
                                    - FORMAT_IMAGE_RIGHT_OFFSET, event.y);
                }
            }
        }
    }

}
