/*
 * Performs blocking GET requests. getByHttpURLConnection appends any parameters to the query,
 * opens the connection and returns the body only for status 200, otherwise null. It reads that
 * body through readString and disconnects in every case, including when an exception is thrown.
 */
package tw.com.beltetia.paymentsdk.https;

import android.content.ContentValues;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpURLConnection {

	/**
	 * GET strUrl(有 params 時加在網址的 query)，回傳 200 的內容，其他狀態回傳 null
	 */
	public static String getByHttpURLConnection(String strUrl, ContentValues params) throws IOException {
		if (params != null) {
			// Uri.Builder encodes each key and value, so a URL u with the pair a=1 becomes u?a=1;
			// the values are read back with getAsString.
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			for (String key : params.keySet())
				builder.appendQueryParameter(key, params.getAsString(key));
			strUrl = builder.build().toString();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			// getResponseCode sends the request; any status other than 200 gives null rather than
			// an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return readString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 讀完 is 的內容(UTF-8)後關閉
	 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int i;
		// Copies the stream in chunks of up to 1024 bytes until read returns -1, then decodes all
		// the bytes at once as UTF-8, so a character split across chunks stays whole.
		while ((i = is.read(buffer)) != -1)
			body.write(buffer, 0, i);
		is.close();
		return body.toString("UTF-8");
	}
}
