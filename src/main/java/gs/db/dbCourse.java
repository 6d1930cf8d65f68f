/*
 * Maps rows of the courses table to objects, keyed by title. The constructor loads one row into
 * the inherited fields map and stores empty strings for SQL NULLs, and setIdentification copies
 * title and name into public fields. Writes combine the column list, the placeholder list and the
 * SET list below with the inherited insertSQL and updateSQL(String), and run through
 * update.updateData. To rename a course, load it, change title in fields and call
 * setIdentification, then call update(): updateSQL compares title with the stored oldtitle and
 * rewrites the course column in seven related tables before the course row itself is updated.
 */
package gs.db;

import gs.util.Util;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 *  This class exposes some methods for the Course. 
 **/
public class dbCourse extends database 
{

  /**
   * Static so that the static listCourses can use it; getTableName returns the same value for the
   * inherited SQL builders.
   */
  static String tablename="courses";
	
	/** title is an attribute of Course */
	public String title;
	/** name is an attribute of Course */
	public String name;

  public dbCourse()
  {
  }
  
  /**
   * Throws CourseNotFound when no row has this title; the catch only rethrows, so
   * setIdentification runs only after a row was loaded.
   */
  public dbCourse(String course) throws Exception
  {
	String queryString="SELECT * from "+getTableName()+" WHERE title =?";	
	try{
		ResultSet rs=query.queryData(queryString,course);
		if (rs.next())
		{
			String value;
			// Each column is stored as "" rather than null, so later casts and string calls such
			// as indexOf in allowRegistration get a string.
			fields.put("title",(((value=rs.getString("title"))==null)?"":value) );
			// Remembers the title the row was found by, so the row can still be matched after
			// title changes; oldtitle is not among the columns in getFieldNames.
			fields.put("oldtitle",course);
			fields.put("name",(((value=rs.getString("name"))==null)?"":value) );
			fields.put("term",(((value=rs.getString("term"))==null)?"":value) );
			fields.put("year",(((value=rs.getString("year"))==null)?"":value) );
			fields.put("instructor",(((value=rs.getString("instructor"))==null)?"":value) );
			fields.put("insurl",(((value=rs.getString("insurl"))==null)?"":value) );
			fields.put("insemail",(((value=rs.getString("insemail"))==null)?"":value) );
			fields.put("coinstructor",(((value=rs.getString("coinstructor"))==null)?"":value) );
			fields.put("coinsurl",(((value=rs.getString("coinsurl"))==null)?"":value) );
			fields.put("coinsemail",(((value=rs.getString("coinsemail"))==null)?"":value) );
			fields.put("ta",(((value=rs.getString("ta"))==null)?"":value) );
			fields.put("taurl",(((value=rs.getString("taurl"))==null)?"":value) );
			fields.put("taemail",(((value=rs.getString("taemail"))==null)?"":value) );
			fields.put("team",(((value=rs.getString("team"))==null)?"":value) );
			fields.put("url",(((value=rs.getString("url"))==null)?"":value) );
			fields.put("logourl",(((value=rs.getString("logourl"))==null)?"":value) );
			fields.put("grdtype",(((value=rs.getString("grdtype"))==null)?"":value) );
			fields.put("extracredits",(((value=rs.getString("extracredits"))==null)?"":value) );
			fields.put("publishavg",(((value=rs.getString("publishavg"))==null)?"":value) );
			fields.put("publishfgrd",(((value=rs.getString("publishfgrd"))==null)?"":value) );
			fields.put("notes",(((value=rs.getString("notes"))==null)?"":value) );
		}
		else{
				throw new Exception("dbCourse:CourseNotFound: Course could not be found.(dbCourse)") ;
			}
	}
	catch (Exception t)
	{
		throw t;
	}
	setIdentification();
  }

	/**
	 * Must be called again after fields changes, because updateSQL and customizedGradesHtml read
	 * the public title, not the map.
	 */
	public void setIdentification() 
	{
		title = (String)fields.get("title");
		name = (String) fields.get("name");
	}

	public String gradingType() {
		return (String)fields.get("grdtype");
	}

	/**
	 * Returns false only when notes contains the exact, case-sensitive tag; notes must be in
	 * fields, as a missing key makes the indexOf call throw.
	 */
	public boolean allowRegistration() {
		System.out.println("----------------------------");

		System.out.println(((String)fields.get("notes")).indexOf("<command>close registration</command>"));
		if(((String)fields.get("notes")).indexOf("<command>close registration</command>")==-1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Emits one option element per customizedgrades row of this course, ordered by ascending
	 * points, with the grade HTML-escaped and no closing tag; returns "" when the course has no
	 * rows.
	 */
	public String customizedGradesHtml() throws Exception{
		String temp="";
		String queryString="SELECT grade,points from customizedgrades  WHERE  course=? ORDER BY points";
		ResultSet rs=query.queryData(queryString,title);
		String grade;
		while(rs.next()){
			temp+="<option>" +Util.escapeHtml(((grade=rs.getString("grade"))==null)?"":grade);
		}

		
		return temp;
	}

	/**
	 * Returns distinct course names, not titles, sorted by name; the caller reads and owns the
	 * returned ResultSet.
	 */
	static public  ResultSet listCourses() throws Exception
	{
		String queryString="SELECT DISTINCT name  FROM "+tablename +" ORDER BY name";
		return query.queryData(queryString);
	}

	/**
     * Get the fields of the Course with the title courseID.
     *  @param courseID The title of the Course to be searched for.
     *  @return A Hashtable containing the Course fields.
     **/
 	static public Hashtable getFields(String courseID) throws Exception
	{
		// Loads through the constructor, so a missing title raises CourseNotFound rather than
		// returning an empty table.
		dbCourse acourse=new dbCourse( courseID);
		return acourse.getFields();
	}

	
	/**
	 * Same keys the constructor fills, minus oldtitle, all empty, as a blank template for a new
	 * course.
	 */
	static public Hashtable getEmptyFields() throws Exception
	{
		Hashtable hashtable=new Hashtable();
		hashtable.put("title","");
		hashtable.put("name","");
		hashtable.put("term","");
		hashtable.put("year","");
		hashtable.put("instructor","");
		hashtable.put("insurl","");
		hashtable.put("insemail","");
		hashtable.put("coinstructor","");
		hashtable.put("coinsurl","");
		hashtable.put("coinsemail","");
		hashtable.put("ta","");
		hashtable.put("taurl","");
		hashtable.put("taemail","");
		hashtable.put("team","");
		hashtable.put("url","");
		hashtable.put("logourl","");
		hashtable.put("grdtype","");
		hashtable.put("extracredits","");
		hashtable.put("publishavg","");
		hashtable.put("publishfgrd","");
		hashtable.put("notes","");
		return hashtable;
	}

	public String getTableName()
	{
		return tablename;
	}

	public String getFieldNames()
	{
		// Lists 21 columns, matching the 21 placeholders in getFieldValues and the 21 assignments
		// in getSetValues.
		return 	"title,name,term,year,instructor,insurl,insemail,coinstructor,coinsurl,coinsemail,ta,taurl,taemail,team,url,logourl,grdtype,extracredits, publishavg,publishfgrd,notes";
	}
	
	public String getFieldValues()
	{
		return 	"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"; 	
	}

	public String getSetValues()
	{
		return 	"title=?,name=?,term=?,year=?,instructor=?,insurl=?,insemail=?,coinstructor=?,coinsurl=?,coinsemail=?,ta=?,taurl=?,"+
				"taemail=?,team=?,url=?,logourl=?,grdtype=?,extracredits=?,publishavg=?,publishfgrd=?,notes=?"; 	
	}

 	/**
 	 * If a course loaded as CS101 now has title CS102, the seven UPDATEs run right away and move
 	 * every dependent row from CS101 to CS102; the returned statement is the course update whose
 	 * title=? is later bound to oldtitle.
 	 */
 	public String updateSQL() throws Exception
	{
		String oldtitle=(String)fields.get("oldtitle");
		// oldtitle is only set by the loading constructor, so this needs a loaded instance; on a
		// default-constructed one the equals call throws.
		if(!oldtitle.equals(title))
		{
			String sql=" SET course=? WHERE  course=?";
		update.updateData("UPDATE surveys "+sql,title,oldtitle);		
		update.updateData("UPDATE answers "+sql,title,oldtitle);		
		update.updateData("UPDATE students "+sql,title,oldtitle);		
		update.updateData("UPDATE customizedgrades "+sql,title,oldtitle);		
		update.updateData("UPDATE assignments "+sql,title,oldtitle);		
		update.updateData("UPDATE grades "+sql,title,oldtitle);		
		update.updateData("UPDATE performances "+sql,title,oldtitle);		
		
		}
		return  updateSQL("title=?");
	}
	
	public void update() throws Exception
	{
		// Binds the WHERE placeholder to oldtitle, so the row found by its original title receives
		// the new values, including a new title.
		update.updateData(updateSQL(),fieldValues(fields.get("oldtitle")));
	}

	
	/**
	 * Deletes the course row first and then rows keyed by course in seven tables, one statement at
	 * a time; an exception stops the remaining deletes.
	 */
	public static void delete(String title) throws Exception
	{
		String criteria="title=?";
		update.updateData("DELETE FROM  courses WHERE "+criteria,title);	
		criteria="course=?";
		update.updateData("DELETE FROM answers WHERE "+criteria,title);	
		update.updateData("DELETE FROM assignments  WHERE "+criteria,title);	
		update.updateData("DELETE FROM customizedgrades WHERE "+criteria,title);			
		update.updateData("DELETE FROM grades WHERE "+criteria,title);							
		update.updateData("DELETE FROM performances WHERE "+criteria,title);							
		update.updateData("DELETE FROM questions WHERE "+criteria,title);							
		update.updateData("DELETE FROM students WHERE "+criteria,title);							
		
	}
	/**
	 * Plain insert with no fallback, so a failing insert propagates to the caller.
	 */
	public void add() throws Exception
	{
		update.updateData(insertSQL(),fieldValues());
	}
}
