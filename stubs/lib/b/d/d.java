// Stand-in for part of jxl: jxl.write.Label.
package b.d;

import jxl.write.Label;

public class d {

    final Label jxl;

    public d(int col, int row, String text) {
        this.jxl = new Label(col, row, text);
    }

    public d(int col, int row, String text, i format) {
        this.jxl = new Label(col, row, text, format.jxl);
    }
}
