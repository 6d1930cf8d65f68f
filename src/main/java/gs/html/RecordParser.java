/*
 * Supplies rows of a JDBC ResultSet to Parser's record loop, copying named columns of the current
 * row into the template's value table.
 */
package gs.html;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RecordParser implements RecordParsable {
    ResultSet		rs;
    String fieldNames;
    String intoNames;
    public RecordParser(ResultSet rs, String fieldNames) {
	this.rs = rs;
	this.fieldNames = fieldNames;
	this.intoNames = fieldNames;
    }
    public RecordParser(ResultSet rs, String fieldNames, String intoNames) {
	this.rs = rs;
	this.fieldNames = fieldNames;
	this.intoNames = intoNames;
    }
    /**
     * Each call moves to the next row. Columns are listed in fieldNames, separated by spaces or
     * commas, and each is stored under the key at the same position in intoNames, which must have
     * at least as many names. A null column is stored as "", since a Hashtable accepts no null
     * values.
     */
    public boolean handleRecord(Hashtable hashtable) throws IOException, SQLException {
	if (rs.next()) {
    	    StringTokenizer stfn = new StringTokenizer(fieldNames, " ,");
	    StringTokenizer stin = new StringTokenizer(intoNames, " ,");
		while (stfn.hasMoreElements()) {
		    String fn = stfn.nextToken();
		    String in = stin.nextToken();
		    String s = rs.getString(fn);
		    hashtable.put(in, s == null ? "" : s);
		}

		return true;
	} else {
	    return false;
	}
    }
    /**
     * Reads the result set passed in, not the field, to its end and returns the largest qid, or 0
     * when there are no rows or none is positive.
     */
    public int findMaxQN(ResultSet rs) throws SQLException {
	int max = 0;
        while(rs.next()) {
            int x = rs.getInt("qid");
            if(x > max) max = x;
        }
	return max;
    }
}



// RecordParser.java //
// This sets the value for identifiers within the record.
