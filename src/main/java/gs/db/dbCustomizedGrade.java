/*
 * Maps rows of the customizedgrades table, each keyed by a course and grade pair and carrying a
 * points value. The constructor loads one pair into the inherited fields map, and
 * setIdentification mirrors the two key columns into public fields. makeGrade replaces a pair by
 * deleting it and inserting it again, and add falls back to update when the insert throws.
 */
package gs.db;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 *  This class exposes some methods for the CustomizedGrade. 
 **/
public class dbCustomizedGrade extends database 
{
	/** course is an attribute of CustomizedGrade */
	public String course;
	/** grade is an attribute of CustomizedGrade */
	public String grade;



  public dbCustomizedGrade()
  {
  }
  
  /**
   * Throws GradeNotFound when the pair is absent; the query text is printed before the row is
   * checked.
   */
  public dbCustomizedGrade(String course, String grade) throws Exception
  {
	String queryString="SELECT * from "+getTableName()+" WHERE course =? AND grade=?";	
	try{
		ResultSet rs=query.queryData(queryString,course,grade);
		System.out.println("dbCustomizedGrade:queryString:"+queryString);
		if (rs.next())
		{
			String value;
			fields.put("course",(((value=rs.getString("course"))==null)?"":value) );
			fields.put("grade",(((value=rs.getString("grade"))==null)?"":value) );
			fields.put("points",(((value=rs.getString("points"))==null)?"":value) );
		}
		else{
				throw new Exception("dbCustomizedGrade:GradeNotFound: Grade could not be found.(dbCustomizedGrade)") ;
			}
	}
	catch (Exception t)
	{
		throw t;
	}
	setIdentification();
  }

  
	public void setIdentification() 
	{
		course = (String)fields.get("course");
		grade = (String)fields.get("grade");
	}

	/**
	 * makeGrade("CS101","A","90") deletes any CS101/A row, ignoring errors so a new grade also
	 * works, then inserts CS101, A, 90; points is stored as the string given.
	 */
	public void makeGrade(String course,String grade, String points)throws Exception
	{
		try{
			removeGrade(course,grade);
		}catch(Exception e){}

		fields.put("course",course);
		fields.put("grade",grade);
		fields.put("points",points);
		setIdentification();
		add();
	}

	public void removeGrade(String course, String grade)throws Exception{

		// Deletes by both key columns, so other grades of the same course stay.
		update.updateData(deleteSQL("course=? AND grade=?"),course,grade);
	}

	
	static public Hashtable getFields(String course, String grade) throws Exception
	{
		dbCustomizedGrade agrade=new dbCustomizedGrade( course,  grade);
		return agrade.getFields();
	}

	
	static public Hashtable getEmptyFields() throws Exception
	{
		Hashtable hashtable=new Hashtable();
		hashtable.put("course","");
		hashtable.put("grade","");
		hashtable.put("points","");
		return hashtable;
	}

	public String getTableName()
	{
		return tablename;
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
		return 	"course=?,grade=?,points=?";	
	}

 	public String updateSQL()
	{
			
		return  updateSQL("course=? AND grade=?") ;
	}
	
	/**
	 * Binds the key placeholders to the public course and grade, which setIdentification copied
	 * from fields.
	 */
	public void update() throws Exception
	{
			update.updateData(updateSQL(),fieldValues(course,grade));
	}
	/**
	 * Any insert exception, such as an existing key, leads to update(); an exception from update()
	 * propagates.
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
	
	/**
	 * Static and public, so other code can use the table name and column list without an instance.
	 */
	static public String tablename="customizedgrades";
    static public String fieldnames="course,grade,points";

}
