/*
 * Loads the downloaded APK. It puts optimized code in the app's private "dex" directory and looks
 * for native libraries where every "files" in soPath becomes "lib", so /data/data/pkg/files
 * becomes /data/data/pkg/lib.
 */
package tw.com.beltetia.sdk.libs;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

final class ContainerClassLoader extends DexClassLoader {

	public ContainerClassLoader(PSDKApplication psdkApplication, String dexPath, String soPath, ClassLoader parent) {
		super( dexPath, psdkApplication.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), soPath.replace("files", "lib"), parent);
		Log.e("ContainerClassLoader", parent.toString());
		Log.e("···dexPath", dexPath+"");
		Log.e("···optimizedDirectory", psdkApplication.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath() + "");
		Log.e("···soPath_lib", soPath.replace("files", "lib") + "");
	}


}
