// Stand-in for part of jxl: jxl.format.Alignment.
package b.b;

import jxl.format.Alignment;

public class a_2 {

    public static final a_2 c = new a_2(Alignment.CENTRE);

    public final Alignment jxl;

    private a_2(Alignment alignment) {
        this.jxl = alignment;
    }
}
