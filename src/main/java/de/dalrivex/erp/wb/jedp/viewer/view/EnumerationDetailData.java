/*
 * Holds one position of an enumeration: its code, printable character, text and
 * language-independent code. The view fills each table row from the getters, while get exposes the
 * same four values by zero-based column index.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.erp.wb.jedp.viewer.internal.ISortable;

public class EnumerationDetailData implements ISortable {
  private final static int CODE = 0;
  private final static int ASCII = 1;
  private final static int TEXT = 2;
  private final static int LANGUAGE_INDEPENDENT = 3;

  private String code;
  private String ascii;
  private String text;
  private String languageIndependentCode;

  public EnumerationDetailData(String code, String ascii, String text,
      String languageIndependentCode) {
    this.code = code;
    this.ascii = ascii;
    this.text = text;
    this.languageIndependentCode = languageIndependentCode;
  }

  /* (non-Javadoc)
   * @see de.dalrivex.erp.wb.jedp.viewer.internal.ISortable#get(int)
   */
  @Override
  public String get(int index) {
    // The index order 0 to 3 matches the column order in EnumerationDetailView; any other index
    // returns null.
    switch (index) {
      case CODE:
        return code;
      case ASCII:
        return ascii;
      case TEXT:
        return text;
      case LANGUAGE_INDEPENDENT:
        return languageIndependentCode;
      default:
        return null;
    }
  }


  public String getCode() {
    return code;
  }



  public String getAscii() {
    return ascii;
  }



  public String getText() {
    return text;
  }



  public String getLanguageIndependentCode() {
    return languageIndependentCode;
  }



}
