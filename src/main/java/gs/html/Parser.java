/*
 * Renders an HTML template file to a servlet output stream, replacing $name markers with values
 * from a Hashtable and repeating any <record>…</record> block once per row. parseHtml streams the
 * file line by line through parseLine, which copies literal text and hands each marker to
 * parseVar. The text of a record block is buffered, and after its closing tag it is printed again
 * each time a RecordParsable refills the shared table. parseHtmlOpen, parseHtmlUntilRecord and
 * parseHtmlAfterRecord split the same work into steps so a caller can drive the record loop
 * itself; of the three, only parseHtmlAfterRecord closes the reader.
 */
package gs.html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

public class Parser {
    public static void parseHtml(String fileName, Hashtable hashtable, ServletOutputStream ostream)
                throws IOException, ServletException, SQLException
    {
	parseHtml(fileName, hashtable, ostream, null);
    }
    /**
     * The file must exist as a regular file, or an IOException is raised before anything is
     * written. With a null recordParsable, a record block's body is dropped and only the text
     * around its tags is output.
     */
    public static void parseHtml(String fileName, Hashtable hashtable, ServletOutputStream ostream, RecordParsable recordParsable)
                throws IOException, ServletException, SQLException
    {

	// Open the file
	    File 					htmlFile = new File(fileName);
	    if (!htmlFile.isFile()) 
	    {
		throw new IOException("Could not open the file "+fileName+",");
	    }


	    BufferedReader		in = new BufferedReader(new InputStreamReader(new FileInputStream( htmlFile )));

	    // Read the file line by line, repeating each record for every row
	    String			line;
	    String          record="";
            boolean     inRecord = false;
            int         index = -1;
            boolean     nextLine = false;
	    try {
	    while ((line = in.readLine()) != null)
	    {
		// The match is case-sensitive, so only a lowercase <body tag sets the flag that prints the
		// magenta rule after this line is handled.
		if (line.indexOf("<body")>=0)
		{
		    nextLine = true;
		}
                if (!inRecord) 
                {
                    index = line.indexOf("<record>");
                    if (index >= 0) 
                    {
                        if (index > 0) 
                        {
                            parseLine(hashtable, line.substring(0,index), ostream);
                        }
                        // 8 is the length of "<record>". The remainder falls through to the
                        // inRecord check below, so a record opened and closed on one line is
                        // finished in this same pass.
                        line = line.substring(index+8);
                        inRecord = true;
                    } 
                    else 
		    {
			parseLine(hashtable, line, ostream);
		    }
                }
                if (inRecord) 
                {
                    index = line.indexOf("</record>");
                    if (index>=0) 
		    {
                        record += line.substring(0,index);
                        if (recordParsable != null) 
                        {
                            // Each true return has refilled the table with one row, so the
                            // buffered body is printed once per row. After the loop, the table
                            // still holds the last row's values.
                            while (recordParsable.handleRecord(hashtable)) 
                            {
                                parseLine(hashtable, record, ostream);
                            }
                        }
                        // 9 is the length of "</record>". Any text after it on this line is
                        // printed as plain template text, without looking for another <record>.
                        parseLine(hashtable, line.substring(index+9), ostream);
                        inRecord = false;
                        record = "";
                    } 
		    else 
		    {
                        // The line that opened the record also passes through here, so a
                        // multi-line body starts with a newline.
                        record +="\n"+line;
                    }
                }
		if (nextLine)
		{
		    ostream.println("<font color=magenta>______________________________________________________________________________________________________________</font>");
		    nextLine = false;
		    System.out.print("x");
		}
	    }
	    } finally {
		in.close();
	    }
    }

    /**
     * A "\$" prints a literal dollar sign, and a "$" not followed by an identifier-start character
     * is printed unchanged. For example, "a\$b" becomes "a$b": the backslash is cut, which leaves
     * index just past the dollar, so "a$" is printed and "b" is kept.
     */
    public static void parseLine(Hashtable hashtable, String line, ServletOutputStream ostream)
            throws IOException, ServletException
    {
        int 	index = line.indexOf("$");
        // A line reduced to a single "$" leaves the loop and is printed by println below, which
        // also ends every parsed line with a line break.
        while (index >= 0 && line.length() > 1) 
	{
            if (index != 0)
	    {
	        if (line.charAt(index-1) == '\\') 
                {
		    line = line.substring(0,index-1)+line.substring(index);
	        }
                    ostream.print(line.substring(0,index));
		    line = line.substring(index);
            } 
            else 
            {
                if (Character.isUnicodeIdentifierStart(line.charAt(1))) 
                {
	            // parseVar prints the value and returns the line with the marker removed, so the
	            // loop continues from the text after it.
	            line = parseVar(hashtable, line, ostream);
                } 
                else
		{
                    ostream.print(line.substring(0,1));
		    line = line.substring(1);
	        }
	    }
            index = line.indexOf("$");
	}

        ostream.println(line);
    }

    /**
     * Reads the identifier after "$" and an optional suffix, prints the result and returns the
     * rest of the line. Plain $name prints the value, or "null" when the key is absent. With a
     * suffix, the value counts as empty when it is absent or "": "#" prints "full" or "empty"
     * ("#0" also treats "0" as empty), "*" prints "*" or nothing, and "!text!" prints text or
     * nothing.
     */
    public static String parseVar(Hashtable hashtable, String line, ServletOutputStream ostream) 
            throws IOException, ServletException
    {
	String 	endString = "empty";
	String 	beginString = "full";
	boolean	zeroString = false;


	String varName = "";
	if (line.length() > 1) 
	{
            int index = 1;
            boolean 	empty = false;
	    while (index < line.length() && Character.isUnicodeIdentifierPart(line.charAt(index)))
	    {
		varName += line.charAt(index);
		index++;
	    }

            if (line.startsWith("#", index)) 
            {
		empty = true;
		index++;
		if (line.startsWith("0", index))
		{
		    index++;
		    zeroString = true;
		}
            } 
	    else if (line.startsWith("*", index)) 
            {
		empty = true;
		endString = "";
		beginString = "*";
		index++;
            } 
	    else if (line.startsWith("!", index)) 
            {
		empty = true;
		endString = "";
		String theString = "";
            	index++;
		while (line.charAt(index) != '!')
		{
		    theString += line.charAt(index++);
		}
		beginString = theString;
            	index++;
            } 
	    else if (line.startsWith("%", index)) 
            {
		// The value stored under "start" is prepended to the name, so with start "q" the marker
		// "$a%" looks up "qa". A following "#" gives full or empty; otherwise the prefixed value
		// is printed, or nothing.
		varName = (String)hashtable.get("start")+varName;
                empty = true;
		index++;
                if (line.startsWith("#", index))
		{
		    index++;
                } 
		else 
		{
		    beginString = (String)hashtable.get(varName);
        	    endString = "";
                }
            }
	    // A backquote suffix can follow any of the forms above. "`x<n>`" prints n times the
	    // numeric value, so "$qty`x3`" with qty "4" prints "12", and prints "0" when qty is
	    // absent.
	    if (line.startsWith("`", index)) 
            {
                empty = true;
		index++;
		if (line.startsWith("x", index)) {
		    index++;
		    String theString = "";
		    while (line.charAt(index) != '`')
		    {
		    	theString += line.charAt(index++);
		    }
		    index++;

		    String found = (String)hashtable.get(varName);
		    if (found != null) {
	        	beginString = Integer.toString(Integer.parseInt(theString)*Integer.parseInt(found));
		    } else {
        	    	endString = "0";
    	    	    }
		}
            }
	    if (!varName.equals("")) 
	    {
		String	ps = (String)hashtable.get(varName);
	    	if (empty) 
	    	{
                    if (ps == null || ps.equals("")) 
		    {
                    	ostream.print(endString);
		    } 
                    else
		    {
			if (zeroString && ps.equals("0"))	{
                    	    ostream.print(endString);
			} else {
                    	    ostream.print(beginString);
			}
		    }
                } 
		else 
		{
		    if (ps == null)
		    {
			ps = "null";
		    }
	    	    ostream.print(ps);
		}
		// index now sits after the marker and any suffix, so only the unread text is handed back.
		line = line.substring(index);
	    }
	}
	return line;
    }

    public static BufferedReader parseHtmlOpen(String fileName)
                throws IOException, ServletException, SQLException
    {

	// Open the file
	    File 					htmlFile = new File(fileName);
	    if (!htmlFile.isFile()) 
	    {
		throw new IOException("Could not open the file "+fileName+",");
	    }


	    return new BufferedReader(new InputStreamReader(new FileInputStream( htmlFile )));
    }

    public static String parseHtmlUntilRecord(Hashtable hashtable, ServletOutputStream ostream, BufferedReader in)
                throws IOException, ServletException, SQLException
    {

	// Read the file until the end of the next record and return the record body
	    String			line;
	    String          record="";
            boolean     	inRecord = false;
            int         	index = -1;
	    while ((line = in.readLine()) != null)
	    {
		if (!inRecord) 
                {
                    index = line.indexOf("<record>");
                    if (index >= 0) 
                    {
                        if (index > 0) 
                        {
                            parseLine(hashtable, line.substring(0,index), ostream);
                        }
                        line = line.substring(index+8);
                        inRecord = true;
                    } 
                    else 
		    {
			parseLine(hashtable, line, ostream);
		    }
                }
                if (inRecord) 
                {
                    index = line.indexOf("</record>");
                    if (index>=0) 
		    {
                        record += line.substring(0,index);
			return record;
                    } 
		    else 
		    {
                        record +="\n"+line;
                    }
                }
	    }
	    return "";
    }

    public static void parseHtmlAfterRecord(Hashtable hashtable, ServletOutputStream ostream, BufferedReader in)
                throws IOException, ServletException, SQLException
    {

	// Parse the remaining lines of the file, then close it
	    String			line;
	    try {
	    while ((line = in.readLine()) != null)
	    {
		parseLine(hashtable, line, ostream);
	    }
	    } finally {
		in.close();
	    }
    }
}
