package gs.cache;

/**
 * ID table entry kept by the student cache
 */
class ID {

	/**
	 * Milliseconds since the epoch, as from Date.getTime. It stays 0 until extendExpiration sets
	 * it.
	 */
	public long expire;	// expiration time
	public String accesscode;	// accesscode atribute in dbStudent
	public String course;

}
