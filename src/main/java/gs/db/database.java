package gs.db;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * <pre>
 *    Abstract class of a database table.
 * </pre>
 *
 * <pre>
 * <UL>
 * <LI>getS(key), get string.
 * <LI>get(key, sep), get value with separator. If return value depends on get(),
 *     change getS(key) to getS(key, default).
 * </UL>
 * </pre>
 *
 */
public abstract class database {
    public Hashtable fields = new Hashtable();
    public String hasval;
    /**
     * Returns the table name.
     */
    public abstract String getTableName();
    /**
     * Returns the schema.
     */
    public abstract String getFieldNames();
    /**
     * Returns the values in the fields of this record, or a ? in place of each (the values come from fieldValues()).
     */
    public abstract String getFieldValues();
    /**
     * Returns the updating statement for this record, with values or ?s as getFieldValues().
     */
    public abstract String getSetValues();
    /**
     * Returns the string associate with the field, if value is null (not exist)
     * return empty string.
     */
    public String getS(String key) {
     // A null key or a value that isn't a String ends in the catch, which also returns the empty
     // string.
     try {
        String val = (String)fields.get(key);
        if(val == null) return "";
        else            return val;
     }
     catch(Exception e) {
        return "";
     }
    }
    /**
     * Returns the string associate with the field, if value is null (not exist), return default.
     */
    public String getS(String key, String dft) {
     // Same rules as getS(key), but a missing, null-keyed or non-String value yields dft.
     try {
        String val = (String)fields.get(key);
        if(val == null) return dft;
        else            return val;
     }
     catch(Exception e) {
        return dft;
     }
    }
    /**
     * Returns the value associate with the field, if value is null (not exist), return
     * "" when quoteStr is ('), otherwise 0, value is quoted by quoteStr.
     */
    public String get(String key, String quot) {
     // A missing value is never quoted: with quot "'" the result is '' (an empty SQL string), with
     // any other quot it is 0.
     try {
        String val = (String)fields.get(key);
        if(val == null)  {
          if( quot.equals("'") ) return "''";
          else                   return "0";
        }
        else                     return quot+val+quot;
     }
     catch(Exception e) {
        if( quot.equals("'") ) return "''";
        else                   return "0";
     }
    }

    /**
     * Returns true if associate with the field has value, otherwise (not exist or null) return false.
     */
    public boolean has(String key) {
     try {
        // The looked-up value is kept in hasval, so a caller can read it right after a true
        // result. Every call overwrites it, and it is null after false.
        hasval = (String)fields.get(key);
        if(hasval == null) return false;  //not exist
        else               return true;
      }
     catch(Exception e) {
       return false;               //not exist
     }
    }

    /**
     * open database.
     */
    public void openDB() throws Exception {
       query.Open();
     }
    /**
     * close database.
     */
    public void closeDB() throws Exception {
       query.Close();
     }
    public static void closeAll() {
       query.closeAll();
    }
    /**
     * Returns the inserting statement for this record.
     */
    public String insertSQL()  {
     // For dbAssignment this gives "INSERT INTO assignments (assignid,...,notes) VALUES
     // (?,...,?)", with ten ?s bound from fieldValues().
     return   "INSERT INTO "+getTableName()+" ("+getFieldNames()+") "+
			 "VALUES ("+getFieldValues()+")";
   }

    public String updateSQL(String condition) {
     return "UPDATE "+getTableName()+" SET "+getSetValues()+" WHERE "+condition;
    }

    public String updateFieldsSQL(String fieldValues, String condition) {
     return "UPDATE "+getTableName()+" SET "+fieldValues+" WHERE "+condition;
    }


    public String deleteSQL(String condition) {
     return "DELETE FROM "+getTableName()+" WHERE "+condition;
    }

    /**
     * Returns the values of the fields that getFieldNames() names, in its order, followed by more:
     * the values for the ?s of getFieldValues() or getSetValues() and then of a condition.
     */
    public Object[] fieldValues(Object... more) {
     // Names are trimmed before lookup, and a field not in the table is bound as null. With ten
     // names and two extras the array has 12 slots, and the extras sit at 10 and 11. Their order
     // must match the ?s in the statement.
     String[] names = getFieldNames().split(",");
     Object[] values = new Object[names.length + more.length];
     for (int i = 0; i < names.length; i++) values[i] = fields.get(names[i].trim());
     System.arraycopy(more, 0, values, names.length, more.length);
     return values;
    }

    /** list of fields (loaded from table). */
    public Hashtable getFields() {
     return this.fields;
    }

    /**
     * Returns the records corresponding to the condition with fields sorted by the sorting fields;
     * the values take the places of the condition's ?s.
     */
    public ResultSet records(String fields, String condition, String sortingfields, Object... values) throws Exception {
        // Empty arguments drop their clause, and empty fields selects every column. None of the
        // three strings may be null, because equals is called on each.
        if(fields.equals(""))          fields = "*";
        if(!condition.equals(""))      condition = " WHERE " + condition;
        if(!sortingfields.equals("")) sortingfields = " ORDER BY " + sortingfields;
        String s   = "SELECT "+fields+" FROM "+getTableName()+condition+sortingfields;
        ResultSet set = null;
        try{
            set = query.queryData(s, values);
            return set;
        }catch (Exception exception){
            throw exception;
        }
    }


    /**
     * Returns the records corresponding to the condition.
     */
     public ResultSet select(String condition) throws Exception {
     // Nothing is added between the table name and condition, so condition must carry its own
     // WHERE or ORDER BY.
     return query.queryData("SELECT *  FROM "+getTableName()+" "+condition);
   }

   public static ResultSet query(String querystring) throws Exception {
     return query.queryData(querystring);
   }

   /**
    * condition must start with the SET part. Tables are updated one at a time in this order, and
    * the first exception stops the rest.
    */
   public void updateAllTables(String condition) throws Exception {
     update.updateData("UPDATE courses "+condition);
     update.updateData("UPDATE questions "+condition);
     update.updateData("UPDATE surveys "+condition);
     update.updateData("UPDATE answers "+condition);
     update.updateData("UPDATE students "+condition);
     update.updateData("UPDATE customizedgrades "+condition);
     update.updateData("UPDATE assignments "+condition);
     update.updateData("UPDATE grades "+condition);
     update.updateData("UPDATE performances "+condition);
   }

   public static String null2str(String s) {
     if(s == null)  return "";
     else           return s;
   }

}
