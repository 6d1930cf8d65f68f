package gs.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class query {
//***************************************************************************************************
	private static  Connection cont;
	private static int open=0;

	public static ResultSet  queryData(String SQLcom) throws Exception {
		try {
			Class.forName(JDBC.driver);
			Connection con = DriverManager.getConnection(JDBC.url,JDBC.uid,JDBC.pwd);
			Statement stmt = con.createStatement();

			ResultSet res = copy(stmt.executeQuery(SQLcom));
			stmt.close();
			con.close();

			return res;
		}catch (Exception e){
			throw e;
		}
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
				open=0;
				Open();
    }
//*****************************************
	public static synchronized ResultSet queryDataOpen(String SQLcom) throws Exception{
		if (open==0 ) return query.queryData(SQLcom);
		if (cont==null) OpenAgain();
		try {
			Statement stmt = cont.createStatement();
			ResultSet res = copy(stmt.executeQuery(SQLcom));
			stmt.close();
			return res;
		} catch (Exception e){
			OpenAgain();
			Statement stmt = cont.createStatement();
			ResultSet res = copy(stmt.executeQuery(SQLcom));
			stmt.close();
			return res;
		}
	}
 //****************************************
    public static synchronized void Close() throws Exception{
				open--;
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
