package com.dalrito.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the phone's own part of Android, which Robolectric records, lacks or fakes: the
 * phone has Bluetooth LE with the adapter on, opens the activity an intent names, creates, starts
 * and destroys the app's service when the app asks (like Android, on the main looper after the
 * calling code has returned), takes an open activity away as the system does, tells the
 * wallpaper's width, has a media scanner that leaves a file at its file address, and lets the
 * real TabHost run.
 */
public class Phone {

	private static ServiceController<? extends Service> running;
	private static int startId = 0;
	private static final HashMap<Activity, ActivityController<?>> opened = new HashMap<Activity, ActivityController<?>>();

	public static void setUp() {
		running = null;
		opened.clear();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		opened.put(controller.get(), controller);
		return controller.get();
	}

	/** The system takes an open activity away, as when it reclaims memory or the task is removed. */
	public static void destroy(Activity activity) {
		opened.remove(activity).pause().stop().destroy();
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class PhoneContext extends ShadowContextImpl {

		@Implementation
		protected int getWallpaperDesiredMinimumWidth() {
			return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		}

		@Implementation
		protected ComponentName startService(final Intent service) {
			post(new Runnable() {
				public void run() {
					if (running == null) {
						try {
							running = Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
						} catch (ClassNotFoundException e) {
							throw new IllegalStateException(e);
						}
					}
					running.startCommand(0, ++startId);
				}
			});
			return super.startService(service);
		}

		@Implementation
		protected boolean stopService(Intent service) {
			post(new Runnable() {
				public void run() {
					if (running != null) {
						ServiceController<? extends Service> stopping = running;
						running = null;
						stopping.destroy();
					}
				}
			});
			return super.stopService(service);
		}
	}

	@Implements(MediaStore.class)
	public static class MediaScanner extends ShadowMediaStore {

		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	/** Lets the real TabHost add its tabs (Robolectric's own shadow fakes addTab). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
