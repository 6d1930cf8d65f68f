/*
 * Caches up to size dbCourse objects keyed by course title, and loads them on a miss. The
 * round-robin eviction works as in the other caches: index maps slot numbers to titles, and
 * counter picks the slot to overwrite next. add, update and delete write through dbCourse, then
 * adjust courseht without touching index.
 */
package gs.cache;

import gs.db.dbCourse;

import java.util.Hashtable;

public class CourseCache {
	static int miss = 0;
	static int hit = 0;
	public static int size = 20;
	static Hashtable courseht = new Hashtable(size);
	static Hashtable index = new Hashtable(size);
	static int counter = 0;

	public static void clear() {
		courseht.clear();
		index.clear();
		counter = 0;
	}

	public static synchronized void putIntoCache(String coursename, dbCourse ds) {
		try {
			String idtemp = Integer.toString(counter);
			String tempresp = (String)(index.get(idtemp));
			index.remove(idtemp);
			// An empty slot makes tempresp null, and Hashtable.remove(null) throws, which the
			// empty catch absorbs.
			courseht.remove(tempresp);
		} catch (Exception e) {}
		index.put(Integer.toString(counter), coursename);
		courseht.put(coursename, ds);
		counter++;
		counter%=size;
	}

	public static synchronized dbCourse get(String coursename) throws Exception {
		dbCourse	ds = (dbCourse) courseht.get(coursename);
		if (ds == null) {
			try {
				ds = new dbCourse(coursename);
				putIntoCache(coursename, ds);
			} catch (Exception e) {
			// dbCourse	not found
				throw e;
			}
			miss++;
			courseht.put(coursename, ds);
			miss++;
		} else hit++;
		return ds;
	}

	public static void delete(String coursename) throws Exception {
		dbCourse.delete(coursename);
		courseht.remove(coursename);
	}

	public static void add(dbCourse s) throws Exception {
		s.add();
		courseht.put(s.title, s);
	}

	public static void update(dbCourse s) throws Exception {
		// Removes the entry under the old title, so renaming a course leaves no stale entry.
		courseht.remove(s.fields.get("oldtitle"));
		s.update();
		courseht.put(s.title, s);
	}
}
