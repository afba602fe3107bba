/*
 * Checks Callout.main end to end by starting a fresh java process for each run, with
 * motive.installpath pointing at a temporary install directory. The run helper builds the command
 * line and returns the child's exit status. The log helper reads back the files that process wrote
 * under log/. Each test runs one or more callouts, then checks the exit status and the log text.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Callout.main ends its JVM and redirects System.out/err, so each run is a separate java process.
 */
class CalloutTest {
    /** A user's callout: prints a line and asks for a reload. */
    public static class Reload extends Callout {
	/**
	 * Returning CALL_RELOAD makes this class's process exit with that value, which the
	 * user-callout test compares against the exit status.
	 */
	public int doCallout() throws Exception {
	    System.out.println("user callout ran");
	    return CALL_RELOAD;
	}
    }

    @TempDir
    Path install;

    /**
     * The command uses the running JDK's java binary and the same class path, so the child can
     * load Callout and test classes such as CalloutTest$Reload; waitFor returns the child's exit
     * code.
     */
    private int run(String... args) throws Exception {
	// log/ is created before every run so the child always finds its log directory in place.
	Files.createDirectories(install.resolve("log"));
	// Four fixed slots come before the caller's arguments, so run("Callout", "JavaCallout") builds
	// a six-element command.
	String[] command = new String[4 + args.length];
	command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	command[1] = "-Dmotive.installpath=" + install;
	command[2] = "-cp";
	command[3] = System.getProperty("java.class.path");
	System.arraycopy(args, 0, command, 4, args.length);
	return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    private String log(String name) throws Exception {
	return Files.readString(install.resolve("log").resolve(name));
    }

    @Test
    void javaCalloutAppendsBannerAndProperties() throws Exception {
	assertEquals(Callout.CALL_NO, run("Callout", "JavaCallout"));
	assertEquals(Callout.CALL_NO, run("Callout", "JavaCallout"));
	String log = log("callout.log");
	// Splitting on the marker and subtracting one counts its occurrences; two runs must give two,
	// so the second run appends to callout.log rather than replacing it.
	assertEquals(2, log.split("JVM properties").length - 1);
	assertTrue(log.startsWith("------------------------"));
	assertTrue(log.contains("-- listing properties --"));
	assertTrue(log.contains("motive.installpath=" + install));
    }

    @Test
    void jvmInfoOverwritesJvmProps() throws Exception {
	Files.createDirectories(install.resolve("log"));
	Files.writeString(install.resolve("log/jvm.props"), "stale\n");
	assertEquals(Callout.CALL_NO, run("Callout", "JvmInfo"));
	String props = log("jvm.props");
	assertFalse(props.contains("stale"));
	assertTrue(props.contains("-- listing properties --"));
    }

    @Test
    void userCalloutSetsExitStatusAndLogs() throws Exception {
	assertEquals(Callout.CALL_RELOAD, run("Callout", "CalloutTest$Reload"));
	assertTrue(log("callout.log").contains("user callout ran"));
    }

    @Test
    void missingOrUnknownClassLogsTheErrorAndExitsZero() throws Exception {
	// A missing class argument and an unknown class name both exit with 0 and only write the
	// exception to callout.log.
	assertEquals(0, run("Callout"));
	assertEquals(0, run("Callout", "NoSuchCallout"));
	String log = log("callout.log");
	assertTrue(log.contains("ArrayIndexOutOfBoundsException"));
	assertTrue(log.contains("ClassNotFoundException: NoSuchCallout"));
    }
}
