package gs.admin;

import gs.db.U;
import gs.db.dbUser;

/**
 * Administration of the system itself.
 */
public class gAdmin {

/**
 * Creates the first user, 'admin', a super user with the given password.
 */
public static void insertFirstUser(String password) throws Exception {
	dbUser first=new dbUser();
	first.fields=dbUser.getEmptyFields();
	first.fields.put("gslogin","admin");
	first.fields.put("gspwd",password);
	first.fields.put("privilige",Integer.toString(U.SUPER));
	first.add();
}

}
