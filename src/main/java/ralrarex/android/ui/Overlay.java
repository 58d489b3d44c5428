package ralrarex.android.ui;

import ralrarex.android.core.Painter;
import ralrarex.app.config.AppConfig;

/**
 * 调试信息。
 * <p>
 * A painter over the whole view that, while {@code AppConfig.debugOverlay} is on, writes the
 * current scene's status and the key bits held in the top left corner.
 * </p>
 */
public class Overlay extends Painter {

	public void drawOverlay(Graphics g) {
		if (!AppConfig.debugOverlay) {
			return;
		}
		GameView view = GameView.getInstance();
		String status = view == null ? "" : view.getStatusTitle() + " / " + view.getStatusText();
		g.setColor(255, 255, 255);
		g.drawOutlined(status + " keys=" + Integer.toHexString(InputManager.getInstance().getKeys()),
				x + 2, y + 2, Graphics.rgb(0, 0, 0), 17);
	}
}
