// Stand-in for part of jxl: jxl.write.WritableCellFormat.
package b.d;

import b.d.a.aq;

import jxl.write.WritableCellFormat;
import jxl.write.WriteException;

public class i {

    final WritableCellFormat jxl;

    public i(j font) {
        this.jxl = new WritableCellFormat(font.jxl);
    }

    /** setBackground */
    public void a(b.b.e colour) throws aq {
        try {
            jxl.setBackground(colour.jxl);
        } catch (WriteException ex) {
            throw new aq(ex);
        }
    }

    /** setAlignment */
    public void b(b.b.a_2 alignment) throws aq {
        try {
            jxl.setAlignment(alignment.jxl);
        } catch (WriteException ex) {
            throw new aq(ex);
        }
    }

    /** setBorder */
    public void a(b.b.b_2 border, b.b.c_2 lineStyle) throws aq {
        try {
            jxl.setBorder(border.jxl, lineStyle.jxl);
        } catch (WriteException ex) {
            throw new aq(ex);
        }
    }

    /** setWrap */
    public void c(boolean wrap) throws aq {
        try {
            jxl.setWrap(wrap);
        } catch (WriteException ex) {
            throw new aq(ex);
        }
    }
}
