package gs.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Insert into dB!.
 *
 **/

public class insert{
/*****************************************
* Executes the given SQL statement on a new connection.
******************************************/
public static void  insertData(String SQLcom) throws Exception{
	try {
		Class.forName(JDBC.driver);
		Connection con = DriverManager.getConnection(JDBC.url,JDBC.uid,JDBC.pwd);
		Statement stmt = con.createStatement();
		stmt.executeUpdate(SQLcom);
		stmt.close();
		con.close();
	} catch (Exception e){
		throw e;
	}
}
}
