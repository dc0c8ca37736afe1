package tw.com.beltetia.sdk.libs;

import android.util.Log;

import dalvik.system.DexClassLoader;

final class ContainerClassLoader extends DexClassLoader {

	public ContainerClassLoader(PSDKApplication psdkApplication, String dexPath, String soPath, ClassLoader parent) {
		super( dexPath, psdkApplication.getDir("dex", 0).getAbsolutePath(), soPath.replace("files", "lib"), parent);
		Log.e("ContainerClassLoader", parent.toString());
		Log.e("路路路dexPath", dexPath+"");
		Log.e("路路路optimizedDirectory", psdkApplication.getDir("dex", 0).getAbsolutePath() + "");
		Log.e("路路路soPath_lib", soPath.replace("files", "lib") + "");
	}


}
