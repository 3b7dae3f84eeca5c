// Stand-in for the device's per-user keyguard service (amazon.app.AmazonKeyguardManager, the
// system service "amazon_keyguard_service"). Only the members the app calls.
package amazon.app;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers whether a user's lock screen is secured, from the platform's keyguard state for that
 * user. A client binds first; the connection is reported on the main thread, like a service
 * connection.
 */
public class AmazonKeyguardManager {

    /** Told when the keyguard service is connected and disconnected. */
    public interface IAmazonKeyguardConnection {
        void onConnected();

        void onDisconnected();
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IAmazonKeyguardConnection mConnection;

    public AmazonKeyguardManager(final Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Binds to the service; onConnected follows on the main thread unless unbind comes first.
     *
     * @return true, the bind request is always accepted
     */
    public boolean bind(final IAmazonKeyguardConnection connection) {
        mConnection = connection;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnection == connection) {
                    connection.onConnected();
                }
            }
        });
        return true;
    }

    /**
     * Drops the binding and tells the bound connection that it is disconnected.
     */
    public void unbind() {
        final IAmazonKeyguardConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            connection.onDisconnected();
        }
    }

    /**
     * @return whether the given user's lock screen has a PIN, pattern or password
     */
    public boolean isKeyguardSecure(final int userId) {
        final KeyguardManager keyguardManager =
                (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure(userId);
    }
}
