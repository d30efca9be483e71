package app.calc;

import java.io.Serializable;

public class HistoryEntry implements Serializable {
  public long timestamp = -1;
  public String text = "";
  public int type = 0;
  public int count = 0;

  /**
   * Every field is a primitive or an immutable String, so this copy shares nothing mutable.
   */
  public HistoryEntry copy() {
    final HistoryEntry he = new HistoryEntry();
    he.timestamp = this.timestamp;
    he.text = this.text;
    he.type = this.type;
    he.count = this.count;
    return he;
  }
}
