/*
 * Wraps a registry key as a root abbreviation plus a backslash-separated path, and reads it
 * through native functions in the library "rkey", loaded when the class initializes. Full root
 * names such as HKEY_LOCAL_MACHINE are mapped case-insensitively to short forms such as HKLM; any
 * other root is only upper-cased. The native calls return pointers that DllLib.ptrToStringAnsi
 * turns into Java strings.
 */
import com.ms.dll.DllLib;

import java.util.Hashtable;
import java.util.StringTokenizer;

class RKey {
    String root;
    String key;

    private static Hashtable  rootKeys = new Hashtable();    	

    static {

	rootKeys.put("HKEY_CLASSES_ROOT",	"HKCR");
	rootKeys.put("HKEY_CURRENT_USER",	"HKCU");
	rootKeys.put("HKEY_LOCAL_MACHINE",	"HKLM");
	rootKeys.put("HKEY_USERS",		"HKU");
	rootKeys.put("HKEY_CURRENT_CONFIG",	"HKCC");
	rootKeys.put("HKEY_DYNAMIC_DATA", 	"HKDD");
	rootKeys.put("HKEY_PERFORMANCE_DATA", 	"HKPD");
	System.loadLibrary("rkey");

    }

    native static int RegKeyGetValue(String root, String key, String value);
    native static boolean RegKeyExists(String root, String key);
    native static int RegKeyList(String root, String key);

    RKey(String r, String k) {
	root = mapRoot(r);
	// Slashes become backslashes, so "Software/X" becomes "Software\X".
	key = mapKey(k);
    }

    static String dirname(String pathName, char fileSeparator) {

		int lastSep = pathName.lastIndexOf(fileSeparator);
		// With no separator the whole path is returned. With a separator, dirname("a/b/c", '/')
		// gives "a/b" and basename gives "c".
		if (lastSep<0) return pathName;
		return pathName.substring(0, lastSep);
	}

    static String basename(String pathName, char fileSeparator) {

		int lastSep = pathName.lastIndexOf(fileSeparator);
		if (lastSep<0) return pathName;
		return pathName.substring(lastSep+1);
	}

    private String getKey() {
	return root + "\\" + key;
    }

    public boolean exists() {
	return RegKeyExists(root, key);
    }
	
    private static String mapRoot(String root) {
		
		String uRoot = root.toUpperCase();
		String aRoot = (String) rootKeys.get(uRoot);
		return (aRoot != null) ? aRoot : uRoot;
	}

    private static String mapKey(String key) {

		return key.replace('/','\\');
	}

    public RKey getSubkey(String key) {	
	// The constructor maps the path again, so the joining "/" becomes a backslash. The root is
	// already short and passes through mapRoot unchanged.
	return new RKey(root, this.key + "/" + key);
    }
	
    public String[] list() {

		if (!exists())
			return(new String[0]);

		int list = RegKeyList(root, key);
		String slist = DllLib.ptrToStringAnsi(list);
	
		// The native result is a semicolon-separated list of names. Empty tokens are skipped, and
		// a key that does not exist yields an empty array.
		StringTokenizer st = new StringTokenizer(slist, ";");
		String[] result = new String[st.countTokens()];
	
		int ndx;
		for(ndx=0;st.hasMoreElements();ndx++)
			result[ndx] = st.nextToken();

		return result;
	}

    public String getValue(String value, String def) {	
	if (!exists())
		return def;

	String result = DllLib.ptrToStringAnsi(RegKeyGetValue(root, key, value));
	return (result != null) ? result : def;
    }

    public long getValue(String value, long def) {	

	    if (!exists())
                return def;

	    String result = DllLib.ptrToStringAnsi(RegKeyGetValue(root, key, value));
    	    // A stored value that is not numeric throws NumberFormatException instead of returning
    	    // def.
    	    return (result != null) ? Long.parseLong(result) : def;
    }
}
