package b.b.b.a.a;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad SDK's ad request; there is no ad network here. Only what the app calls:
 * the builder a_2, its field a whose collection d holds test-device ids, and b() to build.
 */
public class d {
	public final Set<String> d = new HashSet<String>();

	public static class a_2 {
		public final d a = new d();

		public d b() {
			return a;
		}
	}
}
