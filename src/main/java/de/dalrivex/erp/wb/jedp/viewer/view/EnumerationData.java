/*
 * Describes one enumeration by name, description, length and whether it may be empty, and exposes
 * these as strings by column index for sorting.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.erp.wb.jedp.viewer.internal.ISortable;

public class EnumerationData implements ISortable {

  public String name;
  public String description;
  public String length;
  public boolean emptyAllowed;

  public EnumerationData(String name, String description, String length, boolean emptyAllowed) {
    this.name = name;
    this.description = description;
    this.length = length;
    this.emptyAllowed = emptyAllowed;
  }

  /* (non-Javadoc)
   * @see de.dalrivex.erp.wb.jedp.viewer.internal.ISortable#get(int)
   */
  @Override
  public String get(int index) {
    // Index 0 and any index above 4 return null; emptyAllowed becomes "true" or "false".
    switch (index) {
      case 1: {
        return name;
      }
      case 2: {
        return description;
      }
      case 3: {
        return "" + emptyAllowed;
      }
      case 4: {
        return length;
      }
      default: {
        return null;
      }
    }
  }

}
