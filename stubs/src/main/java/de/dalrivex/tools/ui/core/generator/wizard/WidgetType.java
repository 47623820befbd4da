/* Stand-in for the maker's screen-wizard library, which can't be had (see README). */
package de.dalrivex.tools.ui.core.generator.wizard;

public enum WidgetType {
	TEXT, BOOLEAN
}
