/*
 * Runs one insert, update or delete statement on a new connection, closed in every case, and
 * returns how many rows it changed.
 */
package gs.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class update{

public static int updateData(String SQLcom, Object... values) throws Exception{
	int i=0;
	Class.forName(JDBC.driver);
	Connection con = DriverManager.getConnection(JDBC.url,JDBC.uid,JDBC.pwd);
	try {
		PreparedStatement stmt = query.prepare(con,SQLcom,values);
		i=stmt.executeUpdate();
		stmt.close();
	} catch (Exception e){
		throw e;
	} finally {
		con.close();
	}
	return i;
}
}
