package kankan.wheel;

/**
 * Wrapper class for application resource identifiers.
 */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		/** Wheel background */
		public static final int wheel_bg = 0x7f020000;
		public static final int wheel_val = 0x7f020001;
	}

	public static final class string {
		public static final int app_name = 0x7f030001;
		public static final int hello = 0x7f030000;
	}
}
