/*
 * STAND-IN for helper.profile.ProfileHelper, a class of an unknown outside SDK that is not available.
 * The app only calls the static factory getInstance(Context) (MemBoostActivity) and never uses the result,
 * so this stand-in only keeps one instance per process.
 */
package helper.profile;

import android.content.Context;

public class ProfileHelper {

    private static ProfileHelper instance;

    public static synchronized ProfileHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileHelper();
        }
        return instance;
    }
}
