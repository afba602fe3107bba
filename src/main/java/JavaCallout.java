/**
 *  Base callout, just dumps the vm properties
 */
public class JavaCallout extends Callout {
    public int doCallout() throws Exception{
	System.out.println("JVM properties");
	// This writes straight to the log stream, where System.out also goes.
	System.getProperties().list(out);
	return CALL_NO;
    }
}
