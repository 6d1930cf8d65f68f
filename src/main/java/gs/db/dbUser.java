package gs.db;

import java.sql.ResultSet;
import java.util.Hashtable;

import gs.util.Util;

/**
 * One row of the users table. Values live in fields, keyed by column name; gslogin, gspwd and
 * idnum are also kept as attributes for direct access.
 */
public class dbUser extends database {


/***************************************
 ***** Attributes from Data Base ************
 **************************************/
public String  gslogin;
public String  gspwd;
public String  idnum;


static String tablename="users";
/**
* default constructor, doesnt do anything...is used for static calls
*/
	public dbUser(){}
/****************************************
* Constructor for login of user into the system.
* Loads the user with the given login from the DB;
* throws if there is no such user.
**************************************/
	public dbUser(String login) throws Exception{
			// The login goes in as a parameter, not into the SQL text. Only the first matching row
			// is loaded.
			String SQLcom="SELECT * from "+getTableName()+" WHERE gslogin =?";
			try{
				ResultSet res=query.queryData(SQLcom,login);
				if (res.next()){
					String gsloginValue=res.getString("gslogin");
					// Each NULL column is stored as "", since a Hashtable cannot hold a null
					// value.
					fields.put("gslogin",gsloginValue==null ? "" : gsloginValue);
					String gspwdValue=res.getString("gspwd");
					fields.put("gspwd",gspwdValue==null ? "" : gspwdValue);
					String idnumValue=res.getString("idnum");
					fields.put("idnum",idnumValue==null ? "" : idnumValue);
					String aclValue=res.getString("ACL");
					fields.put("ACL",aclValue==null ? "" : aclValue);
					String priviligeValue=res.getString("privilige");
					fields.put("privilige",priviligeValue==null ? "" : priviligeValue);

					String firstnameValue=res.getString("firstname");
					fields.put("firstname",firstnameValue==null ? "" : firstnameValue);
					String midnameValue=res.getString("midname");
					fields.put("midname",midnameValue==null ? "" : midnameValue);
					String lastnameValue=res.getString("lastname");
					fields.put("lastname",lastnameValue==null ? "" : lastnameValue);
					String emailValue=res.getString("email");
					fields.put("email",emailValue==null ? "" : emailValue);

					String deptValue=res.getString("dept");
					fields.put("dept",deptValue==null ? "" : deptValue);
					String urlValue=res.getString("url");
					fields.put("url",urlValue==null ? "" : urlValue);
					String picurlValue=res.getString("picurl");
					fields.put("picurl",picurlValue==null ? "" : picurlValue);
					String phoneValue=res.getString("phone");
					fields.put("phone",phoneValue==null ? "" : phoneValue);
					String roomValue=res.getString("room");
					fields.put("room",roomValue==null ? "" : roomValue);

					String systemsloginValue=res.getString("systemslogin");
					fields.put("systemslogin",systemsloginValue==null ? "" : systemsloginValue);
					String commentsValue=res.getString("comments");
					fields.put("comments",commentsValue==null ? "" : commentsValue);
					String reservedValue=res.getString("reserved");
					fields.put("reserved",reservedValue==null ? "" : reservedValue);
					// Must follow the puts, so the three attributes match the loaded fields.
					setIdentification();
				} else throw new Exception(":UserNotFound: User is not a valid user in the current DataBase!.");
			} catch (Exception e){ throw e; }
	}
//***********************************************
/**
** Copies the identification fields from the current Hashtable into the attributes.
** Take care to always do this, as Hashtables are passed by reference.
**/
	public void setIdentification(){
		gslogin=(String)fields.get("gslogin");
		gspwd=(String)fields.get("gspwd");
		idnum=(String)fields.get("idnum");
	}
//************************************************
	public void setidnum(String idnum){ fields.put("idnum",idnum);this.idnum=idnum;}
//****************************************
/**
* Checks if an idnum is in DB. Returns its login, or null if there is none.
*******************************************************/
	public static String checkUserID(String idnumtochek)throws Exception{
		String SQLcom="SELECT gslogin from "+tablename+" WHERE idnum =?";
		try{
			ResultSet resultset=query.queryData(SQLcom,idnumtochek);
			if (resultset.next()){
				String login=resultset.getString("gslogin");
				// A row with a NULL login gives "", so only null means no such idnum. With several
				// matching rows, the first login is returned.
				return login==null ? "" : login;
			}
			return null ;
		} catch (Exception e){ throw e;}
   }
/*****************************************
** Checks the existence of the given login in DB. Very simple
*****************************************/
public static boolean  existence(String loginc)throws Exception{
		String SQLcom="SELECT gslogin from "+tablename+" WHERE gslogin =?";
		ResultSet resultset=query.queryData(SQLcom,loginc);
		// True as soon as one row matches. The login is compared exactly, not as a pattern.
		if (resultset.next()) return true;
		return false ;
   }
//**************************************************
/**
** Fills up the array: recipient[] in the data system.
** Builds one statement per user whose ACL contains the given value;
** supervisors and system users (who have no group) are skipped.
*
** users.ACL and users.privilege fields are needed!
** The string is sent back
************************************************/
public String  postOffice(String ACL) throws Exception{
	int tmpi=0;
	String postad="";
    // This is a substring match: ACL "cs1" also matches a stored "cs10,cs2", and an empty ACL
    // matches every user.
    String SQL="SELECT firstname, midname, lastname,email,url,picurl, privilige from "+tablename+ " WHERE ACL like '%'||?||'%' ORDER BY lastname,firstname";
	try{
		ResultSet resultset=query.queryData(SQL,ACL);
		while (resultset.next()){
            // A NULL privilege reads as 0 through getInt.
            tmpi=resultset.getInt("privilige");
			if (tmpi!=U.SUPERVISOR && tmpi!=U.SYSTEM){
				String firstname=resultset.getString("firstname");
				String midname=resultset.getString("midname");
				String lastname=resultset.getString("lastname");
				// Missing name parts become "", so a user without a midname gets two spaces, e.g.
				// "Ann  Lee".
				postad+="recipient[n++] = new Recipient('"+Util.escapeHtml((firstname==null ? "" : firstname)+" "+(midname==null ? "" : midname)+" "+(lastname==null ? "" : lastname))+"' ";
				// TAs are labelled 'TAs'; every other privilege that gets past the filter is
				// labelled 'Faculty'.
				if (tmpi==U.TA) postad+=",'TAs','";
				else if (tmpi!=U.SYSTEM) postad+=",'Faculty','";
				String url=resultset.getString("url");
				String picurl=resultset.getString("picurl");
				String email=resultset.getString("email");
				// Each kept user adds one statement, e.g. recipient[n++] = new Recipient('Ann
				// Lee' ,'TAs','url','picurl','email');
				postad+=Util.escapeHtml(url==null ? "" : url)+"','"+Util.escapeHtml(picurl==null ? "" : picurl)+"','"+Util.escapeHtml(email==null ? "" : email)+"');";
			}
		}
		// Returns "" when no user is kept.
		return postad;
	} catch (Exception e){ throw e;}
}
//***********************************************************************
/**
* Returns an <OPTION> entry for every course title
* that is not contained in restrictedlist.
*/
public static String findRestrictedList(String restrictedlist ) throws Exception{
	    String necessary="";
	    String tmpname="";
		String SQLcom="SELECT title FROM courses ORDER BY title";
		ResultSet res=query.queryData(SQLcom);
		while (res.next()){
			String title=res.getString("title");
			tmpname=title==null ? "" : title;
			// Substring test: with restrictedlist "Math II", a course titled "Math" is left out
			// too. An empty or NULL title is always left out.
			if (restrictedlist.indexOf(tmpname)<0)
				necessary+="<OPTION>"+tmpname;
		}
	return necessary;		                               // <OPTION>Name1<OPTION>Next
}
//***************************************************************
public static Hashtable getFields(String login) throws Exception{
	// Throws when the login is not in the table.
	dbUser dbuser=new dbUser(login);
	return dbuser.getFields();
}
/***********************************************
* ATTENTION: used to generate an empty dbUser structure. Don't do anything else with it.
* Clients dbuser class is not initialized with a login or a valid db call.
***********************************************/
public static Hashtable getEmptyFields() throws Exception{
	Hashtable fields=new Hashtable();
	fields.put("gslogin","");
	fields.put("gspwd","");
	fields.put("idnum","");

	// An empty user has SYSTEM privilege, so postOffice never lists it. The keys are the same ones
	// the constructor loads.
	fields.put("privilige",Integer.toString(U.SYSTEM));
	fields.put("ACL","");

	fields.put("firstname","");
	fields.put("midname","");
	fields.put("lastname","");
	fields.put("email","");

	fields.put("dept","");
	fields.put("url","");
	fields.put("picurl","");
	fields.put("phone","");
	fields.put("room","");

	fields.put("systemslogin","");
	fields.put("comments","");
	fields.put("reserved","");

	return fields;
}

//*************************************************************************
//                 METHODS related to DATABASE interfaces
//*************************************************************************
/*****************************************
** Return a ? for each attribute value; fieldValues() gives the values. USED IN  INSERT FOR USERS!!
** for users table.
*/
public String getTableName(){ return tablename; }
/**
 * These 17 names, the 17 ?s of getFieldValues and the pairs of getSetValues must keep the same
 * count and order, as values are bound by position.
 */
public String getFieldNames(){ return "gslogin,gspwd,idnum,privilige,ACL,firstname,midname,lastname,email,dept,url,picurl,phone,room,systemslogin,comments,reserved";
 }
public String getFieldValues(){
	String stringtoreturn="?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
						   return stringtoreturn;
}
/***********************************************************************************************
 ******** GIVES THE name=? PAIRS OF THE ATTRIBUTES; fieldValues() gives their values
*************************************************************************************************/
public String getSetValues(){
	String stringtoreturn="gslogin=?,gspwd=?,idnum=?,privilige=?,ACL=?,firstname=?,midname=?,lastname=?,email=?,"+
						    "dept=?,url=?,picurl=?,phone=?,room=?,systemslogin=?,comments=?,reserved=?";
	return stringtoreturn;
}
//*************************************************************************
public String updateSQL(){
	// The ? of the condition stands for the login held before the change.
	return updateSQL("gslogin=?");
}
public void update()throws Exception{
	try{
		// fields must hold the former login under "oldgslogin". It is given for the gslogin=?
		// condition, so a user can be renamed.
		update.updateData(updateSQL(),fieldValues(fields.get("oldgslogin")));
	}catch(Exception e){throw e;}
}


public static void delete(String loginc) throws Exception{
 	// This empty instance only builds the SQL.
 	dbUser del=new dbUser();
	try{
		// Deletes every row with this login. No error is raised when none matched.
		update.updateData(del.deleteSQL("gslogin=?"),loginc);
	} catch (Exception e) {throw e;}
}
public String deleteSQL(){
	return deleteSQL("gslogin=?");
}
//*************************************************************************
/*
* Inserts the user into the DB.
*/
public void add() throws Exception{
	try{
		update.updateData(insertSQL(),fieldValues());
	}catch(Exception e){throw e;}
}
//***************************************************************************************************
//***************************************************************************************************
}
