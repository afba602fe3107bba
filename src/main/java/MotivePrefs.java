/*
 * Keeps an INI-style preferences file in memory as a table that maps each section name to its own
 * key/value table, with public keys written as "section/key". The constructor loads the file; get,
 * set and remove touch only memory until flush writes every section back and reloads it. Section
 * names are also kept in an array in first-seen order, so sections are saved in that order while
 * keys within a section come out in Hashtable order. A key with no value is held as a NullValue
 * marker and written as a bare key line.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *  Generic prefs class.
 */
public class MotivePrefs {
    static final int INITIAL_SECTIONS = 32;
    String prefFile = null;
    private String[] sectionNames;
    private Hashtable sections;

    public void remove(String fullKey)
    {
        if(fullKey == null)
            return;

	// keySplit returns "" for a missing part, and the private remove ignores an empty section or
	// key, so a key with no slash removes nothing.
	remove(keySplit(fullKey, 0), keySplit(fullKey, 1));
    }

    private String get(String section, String key)
    {
        if(section == null || section.length() == 0)
            return null;
        if(key == null || key.length() == 0)
            return null;
        Hashtable entries = getSection(section);
        if(entries == null)
            return null;
        Object value = entries.get(key);
        // The marker reads back as null, so a key stored without a value and a missing key both
        // return null.
        if(value instanceof NullValue)
            return null;
        else
            return (String)value;
    }

    private void set(String section, String key, String value)
    {
        if(section == null || section.length() == 0)
            return;
        if(key == null || key.length() == 0)
            return;
        Hashtable entries = getSection(section);
        if(entries == null)
        {
            entries = new Hashtable();
            sections.put(section, entries);
            // The name takes the first free slot. A full table doubles first.
            if(sectionNames[sectionNames.length - 1] != null)
            {
                // With all 32 initial slots used, the 33rd section grows the array to 64 and is
                // placed in slot 32.
                String[] names = new String[sectionNames.length * 2];
                System.arraycopy(sectionNames, 0, names, 0, sectionNames.length);
                sectionNames = names;
            }
            for(int i = 0; i < sectionNames.length; i++)
                if(sectionNames[i] == null)
                {
                    sectionNames[i] = section;
                    break;
                }

        }
        if(value == null)
            entries.put(key, new NullValue());
        else
            entries.put(key, value);
    }

    public String get(String fullKey)
    {
        if(fullKey == null)
            return null;
        else
            return get(keySplit(fullKey, 0), keySplit(fullKey, 1));
    }

    /**
     * Only the first two parts are used: "a/b/c" sets key b in section a.
     */
    public void set(String fullKey, String value)
    {
        if(fullKey == null)
            return;
        set(keySplit(fullKey, 0), keySplit(fullKey, 1), value);
    }

    public MotivePrefs(String file)
    {
	prefFile = file;
        // init must run before load, because load fills the tables through set.
        init();
        load();
    }

    private String keySplit(String fullKey, int part)
    {
        // StringTokenizer skips empty tokens, so "/a/b" and "a//b" both split into a and b.
        StringTokenizer st = new StringTokenizer(fullKey, "/");
        if(part >= st.countTokens())
            return "";
        String token = st.nextToken();
        if(part == 0)
            return token;
        return st.nextToken();
    }

    private void load()
    {
        if(prefFile == null)
            return;
        try
	{
            FileInputStream fi = new FileInputStream(prefFile);
            InputStreamReader ir = new InputStreamReader(fi, "UTF8");
            BufferedReader br = new BufferedReader(ir);
            String section = null;
            String line;
            while((line = br.readLine()) != null) 
	    {
	       // Comment lines and blank lines are skipped, and key lines that come before the first
	       // section header are dropped further down.
	       if(line.startsWith("#") || line.length() < 1)
		   continue;
	       if(line.startsWith("["))
	       {
		   String rest = line.substring(1);
		   int j = rest.indexOf("]");
		   // An empty "[]" header leaves the current section unchanged; any text after the closing
		   // bracket is ignored.
		   if(j > 0)
		       section = rest.substring(0, j);
		   continue;
	       }
	       String key;
	       String value;
	       int i;
	       // The line splits at the first "=", so "a=b=c" gives key a and value "b=c". A line that
	       // starts with "=" becomes a key with no value. Neither part is trimmed, and a repeated
	       // key in a section replaces the earlier value.
	       if((i = line.indexOf("=")) > 0)
	       {
		   key = line.substring(0, i);
		   value = line.substring(i + 1);
	       } else
	       {
		   key = line;
		   value = null;
	       }
	       if(section != null)
		   set(section, key, value);
	    }
            br.close();
            ir.close();
            fi.close();
        }
	catch(IOException ioexception) 
	{
            System.out.println("Error loading prefs from : " + prefFile + " : " + ioexception);
        }
    }

    private boolean save()
    {
        if(prefFile == null)
            return false;
        try
	{
            FileOutputStream fo = new FileOutputStream(prefFile);
            OutputStreamWriter ow = new OutputStreamWriter(fo, "UTF8");
            PrintWriter bw = new PrintWriter(ow);
            // Slots are walked in index order, and unused null slots are skipped.
            for(int i = 0; i < sectionNames.length; i++)
            {
                if(sectionNames[i] == null)
                    continue;
                Hashtable section = getSection(sectionNames[i]);
                bw.println("[" + sectionNames[i] + "]");
                Enumeration keys = section.keys();
                String key;
                while(keys.hasMoreElements())
                {
                    key = (String)keys.nextElement();
                    Object raw = section.get(key);
                    // Turning the marker back into null writes a bare key, which load reads back
                    // as a key with no value.
                    String value = (raw instanceof NullValue) ? null : (String)raw;
                    if(key == null)
                        continue;
                    if(value == null)
                        bw.println(key);
                    else
                        bw.println(key + "=" + value);
                }
                // The blank line separates sections; load skips it.
                bw.println();
            }

            bw.close();
            ow.close();
            fo.close();
            // PrintWriter keeps write errors, such as a full disk, to itself.
            if(bw.checkError())
                throw new IOException("write failed");
            return true;
        }
	catch(IOException ioexception)
	{
            System.out.println("Error saving prefs to : " + prefFile + " : " + ioexception);
            return false;
        }
    }

    /**
     * After saving, the tables are rebuilt from the file, so memory matches what the file now
     * holds. If the save fails, the tables are kept as they are.
     */
    public void flush()
    {
        if(!save())
            return;
        init();
        load();
    }

    private void init()
    {
        sections = new Hashtable();
        // Resetting both tables together keeps each name in the array matched to an entry in the
        // map.
        sectionNames = new String[INITIAL_SECTIONS];
    }

    private void remove(String section, String key)
    {
        if(section == null || section.length() == 0)
            return;
        if(key == null || key.length() == 0)
            return;
        Hashtable entries = getSection(section);
        if(entries == null)
            return;
        entries.remove(key);
    }

    private Hashtable getSection(String section)
    {
        if(section == null)
            return null;
        else
            return (Hashtable)sections.get(section);
    }
}
