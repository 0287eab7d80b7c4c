package com.cyvarix.next.data;

public final class R {
	public static final class string {
		public static final int google_play_intent_target=2131230750;


		public static final int profile_url=2131230746;
		public static final int section_photo_content_feed_url=2131230745;
		public static final int section_content_feed_url=2131230748;
		public static final int sections_feed_url=2131230749;
		public static final int single_content_item_url=2131230747;
		public static final int multiple_child_content=2131230754;

		// Device services for each environment
		public static final int prod_device_services=2131230752;
		public static final int qa_device_services=2131230753;
		public static final int stage_device_services=2131230751;
		public static final int dev_device_services=2131230755;


	}
}
