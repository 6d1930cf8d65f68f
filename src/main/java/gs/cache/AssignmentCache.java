/*
 * Caches up to size dbAssignment objects under the key assignment id plus course, and loads them
 * from the database on a miss. Eviction is round-robin: index maps slot strings "0" to "size-1" to
 * keys, and counter names the next slot to overwrite. So the entry added size insertions earlier
 * is dropped, however often it is used. add, update and delete write through dbAssignment and then
 * change the table directly, leaving index and counter alone.
 */
package gs.cache;

import gs.db.dbAssignment;
import gs.db.dbGrade;

import java.io.IOException;
import java.util.Hashtable;

public class AssignmentCache {
	static int miss = 0;
	static int hit = 0;
	public static int size = 30;
	static Hashtable assignmentht = new Hashtable(size);
	static Hashtable index = new Hashtable(size);
	static int counter = 0;

	public static void clear() {
		assignmentht.clear();
		index.clear();
		counter = 0;
	}

	public static synchronized void putIntoCache(String assignid, dbAssignment assignment) {
		try {
			// On the first pass through the slots, index holds nothing, so tempass is null and
			// Hashtable.remove(null) throws a NullPointerException, which the empty catch absorbs.
			// With size 30, the 31st insertion reuses slot "0" and evicts the first key.
			String idtemp = Integer.toString(counter);
			String tempass = (String)(index.get(idtemp));
			index.remove(idtemp);
			assignmentht.remove(tempass);
		} catch (Exception es) {}
		index.put(Integer.toString(counter), assignid);
		assignmentht.put(assignid, assignment);
		counter++;
		// Keeps counter in 0..size-1.
		counter%=size;
	}

	/**
	 * Helping method for the cache <code>dbAssignment</code> objects This
	 * method does not modify DB. It revert the current dbAssignment object to
	 * previous value if possible.
	 */
	public static void revert(String assignid, String course) throws Exception,  IOException {
		// Only drops the cached object under the key assignid, so a later get for that key reloads
		// it from the database.
		dbAssignment tempass =(dbAssignment) assignmentht.get(assignid);
		if (tempass != null) assignmentht.remove(assignid);
	}

	public synchronized static dbAssignment get(String name, String course) throws Exception, IOException {
		dbAssignment	assignment = (dbAssignment) assignmentht.get(name+course);
		if (assignment == null) {
			try {
				assignment = new dbAssignment(name, course);
				putIntoCache(name+course, assignment);
			} catch (Exception e) {
			// dbAssignment not found
				throw e;
			}
			miss++;
		} else hit++;
		return assignment;
	}

	public static void delete(String id, String course) throws Exception {
		dbAssignment.delete(id, course);
		dbGrade.delete(id, course);
		// The key stays in its index slot until that slot is overwritten; evicting it then removes
		// nothing.
		assignmentht.remove(id+course);
	}

	public static void add(dbAssignment s) throws Exception {
		s.add();
		assignmentht.put(s.assignid+s.course, s);
	}

	public static void update(dbAssignment s) throws Exception {
		// Removes the entry under the old id first, because setIdentification and update may
		// change the key. This way a renamed assignment leaves no stale entry.
		assignmentht.remove(s.fields.get("oldassignid")+s.course);
		s.setIdentification();
		s.update();
		assignmentht.put(s.assignid+s.course, s);
	}
}
