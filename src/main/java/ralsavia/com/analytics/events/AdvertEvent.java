/*
 * A value type keyed on location and type only. equals and hashCode agree on those two fields and
 * treat null as equal to null, so events work as keys in hash maps and sets.
 */
package ralsavia.com.analytics.events;

/**
 * An advert start recorded by CaldalinTracker until its impression arrives. Events with the same location and type
 * are equal, whatever their time, so an impression finds the start it belongs to.
 */
public class AdvertEvent {

	private final String location;
	private final String type;
	private final long time;

	public AdvertEvent(String location, String type, long time) {
		this.location = location;
		this.type = type;
		this.time = time;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AdvertEvent)) {
			return false;
		}
		AdvertEvent other = (AdvertEvent) o;
		return equal(location, other.location) && equal(type, other.type);
	}

	@Override
	public int hashCode() {
		// The location hash times 31 plus the type hash, with null counting as 0. time is left out
		// to match equals; otherwise equal events could land in different buckets.
		return (location == null ? 0 : location.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
