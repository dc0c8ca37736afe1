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
	private static Object oldLoaderOfParentOld;
	private static Object newParentLoaderOfOldLoader = null;
	public int sdkVersion = 3;
	private Object delegate;
	public String dataSchema;

	public int wvResult;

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
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		if (delegate == null)
			return;
		try {
			Method localMethod = delegate.getClass().getDeclaredMethod(
					"onConfigurationChanged", new Class[] { Configuration.class });
			localMethod.invoke(delegate, new Object[] { paramConfiguration });
			return;
		} catch (Exception localException) {
			Log.e("MyCardSDK", TAG + ".onLowMemory()", localException);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (delegate != null)
			try {
				Method localMethod = this.delegate.getClass().getDeclaredMethod(
						"onLowMemory", new Class[0]);
				localMethod.invoke(this.delegate, new Object[0]);
				return;
			} catch (Exception localException) {
				Log.w("MyCardSDK", "onLowMemory()", localException);
			}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (delegate == null)
			return;
		try {
			Method localMethod = delegate.getClass().getDeclaredMethod(
					"onTerminate", new Class[0]);
			localMethod.invoke(delegate, new Object[0]);
			return;
		} catch (Exception localException) {
			Log.e("MyCardSDK", TAG + ".onTerminate()", localException);
		}
	}

	public void LoadApk() {
		Log.e("MyCardSDK", TAG + ".LoadApk()");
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
			Smith<Object> localSmith1 = new Smith<Object>(oldLoader, "parent");
			if(newParentLoaderOfOldLoader == null) {
				newParentLoaderOfOldLoader = new ContainerClassLoader(this, dexPath, baseContext.getFilesDir().getAbsolutePath(), (ClassLoader)localSmith1.get());
			}
			oldLoaderOfParentOld = localSmith1.get();
			localSmith1.set(newParentLoaderOfOldLoader);
			newLoader = (ClassLoader) localSmith1.get();
			loadResources();

		} catch (Exception localException) {
			Log.e("MyCardSDK", TAG + " : " + localException.toString());
		}
	}
	
	public void RemoveApk(){
		Log.e("MyCardSDK", TAG + ".RemoveApk()");
		Log.e("MyCardSDK", "移除APK加載資料，替換回App原始資料");

		try {
			Smith<Object> localSmith1 = new Smith<Object>(oldLoader, "parent");
			localSmith1.set(oldLoaderOfParentOld);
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
		newLoader = null;
		mAssetManager = null;
		mTheme = null;
	}
	

	protected void loadResources() throws InstantiationException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException {

		Log.e("MyCardSDK", TAG + ".loadResources()");

		AssetManager localAssetManager = (AssetManager) AssetManager.class.newInstance();
		localAssetManager.getClass().getMethod("addAssetPath", new Class[]{String.class}).invoke(localAssetManager, new Object[]{dexPath});
		mAssetManager = localAssetManager;
		if (mResources == null)
			mResources = new Resources(mAssetManager, getResources().getDisplayMetrics(), getResources().getConfiguration());
		mTheme = mResources.newTheme();
		mTheme.applyStyle(16973838, true);
	}
	
	@Override
	public ClassLoader getClassLoader() {
		if(oldLoader == null){
			Log.e("MyCardSDK", TAG + " : super.getClassLoader()");
			return super.getClassLoader();
		}
		Log.e("MyCardSDK", TAG + " : " + (newLoader == null? "Oldloader":"newloader"));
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
