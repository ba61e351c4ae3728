// Stand-in for part of jxl: jxl.format.BorderLineStyle.
package b.b;

import jxl.format.BorderLineStyle;

public class c_2 {

    public static final c_2 c = new c_2(BorderLineStyle.THIN);

    public final BorderLineStyle jxl;

    private c_2(BorderLineStyle style) {
        this.jxl = style;
    }
}
