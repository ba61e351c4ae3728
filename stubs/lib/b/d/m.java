// Stand-in for part of jxl: jxl.write.WritableWorkbook.
package b.d;

import b.d.a.o;

import java.io.IOException;

import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class m {

    final WritableWorkbook jxl;

    public m(WritableWorkbook workbook) {
        this.jxl = workbook;
    }

    /** createSheet */
    public l a(String name, int index) {
        return new l(jxl.createSheet(name, index));
    }

    /** write */
    public void b() throws IOException {
        jxl.write();
    }

    /** close */
    public void a() throws o, IOException {
        try {
            jxl.close();
        } catch (WriteException ex) {
            throw new o(ex);
        }
    }
}
