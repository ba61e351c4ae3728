// Stand-in for part of jxl: jxl.write.WriteException thrown on close.
package b.d.a;

/** Checked exception carrying the jxl failure as its cause. */
public class o extends Exception {

    public o(Throwable cause) {
        super(cause);
    }
}
