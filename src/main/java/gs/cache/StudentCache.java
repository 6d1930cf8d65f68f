/*
 * Caches dbStudent records under access code plus course, with round-robin slot eviction for up to
 * size entries. It also keeps IDht, which maps session ID strings to ID entries holding access
 * code, course and expiry. accessCheck checks the password (unless hardcoded) and the course,
 * issues a new ID, moves the student's IDht entry to it and sets the expiry one EXPIRE ahead.
 * getbyID resolves an ID to its access code, either from IDht or through dbStudent.checkStudentID.
 * It then loads the student, rejects an expired session and pushes the expiry forward.
 */
package gs.cache;

import gs.db.dbStudent;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

public class StudentCache {
	static int miss = 0;
	static int hit = 0;
	public static int size = 100;
	static Hashtable studentht = new Hashtable(size);
	static Hashtable IDht = new Hashtable(size);
	static Hashtable index = new Hashtable(size);
	static int counter = 0;
	/**
	 * 60 * 60 * 1000 = 3,600,000 milliseconds.
	 */
	public static int EXPIRE = 60 * 60 * 1000; // Every hour expires
	private static Random IDGenerator = new SecureRandom();

	public static void clear() {
		studentht.clear();
		IDht.clear();
		index.clear();
		counter = 0;
	}

	public static synchronized void putIntoCache(String accessnum, String course, dbStudent s) {
		// Evicting a student also removes its session ID from IDht. An empty slot throws inside
		// the try, and the empty catch absorbs it.
		try {
			String temp = Integer.toString(counter);
			String tempresp = (String)(index.get(temp));
			index.remove(temp);
			dbStudent st = (dbStudent) studentht.get(tempresp);
			st.makeIDHardCopy();
			IDht.remove(st.idnum);
			studentht.remove(tempresp);
		} catch (Exception bb) {}
		index.put(Integer.toString(counter), accessnum+course);
		studentht.put(accessnum+course, s);
		putIDIntoCache(accessnum, course, s);
		counter++;
		counter%=size;
	}

	/**
	 * put the student's ID into the ID table
	 */
	public static synchronized void putIDIntoCache(String accessnumber, String course,dbStudent s) {
		ID id = new ID();
		id.accesscode=accessnumber;
		id.course = course;
		// The entry's expire stays 0 until extendExpiration sets it.
		IDht.put(s.idnum, id);
		try	{
			s.makeIDHardCopy();
		} catch (Exception f) {}
	}

	/**
	 * update the cache
	 */
	public static void updateCacheID(String oldIDNum, String IDNum, dbStudent s) {
		try {
			// The old ID is removed before the new one is added, so the previous session ID no
			// longer resolves through IDht.
			IDht.remove(oldIDNum);
		} catch (Exception r)	 {}
		s.idnum = IDNum;
		putIDIntoCache(s.accesscode, s.course, s);
	}

	/**
	 * return accessNumber
	 */
	public static String loadCacheFromID(String IDnum) throws Exception {
		try {
			dbStudent st = dbStudent.checkStudentID(IDnum);
			putIntoCache(st.accesscode, st.course, st);
			return st.accesscode;
		} catch (Exception e)	 {
			// Any failure, including an unknown ID, is replaced by this user-facing message.
			throw new Exception("Illegal ID checked!. This may be because of the followings;<br><ul><li>You do not have access privileges to use the system, or,<li>Time expired since you last touched to the system, or,<li> System updates are done while you are using the system,</ul> Please try to login again!");
		}
	}

	public static void extendExpiration(String IDnum, dbStudent s) throws Exception {
		long expire = (new Date()).getTime() + EXPIRE;
		ID id = (ID) IDht.get(IDnum);
		// Throws a NullPointerException when IDnum has no entry in IDht.
		id.expire=expire;
		s.expire=expire;
	}

	/**
	 * check if IDnumber is time expired
	 */
	public static void checkExpiration(long expires) throws Exception {
		long global =(new Date()).getTime();
		// Expired means strictly earlier than now; an expiry of 0 is always expired.
		if (expires < global) {
			throw new Exception(" Expired ID checked!.");
		}
	}

	/**
	 * return access number
	 */
	public static String findAccessNumber(String IDnum) throws Exception {
		ID id = (ID) IDht.get(IDnum);
		// On a cache miss, the lookup goes to the database, which also caches the student again.
		if (id == null) return loadCacheFromID(IDnum);
		return id.accesscode;
	}

	public static dbStudent getbyID(String IDnum, String course)
	throws Exception , IOException {
		dbStudent st = StudentCache.get(findAccessNumber(IDnum), course);
		// The expiry is checked before it is extended, so an expired session cannot be renewed by
		// using it.
		checkExpiration(st.expire);
		extendExpiration(IDnum, st);
		return st;
	}

	// course is needed for chance that student may be registered under more
	// than one distinct course.

	public static void revert(String accessnum, String course) throws Exception, IOException {
		dbStudent st=(dbStudent) studentht.get(accessnum+course);
		if (st != null) studentht.remove(accessnum+course);
	}

	public static dbStudent get(String accessnum, String
	course) throws Exception, IOException {
		dbStudent	s = (dbStudent) studentht.get(accessnum+course);
		if (s == null) {
			try	{
				s = new dbStudent(accessnum, course);
				putIntoCache(accessnum, course, s);
			} catch (Exception e) {
					// dbStudent not found
				throw e;
			}
			miss++;
		} else hit++;
		return s;
	}

	public static String accessCheck(String course, String accessnum, String gspwd, boolean hardcoded) throws Exception  {
		dbStudent st = get(accessnum, course);
		if (hardcoded)	{
			// Hardcoded access skips the password and checks only that the student's course
			// matches.
			if	(!course.equals(st.course)) throw new Exception("GS:accesscheck:DENY");
		} else {
			if (!gspwd.equals(st.gspwd)	||	!course.equals(st.course)) throw new Exception("GS:accesscheck:DENY");
		}
		// Each successful check issues a new ID, which replaces the student's previous one.
		String id = getNextID();
	// cache update
		updateCacheID(st.idnum, id, st);
		extendExpiration(id, st);
		return id;
	}
	
	public  synchronized static String  getNextID() {
 		long l = (new Date()).getTime();
		// A random long followed by the current milliseconds, so -42 and time 1000 give "-421000".
		return Long.toString(IDGenerator.nextLong()) +Long.toString(l);
	}

	public static void delete(String id, String course) throws Exception {
		dbStudent.delete(id, course);
		studentht.remove(id+course);
	}

	public static void add(dbStudent s) throws Exception {
		// Writes only to the database; the student enters the cache on a later get.
		s.add();
	}

	public static void update(dbStudent s) throws Exception {
		// Rekeys the entry by "oldaccesscode", so a changed access code leaves no stale entry.
		studentht.remove(s.fields.get("oldaccesscode")+s.course);
		s.setIdentification();
		s.update();
		studentht.put(s.accesscode+s.course, s);
	}
}
