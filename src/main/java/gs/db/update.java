package gs.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class update{

public static int updateData(String SQLcom) throws Exception{
	int i=0;
	try {
		Class.forName(JDBC.driver);
		Connection con = DriverManager.getConnection(JDBC.url,JDBC.uid,JDBC.pwd);
		Statement stmt = con.createStatement();
		i=stmt.executeUpdate(SQLcom);
		stmt.close();
		con.close();
	} catch (Exception e){
		throw e;
	}
	return i;
}
}
