/*
 * Shows the import options on a form built from the "export_properties.screen" resource and keeps
 * one field per widget in step with the widget. Before createUI runs, each add...Listener method
 * registers under the widget's key a change listener, a widget type (TEXT or BOOLEAN) and a
 * default value. Every listener copies the widget's state into its field and calls validate again.
 * The wizard reads the fields through the getters when it finishes. Each add...ToGroup method
 * appends one key to the "group1" list in validatorGroupsMap, creating the list on first use.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.handler.esdk;

import de.dalrivex.tools.ui.core.generator.wizard.AbstractScreenWizardPage;
import de.dalrivex.tools.ui.core.generator.wizard.WidgetType;
import de.dalrivex.tools.ui.core.generator.wizard.WizardField;
import de.dalrivex.tools.ui.core.generator.wizard.WizardFieldValidatorGroup;
import de.dalrivex.tools.ui.core.generator.wizard.WizardPageExtension;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

@WizardPageExtension(message = "Choose import options", title = "Import Options", screenName = "export_properties.screen")
public class ExportPropertiesPage extends AbstractScreenWizardPage {

	/**
	 * widgetsMap is filled by createUI, so the lookup needs createControl to have run; the stored
	 * Object is cast to Control so it can take focus.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			((Control) this.widgetsMap.get("identifiers")).setFocus();
	}

	public ExportPropertiesPage() {
		super("ExportPropertiesPage");
		setTitle("Import Options");
		setMessage("Choose import options");
	}

	/**
	 * addListeners must run first because createUI receives listenerMap and typesMap and would
	 * otherwise get them empty. The final validate sets the page's initial state once the widgets
	 * exist.
	 */
	@Override
	public void createControl(Composite parent) {
		addListeners();
		Composite c = new Composite(parent, SWT.NONE);
		InputStream stream = this.getClass().getResourceAsStream(
				"export_properties.screen");
		createUI(stream, c, listenerMap, typesMap);
		setControl(c);
		validate();
	}

	/**
	 * These annotation defaults ("guid" and "true") match the strings that the matching
	 * add...Listener methods put into defaultValuesMap. When you change one, change the other to
	 * match.
	 */
	@WizardField(defaultValue = "guid")
	@WizardFieldValidatorGroup(group = 1)
	private String identifiers;

	@WizardField
	@WizardFieldValidatorGroup(group = 1)
	private boolean importOnce;

	@WizardField
	@WizardFieldValidatorGroup(group = 1)
	private boolean standard;

	@WizardField
	@WizardFieldValidatorGroup(group = 1)
	private boolean importModeTolerant;

	@WizardField(defaultValue = "true")
	@WizardFieldValidatorGroup(group = 1)
	private boolean importModeNormal;

	@WizardField(defaultValue = "true")
	@WizardFieldValidatorGroup(group = 1)
	private boolean rowImportModeClearBeforeImport;

	@WizardField
	@WizardFieldValidatorGroup(group = 1)
	private boolean rowImportModeAlwaysAdd;

	@WizardField
	@WizardFieldValidatorGroup(group = 1)
	private boolean rowImportModeUpdateMatching;

	/**
	 * Both maps use the same keys as defaultValuesMap and the field names; a mismatched key leaves
	 * that widget without a listener or type.
	 */
	private Map<String, Listener> listenerMap = new HashMap<>();
	private Map<String, WidgetType> typesMap = new HashMap<>();

	public String getIdentifiers() {
		return identifiers;
	}

	private void addListeners() {
		addIdentifiersListener();
		addImportOnceListener();
		addStandardListener();
		addImportModeTolerantListener();
		addImportModeNormalListener();
		addRowImportModeClearBeforeImportListener();
		addRowImportModeAlwaysAddListener();
		addRowImportModeUpdateMatchingListener();
	}

	/**
	 * The listener casts to Text, matching the TEXT type registered below. A cleared box stores
	 * "", which canFinish in the wizard accepts.
	 */
	private void addIdentifiersListener() {
		this.listenerMap.put("identifiers", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Text t = (Text) event.widget;
				ExportPropertiesPage.this.identifiers = t.getText();
				validate();
			}
		});

		this.typesMap.put("identifiers", WidgetType.TEXT);
		this.defaultValuesMap.put("identifiers", "guid");
	}

	public boolean getImportOnce() {
		return importOnce;
	}

	/**
	 * Boolean options cast the event source to Button and store its selection state. A null
	 * default, as here, supplies no initial value, unlike the "true" entries.
	 */
	private void addImportOnceListener() {
		this.listenerMap.put("importOnce", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button b = (Button) event.widget;
				ExportPropertiesPage.this.importOnce = b.getSelection();
				validate();
			}
		});

		this.typesMap.put("importOnce", WidgetType.BOOLEAN);
		this.defaultValuesMap.put("importOnce", null);
	}

	public boolean getStandard() {
		return standard;
	}

	private void addStandardListener() {
		this.listenerMap.put("standard", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button b = (Button) event.widget;
				ExportPropertiesPage.this.standard = b.getSelection();
				validate();
			}
		});

		this.typesMap.put("standard", WidgetType.BOOLEAN);
		this.defaultValuesMap.put("standard", null);
	}

	public boolean getImportModeTolerant() {
		return importModeTolerant;
	}

	private void addImportModeTolerantListener() {
		this.listenerMap.put("importModeTolerant", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button b = (Button) event.widget;
				ExportPropertiesPage.this.importModeTolerant = b.getSelection();
				validate();
			}
		});

		this.typesMap.put("importModeTolerant", WidgetType.BOOLEAN);
		this.defaultValuesMap.put("importModeTolerant", null);
	}

	public boolean getImportModeNormal() {
		return importModeNormal;
	}

	/**
	 * Together with rowImportModeClearBeforeImport, this is one of the two options whose default
	 * is "true".
	 */
	private void addImportModeNormalListener() {
		this.listenerMap.put("importModeNormal", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button b = (Button) event.widget;
				ExportPropertiesPage.this.importModeNormal = b.getSelection();
				validate();
			}
		});

		this.typesMap.put("importModeNormal", WidgetType.BOOLEAN);
		this.defaultValuesMap.put("importModeNormal", "true");
	}

	public boolean getRowImportModeClearBeforeImport() {
		return rowImportModeClearBeforeImport;
	}

	private void addRowImportModeClearBeforeImportListener() {
		this.listenerMap.put("rowImportModeClearBeforeImport", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button b = (Button) event.widget;
				ExportPropertiesPage.this.rowImportModeClearBeforeImport = b
						.getSelection();
				validate();
			}
		});

		this.typesMap.put("rowImportModeClearBeforeImport",
				WidgetType.BOOLEAN);
		this.defaultValuesMap.put("rowImportModeClearBeforeImport", "true");
	}

	public boolean getRowImportModeAlwaysAdd() {
		return rowImportModeAlwaysAdd;
	}

	private void addRowImportModeAlwaysAddListener() {
		this.listenerMap.put("rowImportModeAlwaysAdd", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button b = (Button) event.widget;
				ExportPropertiesPage.this.rowImportModeAlwaysAdd = b
						.getSelection();
				validate();
			}
		});

		this.typesMap.put("rowImportModeAlwaysAdd", WidgetType.BOOLEAN);
		this.defaultValuesMap.put("rowImportModeAlwaysAdd", null);
	}

	public boolean getRowImportModeUpdateMatching() {
		return rowImportModeUpdateMatching;
	}

	private void addRowImportModeUpdateMatchingListener() {
		this.listenerMap.put("rowImportModeUpdateMatching", new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button b = (Button) event.widget;
				ExportPropertiesPage.this.rowImportModeUpdateMatching = b
						.getSelection();
				validate();
			}
		});

		this.typesMap.put("rowImportModeUpdateMatching",
				WidgetType.BOOLEAN);
		this.defaultValuesMap.put("rowImportModeUpdateMatching",
				null);
	}


	/**
	 * The unchecked cast assumes that "group1" maps to a List of strings. Calling this twice adds
	 * "identifiers" twice, since the list does not reject duplicates.
	 */
	public void addIdentifiersToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("identifiers");
	}

	public void addImportOnceToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("importOnce");
	}

	public void addStandardToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("standard");
	}

	public void addImportModeTolerantToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("importModeTolerant");
	}

	public void addImportModeNormalToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("importModeNormal");
	}

	public void addRowImportModeClearBeforeImportToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("rowImportModeClearBeforeImport");
	}

	public void addRowImportModeAlwaysAddToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("rowImportModeAlwaysAdd");
	}

	/**
	 * Same get-or-create pattern as the other group methods, so the call order only changes the
	 * list order.
	 */
	public void addRowImportModeUpdateMatchingToGroup() {
		List<String> group = (List<String>) this.validatorGroupsMap.get("group1");
		if (group == null) {
			group = new ArrayList<String>();
			this.validatorGroupsMap.put("group1", group);
		}
		group.add("rowImportModeUpdateMatching");
	}
}
