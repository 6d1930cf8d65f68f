/*
 * Maps rows of the questions table, keyed by qid. One constructor loads a row by qid, another
 * stages a question in memory for add, and findMaxQN scans every qid for the largest. add inserts
 * and falls back to update on failure, and the static deletes build their SQL from a throwaway
 * instance.
 */
package gs.db;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 *  This class exposes some methods for the Question. 
 **/
public class dbQuestion extends database 
{
	/** qid is an attribute of Question */
	public String qid;

  public dbQuestion()
  {
  }
  
  /**
   * Throws QuestionNotFound when no row matches; setIdentification only runs after a row was
   * loaded.
   */
  public dbQuestion(String id) throws Exception
  {
	String queryString="SELECT * from "+getTableName()+" WHERE qid =?";	
	try{
		ResultSet rs=query.queryData(queryString,id);
		if (rs.next())
		{
			String value;
			// qid is read as an int and stored as text; JDBC getInt returns 0 for SQL NULL, giving
			// "0".
			fields.put("qid",Integer.toString(rs.getInt("qid")) );
			fields.put("question",(((value=rs.getString("question"))==null)?"":value) );
			fields.put("category",(((value=rs.getString("category"))==null)?"":value) );
		}
		else{
				throw new Exception("dbQuestion:QuestionNotFound: Question could not be found.(dbQuestion)") ;
			}
	}
	catch (Exception t)
	{
		throw t;
	}
	setIdentification();
  }

  /**
   * Makes no database call; fields get the given values as they are, ready for add or update.
   */
  public dbQuestion( String nqid, String question,String category)
  {
			fields.put("qid",nqid);
			fields.put("question",question);
			fields.put("category",category);
			setIdentification();
  }

  
	public void setIdentification() 
	{
		qid = (String)fields.get("qid");
	}

	
	static public Hashtable getFields(String qid) throws Exception
	{
		dbQuestion aquestion=new dbQuestion( qid);
		return aquestion.getFields();
	}

	
	static public Hashtable getEmptyFields() throws Exception
	{
		Hashtable hashtable=new Hashtable();
		hashtable.put("qid","");
		hashtable.put("question","");
		hashtable.put("category","");
		return hashtable;
	}

	public String getTableName()
	{
		return tablename;
	}

	/**
	 * Keeps the largest qid seen, so qids 3, 7, 5 give 7; returns 0 when the table is empty or
	 * every qid is 0 or less.
	 */
	public int findMaxQN()  throws Exception
	{
		int max=0;
		ResultSet rs=records("qid","","");
			while(rs.next()){
				int qid=rs.getInt("qid");
				if(qid>max){
					max=qid;
				}
			}			
		return max;
	}

	public String getFieldNames()
	{
		return 	fieldnames;
	}
	
	public String getFieldValues()
	{
		return 	"?,?,?";	
	}

	public String getSetValues()
	{
		return 	"qid=?,question=?,category=?";	
	}


 	public String updateSQL()
	{
		
		return  updateSQL("qid=?");
	}
	
	public void update() throws Exception
	{
			update.updateData(updateSQL(),fieldValues(qid));
	}

	
	public static void delete(String qid) throws Exception
	{
		// A new instance is built only to reach the inherited deleteSQL from this static method.
		update.updateData(new dbQuestion().deleteSQL("qid=?"),qid);				
	}
	public static void deleteList(String qids) throws Exception
	{
		update.updateData(new dbQuestion().deleteSQL("qid=?"),qids);				
	}
	
	public String deleteSQL()
	{
		return deleteSQL("qid=?");
	}
	/**
	 * Any insert exception, such as an existing qid, leads to update() keyed by the public qid; an
	 * exception from update() propagates.
	 */
	public void add() throws Exception
	{
		try{
			update.updateData(insertSQL(),fieldValues());
		}
		catch (Exception e)
		{
			update();
		}
	}
	
	static public String tablename="questions";
	static public String fieldnames="qid,question,category";


}
