/* Stand-in for the maker's screen-wizard library, which can't be had (see README): builds a page from a screen file. */
package de.dalrivex.tools.ui.core.generator.wizard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractScreenWizardPage extends WizardPage {

	protected Map<String, Object> widgetsMap = new HashMap<>();
	protected Map<String, String> defaultValuesMap = new HashMap<>();
	protected Map<String, Object> validatorGroupsMap = new HashMap<>();

	protected AbstractScreenWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * One widget per line "key=label" of the screen file: a labelled Text for a TEXT key, a check
	 * button for a BOOLEAN one, set to its default; its listener is added and fired once.
	 */
	protected void createUI(InputStream stream, Composite parent, Map<String, Listener> listeners,
			Map<String, WidgetType> types) {
		parent.setLayout(new GridLayout(2, false));
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				int at = line.indexOf('=');
				if (line.trim().isEmpty() || line.startsWith("#") || at < 0) {
					continue;
				}
				String key = line.substring(0, at).trim();
				String label = line.substring(at + 1).trim();
				String value = defaultValuesMap.get(key);
				Control widget;
				int eventType;
				if (types.get(key) == WidgetType.BOOLEAN) {
					Button button = new Button(parent, SWT.CHECK);
					button.setText(label);
					button.setSelection(Boolean.parseBoolean(value));
					button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
					widget = button;
					eventType = SWT.Selection;
				} else {
					new Label(parent, SWT.NONE).setText(label);
					Text text = new Text(parent, SWT.BORDER);
					text.setText(value == null ? "" : value);
					text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					widget = text;
					eventType = SWT.Modify;
				}
				widgetsMap.put(key, widget);
				Listener listener = listeners.get(key);
				if (listener != null) {
					widget.addListener(eventType, listener);
					widget.notifyListeners(eventType, new Event());
				}
			}
		} catch (IOException e) {
			setErrorMessage(e.getMessage());
		}
	}

	/** Lets the wizard ask canFinish again. */
	protected void validate() {
		if (getContainer() != null && getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}
}
