/*
 * Runs the callout subclass named on the command line and exits with the int its doCallout
 * returns. When the class loads, standard output and error are redirected to log/callout.log under
 * the motive.installpath property, in append mode, and a dated separator line is written there
 * first.
 */
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public abstract class Callout {
    protected static String motRoot = System.getProperty("motive.installpath");
    protected static String vendorId = System.getProperty("motive.vendorId");

    protected static PrintStream out = null;
    protected static PrintStream err = null;

    static {
	try {
	    // Both streams append to the same file, so normal output and error output are interleaved
	    // in one log.
	    out = new PrintStream(new FileOutputStream(motRoot + "/log/callout.log", true));
	    err = new PrintStream(new FileOutputStream(motRoot + "/log/callout.log", true));
	    System.setOut(out);
	    System.setErr(err);

	    Date date = new Date();
	    out.println ("------------------------" + date + "------------------------");
	}catch(Exception e) {
	    // Both files are opened before System.setOut runs, so a failed open prints this to the
	    // original console.
	    System.out.println("Error in initializer : " + e);
	}
    }

    // Java Callout Constants
    public static final int CALL_NO = 0;
    public static final int CALL_YES = 1;
    public static final int CALL_RELOAD = 2;
    public static final int CALL_CLEAR = 4;
    public static final int CALL_ACTION = 64;

    public abstract int doCallout() throws Exception;

    public static void main(String args[]) throws Exception {
	Callout callout = null;
	try {
	    // args[0] must be a fully qualified class name with a public no-argument constructor; a
	    // missing argument is caught below and exits with 0.
	    callout = (Callout)Class.forName(args[0]).newInstance();
	    // The exit status is the callout's result, for example 2 for CALL_RELOAD.
	    System.exit(callout.doCallout());
	}catch(Exception e) {
	    System.out.println(e);
	    System.exit(0);
	}
	System.exit(0);
    }
}
