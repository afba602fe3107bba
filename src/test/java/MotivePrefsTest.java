/*
 * Loads MotivePrefs from an ini-style file in a temporary directory and checks how lines are
 * parsed, how "section/key" lookups resolve, how set and remove survive a flush and reload, and
 * what happens when the file is missing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MotivePrefsTest {
    @TempDir
    Path dir;

    /**
     * Every call overwrites prefs.ini with the given text, then builds a new MotivePrefs from it.
     */
    private MotivePrefs write(String text) throws Exception {
	Path file = dir.resolve("prefs.ini");
	Files.writeString(file, text);
	return new MotivePrefs(file.toString());
    }

    @Test
    void loadFollowsTheFileRules() throws Exception {
	// The trace is: orphan=1 comes before any section and is dropped on flush; #c=1 is a comment;
	// a=b=c splits at the first '='; bare has no value, so get gives null; [broken has no closing
	// bracket, so x=1 stays in section one.
	MotivePrefs prefs = write("orphan=1\n[one]\n#c=1\n\na=b=c\nbare\n[broken\nx=1\n[two]\ny=2\n");
	assertNull(prefs.get("one/#c"));
	assertEquals("b=c", prefs.get("one/a"));
	assertNull(prefs.get("one/bare"));
	assertEquals("1", prefs.get("one/x"));
	assertNull(prefs.get("broken/x"));
	assertEquals("2", prefs.get("two/y"));
	assertNull(prefs.get("three/y"));
	assertNull(prefs.get("two/z"));
	assertNull(prefs.get("two"));
	prefs.flush();
	assertFalse(Files.readString(dir.resolve("prefs.ini")).contains("orphan"));
    }

    @Test
    void setRemoveAndFlushRoundTrip() throws Exception {
	MotivePrefs prefs = write("[one]\na=1\nbare\ngone=x\n");
	prefs.set("one/a", "2");
	prefs.set("new/k", "v");
	prefs.remove("one/gone");
	assertEquals("2", prefs.get("one/a"));
	assertNull(prefs.get("one/gone"));
	prefs.flush();
	MotivePrefs again = new MotivePrefs(dir.resolve("prefs.ini").toString());
	assertEquals("2", again.get("one/a"));
	assertEquals("v", again.get("new/k"));
	assertNull(again.get("one/gone"));
	String text = Files.readString(dir.resolve("prefs.ini"));
	// A line with no '=' gives null from get but is still written back unchanged by flush.
	assertTrue(text.contains("\nbare\n"));
	assertFalse(text.contains("gone"));
    }

    @Test
    void missingFileLoadsEmptyAndFailedFlushKeepsChanges() {
	// The parent folder "none" does not exist, so loading gives an empty set, and flush cannot
	// write; the value set in memory is still kept.
	MotivePrefs prefs = new MotivePrefs(dir.resolve("none/prefs.ini").toString());
	assertNull(prefs.get("one/a"));
	prefs.set("one/a", "1");
	prefs.flush();
	assertEquals("1", prefs.get("one/a"));
    }
}
