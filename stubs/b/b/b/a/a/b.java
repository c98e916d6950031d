package b.b.b.a.a;

/**
 * Stand-in for the ad SDK's ad listener; there is no ad network here. a() is called on the main
 * thread once an ad has loaded.
 */
public abstract class b {
	public void a() {
	}
}
