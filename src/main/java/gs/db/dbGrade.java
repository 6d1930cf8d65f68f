package gs.db;

import gs.util.Util;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

public class dbGrade extends database {



  public String accesscode;
  public String assignid;
  public String course;
  /**
   * This is false until update or add sets it. It decides whether secretcomment is part of the
   * column lists.
   */
  private boolean instructor;
  static String tablename = "grades";

  public dbGrade() {
   instructor = false;
  }
  
   public dbGrade(String course) {
  instructor = false;
  this.course = course;
  }
  
  
  public dbGrade(String course , String assignid) {
  instructor = false;
  this.course = course;
  this.assignid = assignid;
  }
/**
 * This constructor is used to build an entry from the database.
 *
 * @param   accesscode       The accesscode of the entry to retrieve.
 * @param   assignid      The assignment id of the grade to retrieve.
 * @param   course          The course of the grade to retreive.
 */
  public dbGrade(String accesscode, String assignid, String course) throws Exception {

    // Query string
    String q;

    instructor = false;

    q = (new StringBuffer()).append("SELECT * from ").
           append(getTableName()).
           append(" WHERE accesscode=? ").
           append("AND assignid =? ").
           append("AND course=?").toString();

    try {
      ResultSet dbrs = query.queryData(q,accesscode,assignid,course);
      String temp;

      // If entry was found
      if( dbrs.next() ) {
        fields.put("accesscode", getS_up_database(dbrs,"accesscode"));
        // The id is read as an int, so a SQL NULL comes back as "0".
        fields.put("assignid", Integer.toString(dbrs.getInt("assignid")));
        fields.put("course", getS_up_database(dbrs,"course"));
        fields.put("grade", getS_up_database(dbrs,"grade"));
        fields.put("egrade", getS_up_database(dbrs,"egrade"));
        fields.put("partials", getS_up_database(dbrs,"partials"));
        fields.put("comment", getS_up_database(dbrs,"comment"));
        fields.put("tacomment", getS_up_database(dbrs,"tacomment"));

        temp = getS_up_database(dbrs,"secretcomment");
        // may be null
        if( temp == null ) temp = "";
        fields.put("secretcomment", temp);

        setIdentification();
      }
      else {
            // A missing row is an error here, so getFields propagates it rather than returning an
            // empty table.
            throw new Exception("GS:dbGrade:GradeNotFound: Grade could not be found.(dbGrade)");

      }// end if else
    } catch (Exception e) {
      throw e;
    }// end try
  }// end constructor


  /**
* Sets setIdentification to the distinct fields used to search
   */
  public void setIdentification() {
    // These copy the key columns out of fields so that update targets the row that was loaded.
    assignid = (String) fields.get("assignid");
    course   = (String) fields.get("course");
    accesscode    = (String) fields.get("accesscode");
  }

  /**
   * This static function returns a Hashtable containing
   * a grade from the database.
   *
   * @param   assignid      The assignment id of the grade to retrieve.
   * @param   course          The course of the grade to retreive.
   */
   public static Hashtable getFields( String accesscode, String assignid, String course ) throws Exception {
   return (new dbGrade(accesscode,assignid,course)).getFields();
  }


  /**
   * This class method returns a Hashtable containing fields and
   * initialied values, but with no data from the database.
   */
  public static Hashtable getEmptyFields() throws Exception {
    Hashtable h = new Hashtable();
    h.put("assignid","");
    h.put("course","");
    h.put("grade","");
    h.put("egrade","");  /* extra credits */
    h.put("partials","");
    h.put("comment","");
    h.put("tacomment","");
    h.put("secretcomment","");
    return h;
  }


  /**
   * This method returns the table name associated with this bean.
   */
  public String getTableName() {
    return tablename;
  }


  /**
   * This method returns the field names.
   */
  public String getFieldNames() {
    // These three lists must keep the same columns, count and order, 9 with secretcomment or 8
    // without, for the bound values to line up.
    if (instructor)
        return "accesscode,assignid,course,grade,egrade,partials,comment,tacomment,secretcomment" ;
    else
        return "accesscode,assignid,course,grade,egrade,partials,comment,tacomment" ;
  }

  /**
   * This method returns a ? for each field value, separated by commas.
   */
  public String getFieldValues() {
    if (instructor)
 return "?,?,?,?,?,?,?,?,?";
    else
     return "?,?,?,?,?,?,?,?";

}

  /**
   * This method returns SQL for enabling edit.
   */
  public String getSetValues() {
    if (instructor)
      return "accesscode=?,assignid=?,course=?,grade=?,egrade=?,partials=?,comment=?,tacomment=?,secretcomment=?";
    else
           return "accesscode=?,assignid=?,course=?,grade=?,egrade=?,partials=?,comment=?,tacomment=?";
  }


  /**
   * This method returns the SQL for updating a table entry
   * with this bean's field properties.  It assumes that the
   * assignid, course, and accesscode have not been changed.
   */
  public String updateSQL() {
      // Really, you should check to make sure that accesscode, assignid,
      //course weren't changed before adding the where clause.
      return updateSQL("assignid=? AND course=? AND accesscode=?");
  }

  /**
   * This method updates an entry in the table
   * if it exists.  Calls add to insert it if it does not exist
   */
  public void update(boolean i) throws Exception {
    instructor = i;
    // The key values are appended in the order assignid, course, accesscode to match the WHERE
    // clause of updateSQL. When no row is changed, the entry is inserted instead.
    if( update.updateData(updateSQL(),fieldValues(assignid,course,accesscode)) == 0 )
      add(i);
  }

  /**
   * This method deletes a entry in the table.
   * identification properties.
   */
  public static void delete(String sgassignid, String course ) throws Exception {
    // This removes the grade of every student for that assignment in the course.
    update.updateData((new dbGrade()).deleteSQL("assignid=? AND course=?"),sgassignid,course);
  }

  /**
   * This method adds an entry to the table.
   */
  public void add(boolean i) throws Exception {
    instructor = i;
    update.updateData(insertSQL(),fieldValues());
  }

  /*
  *the grade manipulations in the student side
  */

   public ResultSet getStudentGrades(String level, Hashtable ht) throws Exception
   {
              // Level "NONE" adds tacomment and secretcomment, "TA" adds tacomment only, and any
              // other level adds neither. The ascending assignid order is what fetchStudentGrade
              // relies on.
              String q="SELECT assignid,grade ,egrade ,partials ,comment " ;
              if( level.equals("NONE")) q+=",tacomment ,secretcomment\n";
              else   if( level.equals("TA")) q+=",tacomment \n";
              return query.queryDataOpen(q+
            "from grades where course=? and accesscode=? ORDER BY  assignid ",course,ht.get("accesscode"));
   }





  /**
   * This walks a cursor from getStudentGrades in step with the requested assignment ids. Requests
   * must come in increasing order, and the cursor must already sit on a row when finish is true.
   * The return value says whether rows remain and must be passed back in on the next call. With
   * rows 1,3,5, requests 1,2,3 give a match, then blanks, then a match.
   */
  public boolean fetchStudentGrade(ResultSet grades,String level, Hashtable ht,String assign,boolean finish) throws Exception
  {
      int assignid=Integer.parseInt(assign);
      // skip the rows of assignments before the requested one
      while(finish  && assignid>grades.getInt("assignid")) finish =grades.next();
      // When finish is false the short-circuit keeps the exhausted cursor from being read. A
      // requested id below the current row gets blanks and leaves the cursor where it is.
      if(!finish || assignid!=grades.getInt("assignid"))
           {
            ht.put("grade",""); ht.put("egrade",""); ht.put("partials","");ht.put("comment","");
                         ht.put("tacomment","");   ht.put("secretcomment","");
           }
        else
         {
           ht.put("grade",getS_up_database(grades,"grade"));
           ht.put("egrade",getS_up_database(grades,"egrade"));
           ht.put("partials",getS_up_database(grades,"partials"));
           ht.put("comment",getS_up_database(grades,"comment"));
           if( level.equals("NONE"))
             {
               ht.put("tacomment",getS_up_database(grades,"tacomment"));
               String ScComment=getS_up_database(grades,"secretcomment");
               if(ScComment==null) ScComment="";
               ht.put("secretcomment",ScComment);
             }
         else   if( level.equals("TA"))
             {ht.put("tacomment",getS_up_database(grades,"tacomment"));ht.put("secretcomment","");}
          else
              {ht.put("tacomment","");ht.put("secretcomment","");}
         }
       return finish;
    }

  /**
     * This function retrieves a string from the database without throwing exception
     * It returns the empty string instead.
     */
  public static String getS_up_database(ResultSet rs,String k)
  {
   // Any failure, such as a missing column, yields "" as well. The result is never null, so
   // callers can call equals on it directly.
   String ret="";
   try{
           ret=rs.getString(k);
           if(ret==null)  ret="";
        }catch(Exception e){}
   return ret;
 }

/**
 * This function fills a hashtable with the student's grade
 * for the current assignment
 */

 public void getStudentGrade(String level, Hashtable ht) throws Exception
  {
      String q="SELECT grade ,egrade ,partials ,comment " ;
      if( level.equals("NONE")) q+=",tacomment ,secretcomment\n";
      else   if( level.equals("TA")) q+=",tacomment \n";
      ResultSet res=query.queryDataOpen(q+
            "from grades where course=? and assignid=? and accesscode=?",course,assignid,ht.get("accesscode"));

       // Only the first matching row is used. With no row every field is set to "".
       if(res.next())
         {
           ht.put("grade",getS_up_database(res,"grade")); 
           ht.put("egrade",getS_up_database(res,"egrade"));
           ht.put("partials",getS_up_database(res,"partials"));
           ht.put("comment",getS_up_database(res,"comment"));
           if( level.equals("NONE"))
             {
               ht.put("tacomment",getS_up_database(res,"tacomment"));  
               String ScComment=getS_up_database(res,"secretcomment");
               if(ScComment==null) ScComment="";
               ht.put("secretcomment",ScComment);
             }
        else   if( level.equals("TA"))
             {  ht.put("tacomment",getS_up_database(res,"tacomment"));
                ht.put("secretcomment","");
             }
         else
              { ht.put("tacomment",""); ht.put("secretcomment","");}
         }
       else  
          {ht.put("grade",""); ht.put("egrade",""); ht.put("partials","");ht.put("comment","");
                         ht.put("tacomment","");  ht.put("secretcomment","");
          }
	
   }


/*
* fields used in data base grade  filling
*/

   public ResultSet openAssignmentGrades()throws Exception
   {
         // Every student of the course is paired with the one assignment, and no grade columns are
         // read. Open must be matched by closeAssignmentGrades.
         query.Open() ;
        return query.queryDataOpen("SELECT  s.accesscode, s.firstname, s.midname, s.lastname, s.email, s.class, s.dept, \n"+
            "a.url ,a.assignid ,a.grbase ,a.weight \n"+
                    "from assignments a , students s \n"+
                    "where a.course=?  and s.course=? \n"+
                   " and a.assignid=? ORDER by s.lastname,s.firstname",course,course,assignid) ;
   } 
   public  void closeAssignmentGrades()throws Exception
    {  
          query.Close() ;
     } 
    /**
     * These names follow the column order of openAssignmentGrades.
     */
    public String assignmentGradesFields()throws Exception
    { return " accesscode, firstname, midname, lastname, email, class, dept,url ,assignid ,grbase ,weight";
    } 
    
    
    
    
    
    
/*
* fields used in data base grade  filling
*/

   public ResultSet assignments()throws Exception
   { 
        return query.queryDataOpen("SELECT  a.assignid,a.type, a.url ,a.commenturl  ,a.grbase ,a.weight, a.publish\n"+
            "from  assignments a \n"+ 
                    "where a.course=? ORDER BY assignid ",course );
             
   } 
    public String assignmentsFields()throws Exception
    { return "assignid , type ,url,commenturl, grbase ,weight,publish";
    } 

// returns grade information for student
  public ResultSet studentGrades(String accesscode,String level)throws Exception
   { 
            String q="SELECT  g.accesscode,\n" +
                    "a.assignid,a.type, a.url ,a.commenturl  ,a.grbase ,a.weight, a.publish,\n"+
            "g.grade ,g.egrade ,g.partials ,g.comment ";
          if( level.equals("NONE")) q+=",g.tacomment ,g.secretcomment\n";
          else   if( level.equals("TA")) q+=",g.tacomment \n";
             q+=  "from grades g, assignments a \n"+
                   "where a.course= g.course  and g.course=? "+
                   "and g.accesscode=? and a.assignid=g.assignid ";
          
         return query.queryDataOpen(q,course,accesscode)  ;
   } 
    /**
     * Any level other than NONE or TA yields "", an empty field list.
     */
    public String studentGradesFields(String level)throws Exception
    { 
          if( level.equals("NONE") ) return "assignid , type ,url,commenturl, grbase ,weight,grade ,egrade ,partials ,comment ,tacomment ,secretcomment";
           else if( level.equals("TA") ) return "assignid , type ,url,commenturl, grbase ,weight,grade ,egrade ,partials ,comment ,tacomment ";
	   else return "";
    } 

  /**
   * All errors are swallowed, so a missing row and a failed query both return "".
   */
  public String getSecretComment(String accesscode, String assignid, String course ) throws Exception {

    // Query string
    String q;

    q = (new StringBuffer()).append("SELECT secretcomment  from ").
           append(getTableName()).
           append(" WHERE accesscode=? ").
           append("AND assignid =? ").
           append("AND course=?").toString();

    try {
      ResultSet dbrs = query.queryData(q,accesscode,assignid,course);
      String temp;

      // If entry was found
      if( dbrs.next() ) {
                temp= getS_up_database(dbrs,"secretcomment"); 

		// may be null
		if( temp == null ) temp = "";
                return temp;
      }


    } catch (Exception e) {
     // make sure that no exceptions are thrown
   }
 return "";
 }


    public boolean checkGradeCustomization() throws Exception{

    ResultSet res;
    res=query.queryDataOpen("SELECT grdtype from courses where title=?",course);
     
     if(res.next() ){
      if( getS_up_database(res,"grdtype").equals("customized")) return true; 
    }

     return false;
    }


      /**
       * Only the options and the closing tag are produced, so the caller must emit the opening
       * select. Labels are HTML-escaped and ordered by points.
       */
      public String courseCustomizedGradesHtml() throws Exception{
    
    String answer="";
    ResultSet res;
    res=query.queryDataOpen("SELECT  grade,points from customizedgrades where course=? ORDER BY points",course);
     
     while(res.next() ){
      answer+="<option> "+Util.escapeHtml(getS_up_database(res,"grade"));
    }

     return answer+"</select>";
    }
    
    
      public ResultSet getCustomizedGrades() throws Exception{
    return query.queryDataOpen("SELECT  grade,points from customizedgrades where course=? ORDER BY points",course);
}

    /**
     * This fills ht with grade label to points and returns the highest points, which is never
     * below 0. Rows arrive by ascending points, so a repeated label keeps its higher value. Points
     * must parse as numbers or Double.valueOf throws.
     */
    public double getCustomizedGradePairs(String course, Hashtable ht) throws Exception{
    
    ResultSet res;
    double max=0.0;
    res=query.queryDataOpen("SELECT  grade,points from customizedgrades where course=? ORDER BY points",course);
     
     while(res.next() ){
      Double a=Double.valueOf(getS_up_database(res,"points"));
      if(a.doubleValue()>max) max=a.doubleValue();
      ht.put(getS_up_database(res,"grade"),a);
    }

     // An empty grade string maps to 0 points, so lookups of blank grades find an entry.
     ht.put("",Double.valueOf("0"));
     return max;
    }
    
     /**
      * This picks the key whose value is the largest one in (0, max]. For example, {A:4, B:3, C:2}
      * with max 3.5 gives "B". It returns "" when no value qualifies. Keys and values are paired
      * by position, so both enumerations must come from the same unmodified table.
      */
     String selectMaxSmall(Hashtable ht, double max) throws Exception{

     String candidate="",key;
     double maxv=0.0,v;

     Enumeration keys, values;
     values=ht.elements();
     keys=ht.keys();
    
    while( values.hasMoreElements() ){
      key=(String)keys.nextElement();
      v=((Double)values.nextElement()).doubleValue();
      if(v>maxv && v<=max){ maxv=v; candidate=key;}
    }


     return candidate;

  }


   /**
   * This method returns the average for a student taking in to account the grading table
   */
  public String calculateAverage(String accesscode, Hashtable  h ) throws Exception
   {
          // This is set before any query, so the key is present even if the method throws or
          // returns early.
          h.put("assigncount","unknown");
 
          String q="SELECT  c.grdtype, c.extracredits,a.type ,a.grbase ,a.weight, a.publish, \n"+
            "g.grade ,g.egrade ,g.partials "+
            "from grades g, assignments a, courses c  \n"+ 
                   "where c.title=a.course AND a.course=g.course AND g.course=? "+
                   "and g.accesscode=? and a.assignid=g.assignid ";
            ResultSet grades;
          grades = query.queryData(q,course,accesscode)  ;

          int assigncount=0;
          double av=0.0, percAverage=0.0, grade=0,base=0,extra=0,totalWeight=0,currentW; 
          // The scale is 100, or the highest customized points once customization is detected.
          double expectedW=100; // grading scale; the highest customized grade points when customized
          boolean weighted=false,unweighted=false,ggisNull=false,gbisNull=false,noWeight;
          String c;
          boolean customization=false;
          boolean eCredits=false;

          Hashtable cgrades= new Hashtable(); 

     while(grades.next())
        { 
          // Only assignments whose publish value is not "NO" count toward the average.
          if(!getS_up_database(grades,"publish").equals("NO"))
            {
  
            // Customization is detected once, from the first published row, and the grade table is
            // loaded only then. eCredits likewise latches on once any row says YES.
            if(!customization &&   getS_up_database(grades,"grdtype").equals("customized") )                 
               {
			customization=true;
                        expectedW=getCustomizedGradePairs(course, cgrades);
                        
               }
             if(!eCredits &&   getS_up_database(grades,"extracredits").equals("YES") )  eCredits=true;
                 
             if(customization)
		{                        
                        // In customized mode grade, grbase and, with extra credits, egrade must
                        // each be a label in customizedgrades or empty. Any other value finds no
                        // entry, and the cast then throws.
                        grade=((Double)cgrades.get(getS_up_database(grades,"grade"))).doubleValue();
                        base=((Double)cgrades.get(getS_up_database(grades,"grbase"))).doubleValue(); 
                           if (eCredits)             
                               extra=((Double)cgrades.get(getS_up_database(grades,"egrade"))).doubleValue(); }                
                else
                {
                  // getDouble returns 0 for SQL NULL, so wasNull is what tells a missing grade
                  // from a real 0. A non-numeric value is also treated as missing.
                  try {
                    grade=grades.getDouble("grade");
                    ggisNull=grades.wasNull();
                  } catch (Exception e2) { ggisNull=true; }
     	          try {
                    base=grades.getDouble("grbase");
                    gbisNull=grades.wasNull();
                  } catch (Exception e2) { gbisNull=true; }
                 if (eCredits)  {
                               try {
                             extra=grades.getDouble("egrade");
                           } catch (Exception e2) { extra=0; }
                        }      
		}
                  // Rows without a grade are not counted. A missing grading base falls back to
                  // 100.
                  if( !ggisNull )          
                       { if(gbisNull)base=100.0;    // default  grading base

                         currentW=0.0;
                         try{
                          currentW=grades.getDouble("weight");
                         noWeight=grades.wasNull();} catch (Exception e2) { noWeight=true;}

                        // weighted and unweighted assignments cannot be mixed
                        if(noWeight) 
                            {   if(weighted) return "NAP w";  
                                 unweighted=true;
                             }
                            else
                            {   if(unweighted) return "NAP W";   
                                 weighted=true;
                            }

                         if(base==0) return "NAP:/0"; // avoid dividing by a zero grading base
                         // A worked example of the per-assignment score. Grade 45 with extra 5 on
                         // base 50 at scale 100 gives (45+5)*(100/50) = 100. If that assignment
                         // has weight 30, av becomes 100*30/100 = 30 and totalWeight grows by 30.
                         av=(grade+ extra)*(expectedW/base);
						if (weighted)
						{
                         av=av*currentW/100;
                         totalWeight+=currentW;
						}
                         percAverage+=av;
                         ++assigncount;
                       }
			}
          }

        q="NAP";
        if( assigncount != 0 )
          {
          // Weighted results are renormalised by the weight actually counted. For example, 80% at
          // weight 30 and 60% at weight 20 add up to 24+12 = 36, and 36*100/50 = 72. Unweighted
          // results are the plain mean of the per-assignment percentages.
          if(weighted)  percAverage*=100/totalWeight;
             else percAverage /= assigncount;
          }

          // The average is mapped back to the highest grade label it reaches. The ABSENT and
          // PRESENT labels are replaced by the average times 100, truncated. With no counted
          // assignment the average is 0, no label qualifies, and the result is "" rather than
          // "NAP".
          if(customization) {      c=selectMaxSmall(cgrades, percAverage);
                                  if(c.equals("ABSENT") || c.equals("PRESENT"))  
                                   q= Integer.toString((int)(percAverage*100.0)); 
                                    else  q=c;
                            }   
          else if( assigncount != 0 )  q=Integer.toString( (int)(percAverage) );  
         if(weighted) h.put("WEIGHTED","YES"); else h.put("WEIGHTED","NO");
         h.put("assigncount",Integer.toString( assigncount));    
          return q;
        }

  
      /**
     *This function select all the  grades for one assigment in increasing order
     **/    
   public ResultSet allGrades(String assignid)throws Exception
     {  
           return query.queryData("SELECT  grade from grades  \n"+
                    "where course=? AND assignid=?  ORDER BY grade",course,assignid) ;

      }   
 
      /**
     *This function select all the student averages for the class given in this object in increasing order
     **/    
   public ResultSet allAverages()throws Exception
     {  
           return query.queryData("SELECT  average from performances  \n"+
                    "where course=? AND  average <> 'NAP%' ORDER BY average",course) ;
        
      }     
      /**
     *This function select all the student averages and ranks for the class given in this object in  increasing order
     **/    
   public ResultSet ranks()throws Exception
     {  
           return query.queryData("SELECT s.accesscode, s.firstname,s.midname,s.lastname, p.average from performances p,students s  \n"+
                    "where  p.course=? AND  s.course=? AND s.accesscode=p.accesscode AND   p.average <> 'NAP%' ORDER BY p.average ",course,course) ;
        
      }      
      /**
     *This function  fetchs important informations for student performance matrix
     **/    
  public void studentPerformance(String accesscode, Hashtable  h, String average) throws Exception
   {
          
          // The stored average is not used. The average passed in is put into h instead.
          String finalgrade,remark,taremark,secretremark;
          ResultSet perform;

            String q="SELECT  finalgrade ,average ,remark ,taremark,secretremark "+
            "from performances  \n"+ 
                   "where course=? "+
                   "and accesscode=? ";
          perform = query.queryData(q,course,accesscode)  ;

       if(perform.next())
         { 
           finalgrade=getS_up_database(perform,"finalgrade");
           if(finalgrade==null)  finalgrade="";
           remark=getS_up_database(perform,"remark");
           if(remark==null)  remark="";
           taremark=getS_up_database(perform,"taremark") ;
           if(taremark==null)  taremark="";
           secretremark=getS_up_database(perform,"secretremark") ;
           if(secretremark==null)  secretremark="";
              h.put("finalgrade",finalgrade);
              h.put("average",average);
              h.put("remark",remark);
              h.put("taremark",taremark);
              h.put("secretremark",secretremark);
       
          }
       else
            {h.put("finalgrade",""); h.put("average",""); h.put("remark",""); 
              h.put("taremark",""); h.put("secretremark","");
            }
     return;
    }       
 
      /**
     *This function gets performance information for the student and updates the average if option is set 
     **/    

  public void studentPerformanceReadSet(String accesscode, Hashtable  h, String option) throws Exception
   {
          
          String  average;
          
           average=this.calculateAverage(accesscode,h); 

           // The row is updated first and inserted only when no row was changed.
           if( option.equals("WRITEAVERAGE") )   // update, or insert if no row exists
             {
             if(update.updateData("UPDATE performances  SET average=? WHERE  accesscode=? and course=?",average,accesscode,course )==0)
              update.updateData(" INSERT INTO performances  (accesscode,course,average) VALUES (?,?,?)",accesscode,course,average);
             } 
          this.studentPerformance(accesscode ,   h,   average);
     return;
    }  
         
      /**
     *This function calculates all the class averages and updates the performance table  
     **/    


  public int calculateAllaverages()throws Exception
   { 
         ResultSet accesscodes ;
    
         String average;         
         int assigncount=0;
          Hashtable  h;
          String q="SELECT accesscode from students  where course=? ";
            accesscodes = query.queryDataOpen(q,course)  ;
            h= new Hashtable();
            
        while( accesscodes .next() )
             {  
               q=getS_up_database(accesscodes,"accesscode");
               ++assigncount;
               average=this.calculateAverage(q,h);  
                if(update.updateData("UPDATE performances  SET average=? WHERE  accesscode=? and course=?",average,q,course )==0)
                                 update.updateData(" INSERT INTO performances  (accesscode,course,average) VALUES (?,?,?)",q,course,average);
             }

             return assigncount;
   }    


  /**
   * Course and accesscode come from fields, not from the members. Only when secret is true is
   * secretremark written.
   */
  public void updatePerformance(boolean secret) throws Exception{
     String average,finalgrade,secretremark,taremark,remark, course,accesscode;

         average= (String)fields.get("average")  ;
	 finalgrade=(String)fields.get("finalgrade") ;
     	 secretremark=(String)fields.get("secretremark") ; 
	 taremark=(String)fields.get("taremark")  ;  
	 remark=  (String)fields.get("remark");  
	 course= (String)fields.get("course") ;     
      accesscode=(String) fields.get("accesscode") ;
      if(secret)
        { 
          if(update.updateData("UPDATE performances  SET average=?, finalgrade=?, secretremark=?, taremark=?, remark=?"+
                 "  WHERE  accesscode=? and course=?",average,finalgrade,secretremark,taremark,remark,accesscode,course)==0)
                      update.updateData(" INSERT INTO performances  (accesscode,course,average,finalgrade,remark,taremark,secretremark) VALUES (?,?,?,?,?,?,?)",
                       accesscode,course,average,finalgrade,remark,taremark,secretremark);
        }
       else
          {
          if(update.updateData("UPDATE performances  SET average=?, finalgrade=? ,taremark=?"+
           " ,remark=?  WHERE  accesscode=? and course=?",average,finalgrade,taremark,remark,accesscode,course)==0)
                  update.updateData(" INSERT INTO performances  (accesscode,course,average,finalgrade,remark,taremark) VALUES (?,?,?,?,?,?)",
                        accesscode,course,average,finalgrade,remark,taremark);

          }
       
 return;
}

   
   /**
    * returns the assignment id corresponding to the gradeid
    * if the grade is valid else returns null
    **/   

  public static String checkGradeID(String gradeid) throws Exception {

    // Query string to find the grade
    String q =  (new StringBuffer()).append("SELECT assignid from ").
           append(tablename).
           append(" WHERE grade =?").toString();

    try {
      ResultSet rs = query.queryData(q,gradeid);

      // If a grade was found, return its assignment id
       if(rs.next()) return  getS_up_database(rs,"assignid");
     
    } catch (Exception e) {
      throw e;
    }// end try

    return null;
  }
  

  /*
   * Returns the maximum assignment id
   *
   */
  public int findMaxAI() throws Exception {
    // This returns 0 when the course has no grade rows.
    ResultSet rs = records("assignid", "course=?","",course);
     int maxt=0;
     while(rs.next())
      {
        int t= rs.getInt("assignid");
        if(t>maxt) maxt=t;
      }

    return maxt;
  }

    /*
   * Returns the correct grading base for an asssignment
   * used for  teacher
   */
  public String gradingBase()
   {
      if(fields.get("egrade")!= null)return (String)fields.get("egrade");
        else return "";
  }

  /*
   * Returns the list of grades for a course
   *
   */
  public ResultSet listGrades(boolean istar) throws Exception {
    // With istar every column is returned. listGradesFields then depends on the instructor flag
    // for its names.
    String sort ,q="assignid,grade,comment,tacomment,secretcomment";
    if(istar) q="*";
    sort="assignid";

    return records(q,"course=?",sort,course);
  }
 
  /*
   * Returns the list of field names for a list grades query
   *
   */
  public String listGradesFields(boolean istar) throws Exception {
    if(istar)return getFieldNames();
    else
      return "assignid,grade,comment,tacomment,secretcomment";
  }

  

  /*
   * Returns the query of fields for a class list
   *
   */
  public ResultSet classList(String course) throws Exception {
    return records("weight,egrade,lastname,email,tacomment,secretcomment",
                       "course=?",
                       "lastname,firstname",course);
  }

  /*
   * Returns the list of field names for a class list query
   *
   */
  public String classListFields(String course) throws Exception {
    return "weight,egrade,lastname,email,tacomment,secretcomment";
  }

/*
   * Returns the query of fields for a password class list
   *
   */
  public ResultSet classPasswordList(String course) throws Exception {
    return records("assignid,weight,egrade,lastname,email,tacomment,systemslogin,notes",
                       "course=?",
                       "lastname,firstname",course);
  }

  /*
   * Returns the list of field names for a class list query
   *
   */
  public String classPasswordListFields(String course) throws Exception {
     return "assignid,weight,egrade,lastname,email,tacomment,systemslogin,notes";
  }

/* *
 * make the majordomo list
 */
 
  public String majordomoList(String course, String[] listt) throws Exception
  {
  // listt needs at least three slots. Slot 1 gets rows without systemslogin, slot 2 gets rows with
  // a login but no email, and slot 0 gets escaped emails, each followed by a comma.
  listt[0]="";listt[1]="";listt[2]="";
  ResultSet mails=records("weight,egrade,lastname,email,systemslogin",
                       "course=?",
                       "lastname,firstname",course);
  while(mails.next()){
  if(getS_up_database(mails,"systemslogin").equals("")) listt[1]+=Util.escapeHtml(getS_up_database(mails,"weight")+" "+getS_up_database(mails,"egrade")+" "+getS_up_database(mails,"lastname"))+"<br>";
   else if(getS_up_database(mails,"email").equals("")) listt[2]+=Util.escapeHtml(getS_up_database(mails,"weight")+" "+getS_up_database(mails,"egrade")+" "+getS_up_database(mails,"lastname"))+"<br>";
   else  listt[0]+=Util.escapeHtml(getS_up_database(mails,"email"))+",";
    course+=course;
 }
 return course;
 
  
  
  }
  
     /*
   * Returns the query of fields for a majordomo query
   *
   */
  public String majordomoListFields(String course) throws Exception {
     return "assignid,weight,egrade,lastname,email,tacomment,systemslogin,notes";
  }

 





  /*
   *  Returns answers to surveys
   */

    public void surveyAnswers(Hashtable h,String course,String surveyname) throws Exception
    {
     ResultSet ans=query.queryData("SELECT qid,answer FROM answers WHERE course=?"+
                                       " AND surveyname=?  ORDER BY qid ",course,surveyname);

     String  idans, old;

      while( ans.next() )
            { 
               // Counts are kept per question and answer pair, so question 3 answered "yes" twice
               // gives "3Ayes" → "2". Existing counts in h are added to and must be numeric.
               idans=getS_up_database(ans,"qid")+"A"+getS_up_database(ans,"answer");
               old=(String)h.get(idans);
			if(old==null) old="1";
                       else   old=Integer.toString(Integer.parseInt(old)+1);
                 h.put(idans,old);

             }
    }

 



}
