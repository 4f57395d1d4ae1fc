/*
 * Shows a modal graphical property editor in a resizable titled dialog, with the property's hint
 * below it as styled text and Restore, Apply, OK and Cancel buttons. The dialog first builds its
 * button bar, where the editor is given a dirty listener that enables Restore and Apply; then the
 * editor's control is created and its input set. The dialog's position and size are kept in the
 * plugin preferences under a key per custom editor id, restored when the contents are built and
 * saved on every close.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.swt.HtmlStyledText;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class GraphicalPropertyEditorDialog
    extends TitleAreaDialog {

    private IPropertyView fProperty;
    private IInspectorGraphicalPropertyEditorModal fEditor;
    /**
     * Preference key made from a fixed prefix and the property's custom editor id, so each editor
     * type remembers its own bounds.
     */
    private final String /*const*/ fShellBoundsPrefName;

    /**
     * Ids passed to createButton and matched in buttonPressed.
     */
    private final static int BUTTON_ID_RESTORE = 1;
    private final static int BUTTON_ID_APPLY = 2;
    private final static int BUTTON_ID_OK = 3;
    private final static int BUTTON_ID_CANCEL = 4;

    private Button fRestoreDlgButton;
    private Button fApplyDlgButton;

    public GraphicalPropertyEditorDialog( final Shell parentShell,
                                          final IInspectorGraphicalPropertyEditorModal editor,
                                          final IPropertyView property ) {
        super( parentShell );
        setShellStyle( getShellStyle() | SWT.RESIZE );

        fProperty = property;
        fEditor = editor;

        // Checked only when assertions are enabled; the dialog relies on both for its whole life.
        assert property != null  && fEditor != null;
        fShellBoundsPrefName = "graphicalPropertyEditorDlg.posAndSize." + property.getCustomEditorId(); //$NON-NLS-1$
    }

    @Override
    protected Control createContents( final Composite parent ) {
        // The superclass builds the dialog area and the button bar here, so
        // createButtonsForButtonBar and the editor's init run before the editor's control is
        // created.
        final Control contents = super.createContents( parent );

        fEditor.createControl( (Composite) dialogArea );
        fEditor.setInput( fProperty );

        // The preferred size is taken before the hint text is added, then grown by the shell's
        // trim, which is the difference between the shell size and its client area.
        final Point size = contents.computeSize( SWT.DEFAULT, SWT.DEFAULT );
        final Shell shell = getShell();
        size.x += shell.getSize().x - shell.getClientArea().width;
        size.y += shell.getSize().y - shell.getClientArea().height;

        Composite textComp = new Composite(((Composite)dialogArea), SWT.BORDER);
        textComp.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, true));
        textComp.setLayout(new GridLayout());
        StyledText styledText = new StyledText(textComp, SWT.MULTI|SWT.READ_ONLY|SWT.WRAP|SWT.V_SCROLL);
        styledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        styledText.setBackground(textComp.getBackground()); // looks like text

        // The hint is parsed as HTML into plain text plus style ranges, with the info foreground
        // colour used as black.
        final String htmlString= this.fProperty.getHint();
        HtmlStyledText styledHelper= new HtmlStyledText(parent.getDisplay());
        styledHelper.setBlack(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        styledHelper.setText(htmlString);

        styledText.setText(styledHelper.toPlainText());
        styledText.setStyleRanges(styledHelper.getStyleRanges());

        // Fixed extra height for the hint area, which was not part of the measured size.
        size.y += 50;

        // Saved bounds are stored as "x,y,width,height", and width and height never drop below the
        // computed size; with a stored "100,80,300,200" and a size of 420 by 350, the shell gets
        // (100,80,420,350).
        final String shellBounds = InspectorActivator.getDefault().getPluginPreferences().getString( fShellBoundsPrefName );
        if( shellBounds.length() > 0 ) {
            // restore last used dialog bounds
            try {
                final StringTokenizer st = new StringTokenizer( shellBounds, "," ); //$NON-NLS-1$
                final Rectangle rcPosAndSize = new Rectangle(Integer.parseInt(st.nextToken()),
                                                             Integer.parseInt(st.nextToken()),
                                                             Math.max( Integer.parseInt(st.nextToken()), size.x ),
                                                             Math.max( Integer.parseInt(st.nextToken()), size.y )
                                                             );
                shell.setBounds( rcPosAndSize );
            }
            catch( Exception e ) {
                InspectorActivator.log( e );
                shell.setSize( size );
            }
        }
        else {
            shell.setSize( size );
        }

        shell.setText("Processor Expert - Property Editor");//$NON-NLS-1$
        setTitle( fProperty.getLabel() );

        return contents;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    @Override
    public boolean close() {
        // write current dialog bounds into preferences file:
        final Rectangle rcPosAndSize = getShell().getBounds();

        // Saves the current bounds in the same comma-separated form that createContents reads, on
        // every close including Cancel.
        InspectorActivator.getDefault().getPluginPreferences().setValue( fShellBoundsPrefName,
                                                                         new StringBuilder().append(rcPosAndSize.x).append(',')
                                                                                            .append(rcPosAndSize.y).append(',')
                                                                                            .append(rcPosAndSize.width).append(',')
                                                                                            .append(rcPosAndSize.height).toString());

        return super.close();
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar( final Composite parent ) {
        fRestoreDlgButton = createButton( parent, BUTTON_ID_RESTORE, "Restore", false /* default button? */);
        fApplyDlgButton = createButton( parent, BUTTON_ID_APPLY, "Apply", false /* default button? */);

        createButton( parent, BUTTON_ID_OK, "OK", true /* default button? */);
        createButton( parent, BUTTON_ID_CANCEL, "Cancel", false /* default button? */);

        // Restore and Apply stay disabled until the editor reports a dirty state through the
        // listener below.
        fRestoreDlgButton.setEnabled( false );
        fApplyDlgButton.setEnabled( false );

        fEditor.init( new IInspectorPropertyDirtyListener() {
            
            public void markDirty( boolean newDirty ) {
                // The editor may report after the dialog's buttons are gone, so each button is
                // checked for disposal first.
                if( !fRestoreDlgButton.isDisposed() ) {
                    fRestoreDlgButton.setEnabled( newDirty );
                }
                if( !fApplyDlgButton.isDisposed() ) {
                    fApplyDlgButton.setEnabled(newDirty);
                }
            }
        });
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed( final int buttonId ) {
        // OK applies and then closes, and Cancel closes without applying, though close still saves
        // the bounds; Apply and Restore leave the dialog open.
        switch( buttonId ) {
            case BUTTON_ID_RESTORE:
                fEditor.restore();
                break;
            case BUTTON_ID_APPLY:
                fEditor.apply();
                break;
            case BUTTON_ID_OK:
                fEditor.apply();
                close();
                break;
            case BUTTON_ID_CANCEL:
                close();
                break;
            default:
                // Any other id fails only when assertions are enabled; otherwise it is ignored.
                assert false: "unexpected button id" + buttonId; //$NON-NLS-1$
        }
    }
}
