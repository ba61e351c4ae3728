// Stand-in for part of jxl: jxl.Workbook (workbook creation).
package b;

import b.d.a.aq;
import b.d.m;

import java.io.File;
import java.io.IOException;

public class l {

    /** Creates a writable workbook for the given file. */
    public static m a(File file) throws aq {
        try {
            return new m(jxl.Workbook.createWorkbook(file));
        } catch (IOException ex) {
            throw new aq(ex);
        }
    }
}
