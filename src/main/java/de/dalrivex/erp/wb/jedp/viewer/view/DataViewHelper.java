package de.dalrivex.erp.wb.jedp.viewer.view;

import java.util.ArrayList;
import java.util.List;

public class DataViewHelper {


  /**
   * Creates a list of source-fields (raw or sql) for this query.
   * 
   * @param querySettings
   * @param tableFlag
   * @return list of selected data source fields
   */
  public static List<String> collectFields(QuerySettings querySettings, boolean tableFlag) {
    List<String> fieldArray = new ArrayList<String>();

    for (int j = 0; j < querySettings.getFields().size(); j++) {
      // With tableFlag the ids of the fields are collected, otherwise their names.
      if (tableFlag) {
        fieldArray.add(querySettings.getFields().get(j).id);
      } else {
        fieldArray.add(querySettings.getFields().get(j).name);
      }
    }

    // Additional fields may be null; when present they always add their ids, after the regular
    // fields.
    if (querySettings.getAdditionalFields() != null) {
      for (int j = 0; j < querySettings.getAdditionalFields().size(); j++) {
        fieldArray.add(querySettings.getAdditionalFields().get(j).id);
      }

    }
    return fieldArray;
  }


}
