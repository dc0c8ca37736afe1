/*
 * Application that can splice a class loader for PaymentApp.apk into the app's loader chain and
 * serve that APK's assets, resources and theme in place of its own. LoadApk sets the path, makes a
 * ContainerClassLoader the parent of the app's class loader, then calls loadResources. RemoveApk
 * puts the saved parent back and drops the overrides. getClassLoader, getAssets, getResources and
 * getTheme return the loaded versions while they are set and fall back to the defaults otherwise.
 * Configuration, low-memory and terminate callbacks are passed to delegate by reflection when one
 * is set.
 */
package tw.com.beltetia.sdk.libs;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PSDKApplication extends Application {

	public final String TAG = "PSDKApplication";
	private String dexPath;
	private AssetManager mAssetManager;
	private Resources mResources;
	private Resources.Theme mTheme;
	private ClassLoader oldLoader;
	private ClassLoader newLoader;
	/**
	 * Static, so the original parent and the injected loader outlive any one instance, and the
	 * ContainerClassLoader is built once per process.
	 */
	private static Object oldParentLoaderOfOldLoader;
	private static Object newParentLoaderOfOldLoader = null;
	public int sdkVersion = 3;
	private Object delegate;
	public String dataSchema;

	public int wvResult;

	/**
	 * While false, getPackageName returns an empty string; onCreate sets it to true.
	 */
	private static boolean isopen = true;
	private Context baseContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		baseContext = base;
	}

	@Override
	public String getPackageName() {
		if(!isopen)
			return "";
		return getBaseContext().getPackageName();
	}

	@Override
	public synchronized void onCreate() {

		Log.e("MyCardSDK", TAG + ".onCreate()");
		super.onCreate();
		isopen = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (delegate == null)
			return;
		try {
			// getDeclaredMethod searches only delegate's own class, so an inherited
			// onConfigurationChanged is not found and the exception is only logged.
			Method method = delegate.getClass().getDeclaredMethod(
					"onConfigurationChanged", Configuration.class);
			method.invoke(delegate, newConfig);
		} catch (Exception e) {
			Log.e("MyCardSDK", TAG + ".onConfigurationChanged()", e);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (delegate != null)
			try {
				Method method = delegate.getClass().getDeclaredMethod(
						"onLowMemory");
				method.invoke(delegate);
			} catch (Exception e) {
				Log.w("MyCardSDK", "onLowMemory()", e);
			}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (delegate == null)
			return;
		try {
			Method method = delegate.getClass().getDeclaredMethod(
					"onTerminate");
			method.invoke(delegate);
		} catch (Exception e) {
			Log.e("MyCardSDK", TAG + ".onTerminate()", e);
		}
	}

	public void LoadApk() {
		Log.e("MyCardSDK", TAG + ".LoadApk()");
	    // Prefers external app storage. If both directories are null, dexPath keeps whatever value
	    // it had before.
	    if (getExternalFilesDir(null) != null) {
	        dexPath = new File(getExternalFilesDir(null), "PaymentApp.apk").getAbsolutePath();
	    } else if (getFilesDir() != null) {
	        dexPath = new File(getFilesDir(), "PaymentApp.apk").getAbsolutePath();
	    }

		try {
			Log.e("MyCardSDK", TAG + " : getClassLoader() = " + getClassLoader().toString());
			Log.e("MyCardSDK", TAG + " : getClass().getClassLoader() = " + getClass().getClassLoader().toString());

			oldLoader = getClass().getClassLoader();

			// Insert the APK loader as the parent of the app's own class loader
			Smith<Object> parentField = new Smith<Object>(oldLoader, "parent");
			// Only the first call creates the loader, and its parent is whatever the app loader's
			// parent was at that moment.
			if(newParentLoaderOfOldLoader == null) {
				newParentLoaderOfOldLoader = new ContainerClassLoader(this, dexPath, baseContext.getFilesDir().getAbsolutePath(), (ClassLoader)parentField.get());
			}
			// Saves the current parent so RemoveApk can restore it. Call RemoveApk between two
			// LoadApk calls, because this saves whatever parent is in place at the time.
			oldParentLoaderOfOldLoader = parentField.get();
			parentField.set(newParentLoaderOfOldLoader);
			// Read back from the field so that getClassLoader returns the injected loader from now
			// on.
			newLoader = (ClassLoader) parentField.get();
			loadResources();

		} catch (Exception e) {
			Log.e("MyCardSDK", TAG + " : " + e.toString());
		}
	}
	
	public void RemoveApk(){
		Log.e("MyCardSDK", TAG + ".RemoveApk()");
		Log.e("MyCardSDK", "移除APK加載資料，替換回App原始資料");

		try {
			Smith<Object> parentField = new Smith<Object>(oldLoader, "parent");
			parentField.set(oldParentLoaderOfOldLoader);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("MyCardSDK", TAG + ".RemoveApk : " + e.toString());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			Log.e("MyCardSDK", TAG + ".RemoveApk : " + e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e("MyCardSDK", TAG + ".RemoveApk : " + e.toString());
		}
		// Clearing mAssetManager also makes getResources fall back, since it checks both fields;
		// mResources itself is kept.
		newLoader = null;
		mAssetManager = null;
		mTheme = null;
	}
	

	protected void loadResources() throws InstantiationException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException {

		Log.e("MyCardSDK", TAG + ".loadResources()");

		// addAssetPath is called by reflection on a new AssetManager so that it reads from the APK
		// at dexPath.
		AssetManager assetManager = AssetManager.class.newInstance();
		assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, dexPath);
		mAssetManager = assetManager;
		// Built only once, from the first AssetManager. Later calls keep that Resources object and
		// only replace mAssetManager and mTheme.
		if (mResources == null)
			mResources = new Resources(mAssetManager, getResources().getDisplayMetrics(), getResources().getConfiguration());
		mTheme = mResources.newTheme();
		mTheme.applyStyle(android.R.style.Theme_Light_NoTitleBar_Fullscreen, true);
	}
	
	@Override
	public ClassLoader getClassLoader() {
		if(oldLoader == null){
			Log.e("MyCardSDK", TAG + " : super.getClassLoader()");
			return super.getClassLoader();
		}
		Log.e("MyCardSDK", TAG + " : " + (newLoader == null? "Oldloader":"newloader"));
		// Gives the injected parent loader while an APK is loaded, otherwise the app's own loader.
		return newLoader == null ? oldLoader : newLoader;
	}
	
	@Override
	public AssetManager getAssets() {
		return mAssetManager == null ? super.getAssets() : mAssetManager;
	}
	
	@Override
	public Resources getResources() {
		return  mResources == null || mAssetManager == null ? super.getResources() : mResources;
	}
	
	@Override
	public Resources.Theme getTheme() {
		return mTheme == null ? super.getTheme() : mTheme;
	}
}
