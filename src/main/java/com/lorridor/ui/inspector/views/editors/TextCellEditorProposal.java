/*
 * Extends the text cell editor with a content-proposal popup; an accepted proposal replaces the
 * text and is applied at once. The constructor connects an adapter to the text field built by the
 * superclass constructor. Listeners track whether the popup is open, and focusLost is ignored
 * while it is, because the popup takes focus without ending the edit. A proposal decoration on the
 * field is shown when the editor activates.
 */
package com.lorridor.ui.inspector.views.editors;

import java.text.MessageFormat;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TextCellEditorProposal extends TextCellEditor {

	private MyContentProposalAdapter contentProposalAdapter;
	private boolean popupOpen = false;
	private ControlDecoration decoration;

	class MyContentProposalAdapter extends ContentProposalAdapter 
	{
		public MyContentProposalAdapter(Control control,
				IControlContentAdapter controlContentAdapter,
				IContentProposalProvider proposalProvider, KeyStroke keyStroke,
				char[] autoActivationCharacters) {
					super(control, controlContentAdapter, proposalProvider,
						keyStroke, autoActivationCharacters);
		}

		@Override
		public void openProposalPopup() {
			super.openProposalPopup();
		}
		@Override
		public void closeProposalPopup() {
			super.closeProposalPopup();
		}
	}

	public TextCellEditorProposal(Composite parent,
			IContentProposalProvider proposalProvider) {
		super(parent);
		enableContentProposalAdapter(proposalProvider, null, null);
	}

	public TextCellEditorProposal(Composite parent, String[] proposals) {
		super(parent);
		// With null proposals, neither the adapter nor the decoration is created, so activate
		// shows nothing.
		if (proposals != null) {
			try {
				enableContentProposalAdapter(
						new SimpleContentProposalProvider(proposals),
						KeyStroke.getInstance("Ctrl+Space"), null);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Initializes the content proposal adapter and its decoration.
	 * 
	 */
	private void enableContentProposalAdapter(
			IContentProposalProvider proposalProvider, KeyStroke keyStroke,
			char[] autoActivationCharacters) {
		// this.text already exists here, because the superclass constructor builds the control.
		contentProposalAdapter = new MyContentProposalAdapter(this.text,
				new TextContentAdapter(), proposalProvider,
				keyStroke, autoActivationCharacters);
		contentProposalAdapter.addContentProposalListener(new IContentProposalListener2(){
			@Override
			public void proposalPopupClosed(ContentProposalAdapter adapter) {
				popupOpen = false;
			}

			@Override
			public void proposalPopupOpened(ContentProposalAdapter adapter) {
				popupOpen = true;
			}
		});
		contentProposalAdapter.addContentProposalListener(new IContentProposalListener(){
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// PROPOSAL_REPLACE means the accepted proposal has already replaced the whole
				// text. applyEditorValue therefore reads the value from the field and uses the
				// proposal only in the error message.
				applyEditorValue(proposal.getContent());
			}} );
		// set the acceptance style to always replace the complete content
		contentProposalAdapter
				.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

		contentProposalAdapter.setFilterStyle(
				ContentProposalAdapter.FILTER_CHARACTER);
		// Keys handled by the popup are not passed on to the text field.
		contentProposalAdapter.setPropagateKeys(false);
		decoration = new ControlDecoration(text, SWT.TOP | SWT.LEFT);
		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(
				FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage();
		decoration.setDescriptionText("Use Ctrl+Space for proposals.");
		decoration.setImage(image);
		// The decoration appears only while the field has focus, except when activate shows it
		// directly.
		decoration.setShowOnlyOnFocus(true);
	}

	/**
	 * Applies the current value, closes the proposal popup and deactivates the editor.
	 * 
	 * @param selectedValue
	 */
	protected void applyEditorValue(String selectedValue) {
        Object newValue = doGetValue();
        // Dirty state and validity are recorded before the apply listeners fire below, so those
        // listeners see the current validity and error message.
        markDirty();
        boolean isValid = isCorrect(newValue);
        setValueValid(isValid);
        if (!isValid) {
            setErrorMessage(MessageFormat.format(getErrorMessage(), selectedValue));
        }
        // The popup is closed before applying and deactivating, so no popup is left open over an
        // inactive editor.
        contentProposalAdapter.closeProposalPopup();
       
        fireApplyEditorValue();
        deactivate();
	}

	@Override
	protected void focusLost() {
        // While the popup is open, focus has moved to the popup rather than away from the edit, so
        // the editor stays active.
        if (!this.popupOpen) {
            super.focusLost();
        }
	}
	@Override
	protected boolean dependsOnExternalFocusListener() {
		// Returning false means this editor handles focus loss itself through focusLost, where the
		// popup check applies.
		return false;
	}

	@Override
	public void activate() {
		super.activate();
		// Hack, activate content proposal decoration
		if (decoration != null) {
			decoration.show();
		}
	}
}
