/*
 * Plain serializable record of an id, name, sort order and layout number; copy() returns a new
 * instance with the same four values.
 */
package app.calc;

import java.io.Serializable;

public class HistoryEntry implements Serializable {
  public long id = -1;
  public String name = "";
  public int sortOrder = 0;
  public int layout = 0;

  public HistoryEntry copy() {
    final HistoryEntry he = new HistoryEntry();
    he.id = this.id;
    he.name = this.name;
    he.sortOrder = this.sortOrder;
    he.layout = this.layout;
    return he;
  }
}
