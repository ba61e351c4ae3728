// Stand-in for part of jxl: jxl.format.Colour.
package b.b;

import jxl.format.Colour;

public class e {

    /** Font colour. */
    public static final e b = new e(Colour.BLACK);
    /** Title background. */
    public static final e c = new e(Colour.LIGHT_GREEN);
    /** Voltage font colour. */
    public static final e n = new e(Colour.DARK_RED);
    /** Current font colour. */
    public static final e i = new e(Colour.DARK_BLUE);
    /** Header background. */
    public static final e al = new e(Colour.GREY_25_PERCENT);

    public final Colour jxl;

    private e(Colour colour) {
        this.jxl = colour;
    }
}
