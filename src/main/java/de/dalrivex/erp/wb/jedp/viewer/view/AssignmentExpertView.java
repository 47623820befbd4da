/*
 * Shows a small form with an example row, a text field and an add button, and appends the typed
 * reference to the field view so it need not be copied and pasted there. Pressing the button runs
 * add, which looks up the open field view through ViewManager and passes it the text, or reports
 * an error. The view registers with StatusLine and ViewManager when its controls are created and
 * unregisters on dispose. setFocus and clearAssignment use the text field, so both need
 * createPartControl to have run.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.erp.wb.jedp.viewer.StatusLine;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * This view allows to append a reference directly to the field view without handling copy'n'paste in between.
 *
 */
public class AssignmentExpertView extends ViewPart {

	/**
	 * The ID of the view
	 */
	public static final String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.AssignmentExpertView";//$NON-NLS-1$

	/**
	 * Both are created in createPartControl; until then they are null.
	 */
	private Text assignment=null;
	private Button add = null;
	
	public AssignmentExpertView() {
		super();
	}

	@Override
	public void dispose() {
		StatusLine.removeView(this);
		ViewManager.removeView(this);
		super.dispose();
	}

	public void setFocus() {
		assignment.setFocus();
	}

	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: the first row holds the example label and example text, and the second
		// row holds the reference label, text field and add button.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(composite);
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.AssignmentExpertView_example_label);
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.AssignmentExpertView_example);
		// The empty label fills the third cell of the first row so that the reference label starts
		// the next row.
		label = new Label(composite, SWT.NONE);
		label.setText("");

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.AssignmentExpertView_reference_label);
		// Assignment text
		assignment = new Text(composite, SWT.BORDER);
		// Only the text field grabs spare width, so it stretches while the labels and the button
		// keep their natural size.
		GridDataFactory.fillDefaults().grab(true,false).applyTo(assignment);
			
		// Button
		add = new Button(composite,  SWT.PUSH);
		add.setText(Messages.AssignmentExpertView_add);
		add.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se) {
				add();
			}
		});
		// Registered only once the widgets exist; dispose removes both registrations before the
		// part goes away.
		StatusLine.addView(this);
		ViewManager.addView(this);
	}
	
	/**
	 * Get all views currently available
	 * 
	 * @return an array of view references available
	 */
	protected IViewReference[] getViews(){
		return getSite().getWorkbenchWindow().getActivePage().getViewReferences();
	}

	/**
	 * Get the workbench page
	 * 
	 * @return the workbench page
	 */
	protected IWorkbenchPage getWorkbenchPage() {
		return getSite().getWorkbenchWindow().getActivePage();
	}
		

	protected void add() {
		// The status line is triggered before anything is checked, so it is updated even when the
		// field view is missing or the text is empty.
		StatusLine.trigger();
		FieldView fieldView = ((FieldView)ViewManager.getView(FieldView.ID_VIEW));
		// ViewManager returns null when no field view is registered; the user gets a dialog and
		// nothing is appended.
		if (fieldView == null) {
			MessageDialog.openError(getSite().getShell(), Messages.data_explorer_title, Messages.AssignmentExpertView_error_field_view_not_open);
			return;
		}
		String tmp = assignment.getText();
		// Empty input goes to the status line as an error instead of a dialog, and the field view
		// is not called.
		if (tmp == null || tmp.isEmpty()) {
			StatusLine.setError(Messages.AssignmentExpertView_field_must_not_be_empty);
		} else {
			fieldView.addAssignmentField(tmp);
		}
	}
	
	/**
	 * Sets the text to an empty string; the button itself never clears the field after appending.
	 */
	public void clearAssignment() {
		assignment.setText("");
	}
}
