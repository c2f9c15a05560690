package unnamed;

import java.util.Vector;

// Lightweight holder that handles loading database records and parsing pipe-delimited data.
public final class DataTables {
  /**
   * Must be set before any lookup; every reader below goes through it.
   */
  public static DatabaseLoader database;

  // A stage's area and first map: the first and second column of its line in table 12.
  public static int getStageArea(int stageMode) {
    TextBox record = database.loadRecord(12);
    String[] parts = TextBox.split(record.getLine(stageMode), "|");
    return Integer.parseInt(parts[0]);
  }

  public static int getStageFirstMap(int stageMode) {
    TextBox record = database.loadRecord(12);
    String[] parts = TextBox.split(record.getLine(stageMode), "|");
    return Integer.parseInt(parts[1]);
  }

  /**
   * Reads the first four lines of table 13, the view's x, y, width and height. The words
   * DeviceWidth and DeviceHeight become 240 and 320; any other line must parse as an int.
   */
  public static int[] getViewBounds() {
    TextBox record = database.loadRecord(13);
    int[] result = new int[4];
    for (int i = 0; i < result.length; i++) {
      String line = record.getLine(i);
      if ("DeviceWidth".equals(line)) {
        result[i] = 240;
      } else if ("DeviceHeight".equals(line)) {
        result[i] = 320;
      } else {
        result[i] = Integer.parseInt(line);
      }
    }
    return result;
  }

  // Text resources are created once and cached; packId is 1-based.
  private static BinFile[] textPacks = null;

  public static BinFile getTextPack(int packId) {
    try {
      // Built only on the first call, and each stream is closed right after construction. packId
      // 1..3 maps to index 0..2; an index out of range or a load failure is caught and gives null.
      if (textPacks == null) {
        textPacks = new BinFile[3];
        textPacks[0] = new BinFile("txt_story", 1, 0);
        textPacks[0].closeStream();
        textPacks[1] = new BinFile("txt_tip", 1, 0);
        textPacks[1].closeStream();
        textPacks[2] = new BinFile("txt_context", 1, 0);
        textPacks[2].closeStream();
      }
      return textPacks[packId - 1];
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public static TextBox getTable(int recordId) {
    return database.loadRecord(recordId);
  }

  // Returns the lines whose selected columns equal the expected values.
  public static String[] filterRows(TextBox table, int[] columnSelections, String[] expectedValues) {
    // Null table or null criteria give null, not an empty array.
    if (table != null && (!"".equals(table))) {
      if (columnSelections != null && expectedValues != null) {
        Vector rows = new Vector();
        for (int row = 0; row < table.count; row++) {
          String line = table.getLine(row);
          String[] columns = TextBox.split(line, "|");
          boolean matches = true;
          // Only as many pairs as the shorter array holds are compared, so with zero pairs every
          // line matches. A selected column past the end of a line throws.
          for (int i = 0; i < Math.min(columnSelections.length, expectedValues.length); i++) {
            if (!expectedValues[i].equals(columns[columnSelections[i]])) {
              matches = false;
              break;
            }
          }
          if (matches) {
            rows.addElement(table.getLine(row));
          }
        }
        // Matches are copied out in table order.
        String[] array = new String[rows.size()];
        for (int i = 0; i < array.length; i++) {
          array[i] = (String) rows.elementAt(i);
        }
        return array;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  public static int parseIntField(String row, int columnIndex) {
    String[] parts = TextBox.split(row, "|");
    return Integer.parseInt(parts[columnIndex]);
  }

  public static short parseShortField(String row, int columnIndex) {
    String[] parts = TextBox.split(row, "|");
    return Short.parseShort(parts[columnIndex]);
  }

  public static String getStringField(String row, int columnIndex) {
    String[] parts = TextBox.split(row, "|");
    return parts[columnIndex];
  }

  /**
   * Dash-separated, e.g. "3-10-7" gives {3, 10, 7}.
   */
  public static int[] parseIntArray(String row) {
    String[] parts = TextBox.split(row, "-");
    int[] result = new int[parts.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = Integer.parseInt(parts[i]);
    }
    return result;
  }
}
