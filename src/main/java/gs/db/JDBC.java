/*
 * Holds the JDBC driver class, connection URL, user and password as public static fields that any
 * code can read or reassign.
 */
package gs.db;

/**
 * <pre>
 *    JDBC Constants.
 * </pre>
 */
public class JDBC {
    public static String driver = "com.imaginary.sql.msql.MsqlDriver";
    public static String url = "jdbc:msql://db.example:1114/try";

    public static String uid = "hzMsavhzEBsrafhzOrashzOraihzAra";
    public static String pwd = "";
    JDBC(){
    }
}
