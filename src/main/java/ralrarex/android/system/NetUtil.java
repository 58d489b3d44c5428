package ralrarex.android.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;

/**
 * 网络工具。
 * <p>
 * HTTP requests to the game's server. The server answers "NG" when it refuses a request; that
 * answer, like an HTTP status other than 2xx, is a failure. The place of the last failure (source
 * file and line) goes into the error report.
 * </p>
 */
public final class NetUtil {

	/** 最后一次请求失败的原因。 */
	private static Throwable lastError;

	private NetUtil() {
	}

	/** 当前的网络类型（ConnectivityManager.TYPE_*），没有连接时为 -1。 */
	public static int getType() {
		ConnectivityManager manager = (ConnectivityManager) IApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 发送请求。
	 * 
	 * @param url
	 *            地址
	 * @param body
	 *            POST 的内容，可以为 null
	 * @param post
	 *            true 时 POST，false 时 GET
	 * @return 回答的内容
	 * @throws IOException
	 *             连接失败，状态不是 2xx，或者回答为 "NG…"
	 */
	public static byte[] request(String url, byte[] body, boolean post) throws IOException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setRequestMethod(post ? "POST" : "GET");
				if (post) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/octet-stream");
					OutputStream out = connection.getOutputStream();
					try {
						if (body != null) {
							out.write(body);
						}
					} finally {
						out.close();
					}
				}
				int status = connection.getResponseCode();
				if (status < 200 || status >= 300) {
					throw new IOException("HTTP " + status);
				}
				InputStream in = connection.getInputStream();
				byte[] answer;
				try {
					answer = StreamUtil.readAll(in);
				} finally {
					in.close();
				}
				if (answer.length >= 2 && answer[0] == 'N' && answer[1] == 'G') {
					throw new IOException("NG");
				}
				return answer;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			lastError = e;
			throw e;
		} catch (RuntimeException e) {
			lastError = e;
			throw e;
		}
	}

	/** 最后一次失败的源文件名，还没有失败时为 null。 */
	public static String getErrorSource() {
		StackTraceElement place = place();
		return place == null ? null : place.getFileName();
	}

	/** 最后一次失败的行号，不明时为 -1。 */
	public static int getErrorLine() {
		StackTraceElement place = place();
		return place == null ? -1 : place.getLineNumber();
	}

	/** 最后一次失败的最初的原因抛出的地方。 */
	private static StackTraceElement place() {
		if (lastError == null) {
			return null;
		}
		Throwable cause = lastError;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		StackTraceElement[] trace = cause.getStackTrace();
		return trace.length == 0 ? null : trace[0];
	}
}
