package resourceids;

public final class ResourceIdB {
	/**
	 * Assigned in the static block rather than inline, so it is not a compile-time constant and is
	 * not copied into callers.
	 */
	public static final int resourceId;
	
	// Raw Android resource id
	static {
		resourceId = 2131165268;
	}
}
