// Stand-in for part of jxl: jxl.format.UnderlineStyle.
package b.b;

import jxl.format.UnderlineStyle;

public class n {

    public static final n a = new n(UnderlineStyle.NO_UNDERLINE);

    public final UnderlineStyle jxl;

    private n(UnderlineStyle style) {
        this.jxl = style;
    }
}
