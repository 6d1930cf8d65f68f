package gs.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/**
 * Insert into dB!.
 *
 **/

public class insert{
/*****************************************
* Executes the given SQL statement, with the values in place of its ?s, on a new connection.
******************************************/
public static void  insertData(String SQLcom, Object... values) throws Exception{
	Class.forName(JDBC.driver);
	// A new connection is made for each call. It is closed in the finally block, so it is closed
	// even when the statement fails.
	Connection con = DriverManager.getConnection(JDBC.url,JDBC.uid,JDBC.pwd);
	try {
		PreparedStatement stmt = query.prepare(con,SQLcom,values);
		stmt.executeUpdate();
		stmt.close();
	} catch (Exception e){
		throw e;
	} finally {
		con.close();
	}
}
}
