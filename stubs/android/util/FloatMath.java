package android.util;

/**
 * Stand-in for android.util.FloatMath, which the Android SDKs after API 22 no longer ship:
 * float versions of java.lang.Math, as CusGestureParser calls them.
 */
public class FloatMath {
	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
