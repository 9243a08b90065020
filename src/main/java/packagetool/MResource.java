package packagetool;

import android.content.Context;

/**
 * Looks resources up by type and name, for code that cannot name R directly.
 */
public class MResource {
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
