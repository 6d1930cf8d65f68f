/*
 * Runs SQL queries on the database named in JDBC and returns their rows as detached copies.
 * queryData opens a connection per call, binds values through prepare, copies the rows with copy
 * and closes the connection. Open and Close share one connection with a nesting count, and
 * queryDataOpen reuses that connection while the count is above zero.
 */
package gs.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class query {
//***************************************************************************************************
	private static  Connection cont;
	/**
	 * Number of Open calls not yet matched by Close; the shared connection exists only while this
	 * is positive.
	 */
	private static int open=0;

	public static ResultSet  queryData(String SQLcom, Object... values) throws Exception {
		Class.forName(JDBC.driver);
		Connection con = DriverManager.getConnection(JDBC.url,JDBC.uid,JDBC.pwd);
		try {
			PreparedStatement stmt = prepare(con,SQLcom,values);

			ResultSet res = copy(stmt.executeQuery());
			stmt.close();

			return res;
		}catch (Exception e){
			throw e;
		} finally {
			con.close();
		}
	}
//***************************************************************************************************
	// each value takes the place of the next ? in the statement; its type is the one the statement needs there
	static PreparedStatement prepare(Connection con, String SQLcom, Object[] values) throws Exception {
		PreparedStatement stmt = con.prepareStatement(SQLcom);
		// Parameter indexes are 1-based, so values[0] fills the first ?.
		for (int i=0;i<values.length;i++) stmt.setObject(i+1,String.valueOf(values[i]),Types.OTHER);
		return stmt;
	}
//***************************************************************************************************
	// the rows are copied out, so that they can still be read once the connection is closed
	static ResultSet copy(ResultSet set) throws Exception {
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		rows.populate(set);
		return rows;
	}
//***************************************************************************************************
    public static synchronized void Open() throws Exception{
		try {
		    if ( open==0 ) {
				Class.forName(JDBC.driver);
				cont = DriverManager.getConnection(JDBC.url,JDBC.uid,JDBC.pwd);
			}
			open++;
		} catch (Exception e){
			throw e;
		}
	}
//*****************************************
    public static synchronized void OpenAgain() throws Exception{
				// Resets the count, so after reconnecting it is 1 however many Open calls were
				// outstanding.
				open=0;
				Open();
    }
//*****************************************
	public static synchronized ResultSet queryDataOpen(String SQLcom, Object... values) throws Exception{
		// With no Open in effect, the query runs on a connection of its own.
		if (open==0 ) return query.queryData(SQLcom,values);
		if (cont==null) OpenAgain();
		try {
			PreparedStatement stmt = prepare(cont,SQLcom,values);
			ResultSet res = copy(stmt.executeQuery());
			stmt.close();
			return res;
		} catch (Exception e){
			// Any failure reconnects and retries once; a second failure goes to the caller.
			OpenAgain();
			PreparedStatement stmt = prepare(cont,SQLcom,values);
			ResultSet res = copy(stmt.executeQuery());
			stmt.close();
			return res;
		}
	}
 //****************************************
    public static synchronized void Close() throws Exception{
				open--;
				// After two Opens, the first Close leaves the count at 1 and the connection open;
				// the second closes it, ignoring errors.
				if (open<=0)
				try { cont.close(); }
				   catch (Exception e){ }
				return;
    }
//****************************************************
	public static synchronized void closeAll() {
		try {cont.close(); open=0;} catch (Exception e) {}
	}
}
