package ralrarex.app.config;

import java.nio.charset.StandardCharsets;

import ralrarex.android.io.Choice;

/**
 * 应用设置。
 * <p>
 * The server address is a setting: the system property {@code sushi.serverUrl}, else the first
 * line of the packaged file {@code assets/server.txt}; null when neither is there (every request
 * then fails). It is the base to which requests append "&amp;ver=100&amp;…", for example
 * {@code http://127.0.0.1:8765/save?dev=local} for the stand-in server in stubs/server. The debug
 * switches come from the system properties {@code sushi.debug} and {@code sushi.profiling}.
 * </p>
 */
public final class AppConfig {

	/** 设置本身，交给需要设置的功能。 */
	public static final AppConfig instance = new AppConfig();

	/** 是否在画面上显示调试信息（启动画面中按键 2 切换）。 */
	public static boolean debugOverlay;

	/** 调试模式。 */
	public static boolean debugMode = Boolean.getBoolean("sushi.debug");

	/** 是否测量性能。 */
	public static boolean profiling = Boolean.getBoolean("sushi.profiling");

	/** 启动出错后，输入管理器选择的项目。 */
	public static int startChoice;

	/** 服务器的地址。 */
	public static String serverUrl = loadServerUrl();

	private AppConfig() {
	}

	private static String loadServerUrl() {
		String url = System.getProperty("sushi.serverUrl");
		if (url == null) {
			byte[] bytes = Choice.open(3, true, "server.txt");
			if (bytes != null) {
				url = new String(bytes, StandardCharsets.UTF_8).trim();
				int end = url.indexOf('\n');
				if (end != -1) {
					url = url.substring(0, end).trim();
				}
			}
		}
		return url;
	}
}
