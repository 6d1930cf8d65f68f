/*
 * Fills the shared table with the next row; false means no rows remain.
 */
package gs.html;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

public interface RecordParsable {
    boolean handleRecord(Hashtable hashtable) throws IOException, SQLException;
}
