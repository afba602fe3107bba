/*
 * Overwrites log/jvm.props under the install path with a listing of the JVM system properties,
 * then returns CALL_NO.
 */
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;

/**
 *  Grab the jvm properties
 */
public class JvmInfo extends Callout{
    public int doCallout() throws Exception{
	Properties p = System.getProperties ();
	FileWriter fw = new FileWriter (motRoot + "/log/jvm.props", false);
	p.list (new PrintWriter (fw));
	fw.close();
	return CALL_NO;
    }
}
