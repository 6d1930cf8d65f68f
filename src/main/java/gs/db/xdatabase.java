package gs.db;

import gs.xml.dbXML2;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class for DB records that are described by field arrays and exported to XML.
 *
 **/

public abstract class xdatabase extends database{

/*****************************************
** Attributes attached to DB directly.
*****************************************/

/**
* Name of table in DB.
*/
	public String tablename;
/**
* All fields combined in a String delimited by ','.
*/
	public String allfields;
	/**
	 * all and q are parallel: q[i] is "'" for a string field and anything else for an int field.
	 * all must hold at least one field.
	 */
	public String[] all;
	public String[] q;
	/**
	 * Key field names, listed in the message for a duplicate key.
	 */
	public String[] keys;

	public String[] normal;
	public String[] critical;

	public static dbXML2 dbx=new dbXML2();

//************************************************
public xdatabase(){ defineObject();}
//************************************************
//** OVERIDE THIS METHOD
//************************************************
public abstract void setIdentification() throws Exception;
/**
** Must redefine and fill up the arrays in order to have.
** all the common NEEDED DATA: < q> <all> <normal> <critical>
**/
public abstract void defineObject();

//************************************************
public abstract void reload() throws Exception;
//************************************************
public abstract org.w3c.dom.Document generateDocument() throws Exception;
//************************************************
public abstract String updateSQL() throws Exception;
//************************************************
/*****************************************
** Return a ? for each attribute value, CONCATENATED; the values go into values. USED IN INSERT.
*/
public String getTableName(){ return tablename;}
public String getFieldNames(){ return allfields;}
public String getFieldValues(){
	// values is emptied, so it holds only this statement's values.
	values=new Vector();
	// Builds " ?,?,..." with one ? per field. The second argument of getS is "" for string fields
	// and "0" for int fields.
	String stringtoreturn=" "+value(getS(all[0],q[0].equals("'") ? "" : "0"));
	for (int i=1;i<all.length;i++) stringtoreturn+=","+value(getS(all[i],q[i].equals("'") ? "" : "0"));
	return stringtoreturn;
}
/***********************************************************************************************
**  GIVES THE name=? PAIRS OF THE ATTRIBUTES; the values go into values
*  Avoid empty fields
*************************************************************************************************/
public String getSetValues(){
	values=new Vector();
	String stringtoreturn=" ";
	// Only fields that has() finds are set, each to hasval. With none found, the result is " ".
	if (has(all[0])) stringtoreturn=" "+all[0]+"="+value(hasval);
	for (int i=1;i<all.length;i++)
		if (has(all[i])) stringtoreturn+=","+all[i]+"="+value(hasval);
	return stringtoreturn;
}
/*****************************************
** The values of the ?s of the statement last built, in their order.
*/
public Vector values=new Vector();
/**
 * Appends in call order, so the n-th ? built matches the n-th element of values.
 */
public String value(Object v){ values.add(v); return "?";}
/*****************************************
** The update statement; the condition's values for its ?s follow the set values.
*/
public String updateSQL(String condition, Object... where){
	String sql=updateSQL(condition);
	// Appended after the SET values, matching the order of the ?s in the statement.
	values.addAll(Arrays.asList(where));
	return sql;
}
/*******************************************
** General method to fill the instance with data from the ResultSet.
** Using the acknowledged fields, that are expected to be [or not] in res.
** Easy Selection . Used extensively.
********************************************/
public void fillFields(ResultSet res) throws Exception {
	// Reads the first row only.
	if (res.next()){
		// Int fields are read with getInt, so NULL gives "0", and a missing int column throws.
		for (int i=0; i<all.length; i++)
			if (q[i].equals("'"))
				try{
					// A string column that is missing or unreadable becomes "" instead of failing.
					String value=res.getString(all[i]);
					fields.put(all[i],value==null ? "" : value);
				}
				catch(Exception e){ fields.put(all[i],""); }
			else fields.put(all[i],Integer.toString(res.getInt(all[i])));
		for (int i=0; i < critical.length; i++){
			// Critical fields are read as strings and replace any value that all gave them.
			String value=res.getString(critical[i]);
			fields.put(critical[i], value==null ? "" : value);
		}
	} else
		throw new Exception("GS:"+tablename+":NotFound: Record  could not be found!");
}
/****************************************************************
**  Method to fill up an xml document with information field by field,
**  first level of document is named by field name.
**
**  @param  doc   thats where adding is made
**  @param  root  Root for all
**  @param  res   ResultSet
**  @param  all   all fields to be extracted
**  @param  q     array parallel to all; "'" marks a string field, anything else an int field
**
*/
public void addSelectedFields(Document doc,Element root,ResultSet res,String[] all,String[] q) throws Exception{
		// Reads the current row, so the caller must already have moved res onto it. A NULL int
		// column gives "0".
		for (int i=0; i<all.length; i++)
			if (q[i].equals("'")){
				String value=res.getString(all[i]);
				dbx.addMyTextNode(doc,root,all[i],value==null ? "" : value);
			}
			else dbx.addMyTextNode(doc,root,all[i],Integer.toString(res.getInt(all[i])));
}
//*****************************************************************
public void addNormalTextFields(Document doc,Element root,ResultSet res) throws Exception{
	for (int i=0; i < normal.length; i++){
		String value=res.getString(normal[i]);
		dbx.addMyTextNode(doc,root,normal[i],value==null ? "" : value);
	}
}
//*****************************************************************
public void addSubTree(Document doc,Element root, ResultSet res) throws Exception{
	for (int i=0; i<critical.length; i++){
		String value=res.getString(critical[i]);
		dbx.addMySubTree(doc,root,value==null ? "" : value);
	}
}
//*****************************************************************
public void addNormalTextFields(Document doc,Element root) throws Exception{
	for (int i=0; i < normal.length; i++)
		dbx.addMyTextNode(doc,root,normal[i],getS(normal[i]));
}
//*****************************************************************
public void addSubTree(Document doc,Element root) throws Exception{
	for (int i=0; i<critical.length; i++)
		dbx.addMySubTree(doc,root,getS(critical[i]));
}
//*****************************************************************
public void addLayouts(Document doc,Element root,String layoutID,String layoutType) throws Exception{
	Node availlay=dbx.availableLayouts(doc,layoutType);
	// The chosen layout is placed under the available-layouts node before that node goes under
	// root.
	availlay.appendChild(dbx.getLayout(doc,layoutID,layoutType));
	root.appendChild(availlay);
}
//*****************************************************************
public Document add()throws Exception{
	String nikos;
   	try{
		try{
			// insertSQL() runs before values.toArray(), as Java evaluates arguments left to right,
			// so values already holds the insert's values.
			update.updateData(insertSQL(),values.toArray());
		} catch (Exception e){
			nikos=e.getMessage();
			// A message containing "unique" is taken as a duplicate key and replaced by one naming
			// the key fields. Other errors pass on unchanged.
			if (nikos.indexOf("unique")>=0) {
				String kon="[ ";
				for (int i=0;i< keys.length;i++) kon+=keys[i]+" ";
						kon+="]";
				nikos=new String("<b>ERROR [134]</b>: This record key "+kon+" exists in the system. <br> Please try another one.!");
				e=new Exception(nikos);
			}
			throw e;
		}
	 	// Reached only when the insert succeeded.
	 	return generateDocument();
	}catch( Exception e){ throw e; }
}
//*****************************************************************
public void updateDocument2DB() throws Exception{
	// The generated document is discarded.
	update();
}
//*****************************************************************
public abstract void sideEffectsUPDATE()throws Exception;
//*****************************************************************
public Document update() throws Exception{
	String nikos;
	try{
		// updateSQL() runs first and fills values, which toArray then reads.
		update.updateData(updateSQL(),values.toArray());
	} catch (Exception e){
		nikos=e.getMessage();
		if (nikos.indexOf("unique")>=0) {
			String kon="[ ";
				for (int i=0;i< keys.length;i++) kon+=keys[i]+" ";
					kon+="]";
			nikos=new String("<b>ERROR [133]</b>: Another record key"+kon+" exists in the system. <br> Please try non-existing  one.!");
		}
		// Only the message goes on, as a new Exception.
		throw new Exception(nikos);
	}
	// Side effects run before reload, so reload reads the state after them.
	sideEffectsUPDATE();
	reload();
	return generateDocument();
}
//*****************************************************************
}
