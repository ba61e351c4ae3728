// Stand-in for part of jxl: jxl.format.Border.
package b.b;

import jxl.format.Border;

public class b_2 {

    public static final b_2 b = new b_2(Border.ALL);

    public final Border jxl;

    private b_2(Border border) {
        this.jxl = border;
    }
}
