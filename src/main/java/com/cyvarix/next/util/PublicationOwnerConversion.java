/*
 * Maps a publication name to a short owner code by case-insensitive substring matching, falling
 * back to a shared default when no name matches.
 */
package com.cyvarix.next.util;

public class PublicationOwnerConversion {

	private static final String CHICAGO_PUB = "Chicago Tribune";
	private static final String CHICAGO_OWNER = "chinews";

	private static final String LA_PUB = "Los Angeles Times";
	private static final String LA_OWNER = "lanews";

	private static final String BALTIMORE_PUB = "Baltimore Sun";
	private static final String BALTIMORE_OWNER = "balnews";

	/**
	 * Only the city name is matched, so any publication containing "hartford" maps to this owner.
	 */
	private static final String HARTFORD_PUB = "Hartford";
	private static final String HARTFORD_OWNER = "hartnews";

	private static final String MORNING_CALL_PUB = "Allentown Morning Call";
	private static final String MORNING_CALL_OWNER = "allnews";

	private static final String DAILY_PRESS_PUB = "Daily Press";
	private static final String DAILY_PRESS_OWNER = "hrnews";

	private static final String ORLANDO_SENTINEL_PUB = "Orlando Sentinel";
	private static final String ORLANDO_SENTINEL_OWNER = "orlnews";

	private static final String SUN_SENTINEL_PUB = "South Florida Sun-Sentinel";
	private static final String SUN_SENTINEL_OWNER = "soflanews";

	private static final String DEFAULT_OWNER = "sharednews";

	/**
	 * The tests run in a fixed order and the first match wins: LA, Chicago, Baltimore, Hartford,
	 * Morning Call, Daily Press, Orlando, then South Florida. For example, "The Baltimore Sun
	 * Media" contains "baltimore sun" and gives balnews. A null publication throws
	 * NullPointerException.
	 */
	public static String getOwnerFromPublication(String publication) {

		return publication.toLowerCase().contains(LA_PUB.toLowerCase()) ? LA_OWNER : publication
				.toLowerCase().contains(CHICAGO_PUB.toLowerCase()) ? CHICAGO_OWNER : publication.toLowerCase()
				.contains(BALTIMORE_PUB.toLowerCase()) ? BALTIMORE_OWNER : publication.toLowerCase()
				.contains(HARTFORD_PUB.toLowerCase()) ? HARTFORD_OWNER : publication.toLowerCase()
				.contains(MORNING_CALL_PUB.toLowerCase()) ? MORNING_CALL_OWNER : publication.toLowerCase()
				.contains(DAILY_PRESS_PUB.toLowerCase()) ? DAILY_PRESS_OWNER : publication.toLowerCase()
				.contains(ORLANDO_SENTINEL_PUB.toLowerCase()) ? ORLANDO_SENTINEL_OWNER : publication
				.toLowerCase().contains(SUN_SENTINEL_PUB.toLowerCase()) ? SUN_SENTINEL_OWNER : DEFAULT_OWNER;

	}
}
