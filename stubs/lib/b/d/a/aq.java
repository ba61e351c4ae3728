// Stand-in for part of jxl: jxl.write.WriteException (and IOException on create).
package b.d.a;

/** Checked exception carrying the jxl failure as its cause. */
public class aq extends Exception {

    public aq(Throwable cause) {
        super(cause);
    }
}
