/*
 * Scene showing two high-score pages: the best score and the best funds, with LEFT and RIGHT keys
 * flipping between them. update picks a random character from those whose first flag entry is
 * positive, that have flag 8 and that lack flag 256; it also loads the menu sprite sheet and
 * enters mode 0. load reads input each frame, and render draws only in mode 0. close releases the
 * sprite sheet.
 */
package app.cooking;

import app.field.PlayfieldView;
import app.core.ArrayUtil;
import java.util.Vector;
import ralrarex.android.io.SaveStore;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.SpriteSheet;

public final class RankForm extends GameForm {
	private int pickedIndex;
	public RankForm() {
		super(3);
	}

	private static final int[][] levelSlots = {{0, 2}};
	private SpriteSheet menu;
	private int frameCount;
	private int mode;
	private int scrollTick;
	private int pageIndex;

	@Override
	public final boolean update() {
		// Must come first, because the loop below and the rest of update use state2, which the
		// parent's update assigns.
		super.update();
		Vector vector = new Vector<Integer>();
		for (int i = 0; i < state2.record.charaFlags[0].length; i++) {
			if ((state2.record.charaFlags[0][i] > 0) && (this.state2.persons[i].hasFlag(8)) && (!this.state2.persons[i].hasFlag(256))) {
				vector.addElement(new Integer(i));
			}
		}
		this.pickedIndex = -1;
		// If no character qualifies, pickedIndex stays -1, and that value goes to drawCharacter.
		if (vector.size() > 0) {
			this.pickedIndex = ((Integer) vector.elementAt(ArrayUtil.random(vector.size()))).intValue();
		}
		this.menu = new SpriteSheet("img5.inf", "seb5.inf", null, null, null, null, null);
		this.menu.load(SaveStore.read(1, 3));
		this.mode = 0;
		// levelSlots is indexed by mode. Each row holds two indexes into ArrayUtil.settingCodes,
		// used as the code and the value.
		int[] slots = levelSlots[this.mode];
		if (slots != null) {
			int index = slots[0], value = slots[1];
			this.setValue(ArrayUtil.settingCodes[index], ArrayUtil.settingCodes[value]);
		}
		return true;
	}

	@Override
	public final void render(Graphics graphics) {
		super.render(graphics);
		// Centres a 240 by 240 area on the screen and moves it 13 pixels down, so every coordinate
		// below is relative to that area.
		graphics.translate((this.screen.getWidthPercent() - 240) / 2 + 0, (this.screen.getHeightPercent() - 240) / 2 + 13);
		try {
			Font font = graphics.getFont();
			long score = this.state2.getBestScore();
			if (this.pageIndex == 1) {
				score = this.state2.getBestFunds();
			}
			if (this.mode == 0) {
				this.state2.drawWindow(graphics, 200, 170, 0, "高分 " + (this.pageIndex + 1) + "/2");
				PlayfieldView.drawTile(graphics, 1, 44 - this.frameCount % 20 / 5, 42, this.state2.sprites.sprites[1], 3, 16);
				PlayfieldView.drawTile(graphics, 1, this.frameCount % 20 / 5 + 193, 42, this.state2.sprites.sprites[1], 1, 18);
				String index = "最高通关点数";
				if (this.pageIndex == 1) {
					index = localizeWithCount("<0>年为止的最高资金", 15);
				}
				graphics.setColor(Graphics.rgb(60, 100, 200));
				graphics.drawText(index, 120.0F - font.stringWidth(index) / 2.0F, 59.0F);
				this.menu.draw(graphics, 29.0F, 78.0F, 0);
				this.menu.animations[4].draw(graphics, 53.0F, 158.0F, this.scrollTick);
				this.menu.animations[5].draw(graphics, 184.0F, 158.0F, this.scrollTick);
				// Wraps on the frame count of animation 4, which also drives animation 5, so both
				// stay on the same frame.
				this.scrollTick = (this.scrollTick + 1) % this.menu.animations[4].getFrameCount();
				String str1 = this.state2.record.texts[this.pageIndex];
				// The character and effect are drawn only when the stored name differs from that
				// page's default name.
				if (!str1.equals(ArrayUtil.defaultNames[this.pageIndex])) {
					this.state2.drawCharacter(graphics, 120, 157, 4, this.state2.getAnimFrame(4, this.frameCount), this.pickedIndex, 0, -1);
					this.state2.drawEffect(graphics, 120, 127, 53, this.frameCount);
				}
				graphics.setColor(Graphics.rgb(0, 0, 60));
				graphics.drawText(str1, 120.0F - font.stringWidth(str1) / 2.0F, 166.0F);
				graphics.setColor(Graphics.rgb(60, 100, 200));
				graphics.drawText("高分", 58.0F, 186.0F);
				String str0 = "";
				if (this.pageIndex == 0) {
					str0 = formatAmount("P", score);
				} else if (this.pageIndex == 1) {
					str0 = formatYuan(score);
				}
				graphics.setColor(Graphics.rgb(200, 100, 60));
				// Right-aligned so that the text ends at x = 186. Page 0 uses formatAmount with
				// "P", and page 1 uses formatYuan.
				graphics.drawText(str0, 186.0F - font.stringWidth(str0), 186.0F);
			}
		} finally {
			graphics.translate(0, 0);
		}
	}
	@Override
	public final String toString() {
		return "RankForm:"+this.mode;
	}

	@Override
	public final int getInt(int code, int arg1) {
		return 0;
	}

	@Override
	public final boolean load() {
		super.load();
		this.frameCount = (this.frameCount + 1) % 2147483647;
		if (this.mode == 0) {
			if (this.componentInfo.isPressed(InputManager.KEY_LEFT)) {
				// Adding 2 before the modulo keeps the result non-negative, so going left from
				// page 0 gives (0 - 1 + 2) % 2 = 1.
				this.pageIndex = (this.pageIndex - 1 + 2) % 2;
			} else if (this.componentInfo.isPressed(InputManager.KEY_RIGHT)) {
				this.pageIndex = (this.pageIndex + 1) % 2;
			} else if (this.state2.pressed(2)) {
				// Checked only when neither arrow is pressed. Popping the top scene and returning
				// its result ends this form.
				return this.timer.finishTop();
			}
		}
		return true;
	}
	@Override
	public final boolean close() {
		super.close();
		if (this.menu != null) {
			// Nulling the sheet after release means a second close skips the release call.
			this.menu.release();
		}
		this.menu = null;
		return true;
	}

	@Override
	public final void setValue(int code, int value) {
	}
}
