/*
 * A row whose column values are read as strings by index for sorting.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

public interface ISortable {

    public String get(int index);

}
