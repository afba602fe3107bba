/*
 * Tests RKey against a directory tree where each key is a folder and each value is a file holding
 * its text. The tree is filled once before all tests. The checks cover listing subkeys, reading
 * string and numeric values, and falling back to defaults for absent keys or values.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs on the stand-in registry under REGISTRY_ROOT, which the build points into target/. */
class RKeyTest {
    @BeforeAll
    static void fillRegistry() throws Exception {
	// Both hive spellings used below, hkey_local_machine and HKLM, and both path separators must
	// resolve to this same folder.
	Path acme = Paths.get(System.getenv("REGISTRY_ROOT"), "HKLM", "Software", "Acme");
	Files.createDirectories(acme.resolve("Tools"));
	Files.createDirectories(acme.resolve("Data"));
	// The trailing newline is not part of the value: getValue returns "widget".
	Files.writeString(acme.resolve("name"), "widget\n");
	Files.writeString(acme.resolve("count"), "42\n");
	// "4x" is not a valid long, so the numeric getter must throw NumberFormatException instead of
	// returning the default.
	Files.writeString(acme.resolve("bad"), "4x");
	Files.writeString(acme.resolve("Tools").resolve("version"), "7");
    }

    @Test
    void readsAnExistingKey() {
	RKey key = new RKey("hkey_local_machine", "Software/Acme");
	assertTrue(key.exists());
	String[] subkeys = key.list();
	Arrays.sort(subkeys);
	assertArrayEquals(new String[] {"Data", "Tools"}, subkeys);
	assertEquals("widget", key.getValue("name", "none"));
	assertEquals(42, key.getValue("count", 0L));
	RKey tools = key.getSubkey("Tools");
	assertTrue(tools.exists());
	assertEquals("7", tools.getValue("version", "none"));
	// Tools holds only a value file and no subfolder, so it lists no subkeys.
	assertEquals(0, tools.list().length);
    }

    @Test
    void missingValuesAndKeys() {
	RKey key = new RKey("HKLM", "Software\\Acme");
	assertEquals("none", key.getValue("missing", "none"));
	assertEquals(5, key.getValue("missing", 5L));
	assertThrows(NumberFormatException.class, () -> key.getValue("bad", 0L));
	// A key that does not exist lists nothing and answers every getValue with the caller's
	// default.
	RKey gone = key.getSubkey("Gone");
	assertFalse(gone.exists());
	assertEquals(0, gone.list().length);
	assertEquals("none", gone.getValue("name", "none"));
	assertEquals(9, gone.getValue("count", 9L));
    }

    @Test
    void dirnameAndBasename() {
	// dirname keeps everything before the last separator, and basename keeps everything after it;
	// with no separator, both return the whole string.
	assertEquals("a\\b", RKey.dirname("a\\b\\c", '\\'));
	assertEquals("c", RKey.basename("a\\b\\c", '\\'));
	assertEquals("abc", RKey.dirname("abc", '\\'));
	assertEquals("abc", RKey.basename("abc", '\\'));
    }
}
