// Stand-in for part of jxl: jxl.write.WritableFont.
package b.d;

import jxl.write.WritableFont;

public class j {

    // jxl's BoldStyle class is package-private, so the weight is passed as a flag
    // and mapped to WritableFont.NO_BOLD / WritableFont.BOLD in the constructor.

    /** Not bold (WritableFont.NO_BOLD). */
    public static final boolean h = false;
    /** Bold (WritableFont.BOLD). */
    public static final boolean i = true;

    final WritableFont jxl;

    public j(WritableFont.FontName name, int size, boolean bold, boolean italic,
            b.b.n underline, b.b.e colour) {
        if (bold) {
            this.jxl = new WritableFont(name, size, WritableFont.BOLD, italic,
                    underline.jxl, colour.jxl);
        } else {
            this.jxl = new WritableFont(name, size, WritableFont.NO_BOLD, italic,
                    underline.jxl, colour.jxl);
        }
    }

    /** createFont */
    public static WritableFont.FontName b(String name) {
        return WritableFont.createFont(name);
    }
}
