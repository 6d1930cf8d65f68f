/*
 * Caches up to size dbUser objects keyed by login, with the same round-robin slot eviction as the
 * other caches. On a miss, get loads the user and gives it a new random idnum through setIdNumber.
 * setIdNumber keeps drawing SecureRandom longs while existId finds the value held by another login
 * through dbUser.checkUserID. checkIdExpiration has an empty body, so get always accepts a cached
 * user. add, update and delete write through dbUser and then adjust userht.
 */
package gs.cache;

import gs.db.dbUser;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

public class UserCache {
	static int miss = 0;
	static int hit = 0;
	public static int size = 20;
	static Hashtable userht = new Hashtable(size);
	static Hashtable index = new Hashtable(size);
	static int counter = 0;

	public static void clear() {
		userht.clear();
		index.clear();
		counter = 0;
	}

	public static synchronized void putIntoCache(String name, dbUser s) {
		try {
			String idtemp = Integer.toString(counter);
			String tempgslogin = (String)(index.get(idtemp));
			index.remove(idtemp);
			// An empty slot makes tempgslogin null, and Hashtable.remove(null) throws, which the
			// empty catch absorbs.
			userht.remove(tempgslogin);
		} catch (Exception bb) {}
		index.put(Integer.toString(counter), name);
		userht.put(name, s);
		counter++;
		counter%=size;
	}

	public static synchronized dbUser get(String gslogin) throws Exception, IOException {
		dbUser	s=null;
		s = (dbUser) userht.get(gslogin);

		if (s == null) {
			try {
				s = new dbUser(gslogin);
				// The ID is assigned before caching, so a cached user always carries an idnum set
				// by this cache.
				setIdNumber(gslogin, s);
				putIntoCache(gslogin, s);
			} catch (Exception e) {
				throw e;
			}
			miss++;
		} else hit++;
		checkIdExpiration(gslogin);
		return s;
	}

	public static String getIdNumber(String gslogin) throws Exception {
		// Throws a NullPointerException when the login is not cached.
		return ((dbUser)userht.get(gslogin)).idnum;
	}

	public static synchronized void setIdNumber(String gslogin, dbUser s)
	throws Exception {
		Random r = new SecureRandom();
		long l = r.nextLong();
		while (existId(l,	gslogin))	{
			l = r.nextLong();
		}
		s.idnum = Long.toString(l);
	}

	public static synchronized void checkIdExpiration(String gslogin) {}

	public static boolean existId(long l, String gslogin) throws Exception {
		// A null login from checkUserID means no user holds this ID, so existId returns false and
		// the value can be used.
		String login = dbUser.checkUserID(Long.toString(l));
		if (login != null && login != gslogin) return true;
		return false;

	}



	public static void delete(String gslogin) throws Exception {
		dbUser.delete(gslogin);
		userht.remove(gslogin);
	}

	public static void add(dbUser s) throws Exception {
		s.add();
		userht.put(s.gslogin, s);
	}

	public static void update(dbUser s) throws Exception {
		 // Rekeys by "oldgslogin", so a renamed user leaves no stale entry.
		 userht.remove(s.fields.get("oldgslogin"));
		s.update();
		userht.put(s.gslogin, s);
	}
}
