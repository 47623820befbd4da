/*
 * Holds one row as a list of strings, each reached by column index through get; the list starts
 * empty, with size only as its initial capacity.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.erp.wb.jedp.viewer.internal.ISortable;

import java.util.ArrayList;
import java.util.List;

public class Data implements ISortable {
  protected List<String> data = null;
  protected String headerId = null;
  protected String tableId = null;
  protected String ttabnr = null;
  protected String tzn = null;

  public Data(int size) {
    data = new ArrayList<String>(size);
  }

  @Override
  public String get(int index) {
    return data.get(index);
  }
}
