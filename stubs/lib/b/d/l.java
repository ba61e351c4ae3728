// Stand-in for part of jxl: jxl.write.WritableSheet.
package b.d;

import b.d.a.aq;

import jxl.write.WritableSheet;
import jxl.write.WriteException;

public class l {

    final WritableSheet jxl;

    l(WritableSheet sheet) {
        this.jxl = sheet;
    }

    /** setColumnView */
    public void b(int col, int width) {
        jxl.setColumnView(col, width);
    }

    /** mergeCells */
    public void a(int c1, int r1, int c2, int r2) throws aq {
        try {
            jxl.mergeCells(c1, r1, c2, r2);
        } catch (WriteException ex) {  // includes RowsExceededException
            throw new aq(ex);
        }
    }

    /** addCell for a label */
    public void a(d cell) throws aq {
        try {
            jxl.addCell(cell.jxl);
        } catch (WriteException ex) {
            throw new aq(ex);
        }
    }

    /** addCell for a number */
    public void a(e cell) throws aq {
        try {
            jxl.addCell(cell.jxl);
        } catch (WriteException ex) {
            throw new aq(ex);
        }
    }
}
