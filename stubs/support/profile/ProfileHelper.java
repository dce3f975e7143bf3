/*
 * STAND-IN for support.profile.ProfileHelper, a class of an unknown outside SDK that is not available.
 * The app only calls the static factory create(Context) (BatterySaverActivity) and never uses the result,
 * so this stand-in only creates a new instance.
 */
package support.profile;

import android.content.Context;

public class ProfileHelper {

    public static ProfileHelper create(Context context) {
        return new ProfileHelper();
    }
}
