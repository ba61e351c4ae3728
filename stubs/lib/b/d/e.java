// Stand-in for part of jxl: jxl.write.Number.
package b.d;

import jxl.write.Number;

public class e {

    final Number jxl;

    public e(int col, int row, double value) {
        this.jxl = new Number(col, row, value);
    }
}
