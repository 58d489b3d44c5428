package app.cooking;

import app.core.ArrayUtil;

import java.io.IOException;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.InputManager;

/**
 * The title scene (scene id 1). It lists the two save slots; the cursor keys move between them.
 * Choosing an empty slot begins a new game there. Choosing a used one opens the save-slot menu
 * (CookingScreen mode 16): continue loads the slot, start over begins a new game in it, and both
 * go on to the board (BoardScreen, scene id 2); delete empties the slot. Back asks to quit.
 * BootForm hands on to this scene (ArrayUtil.home), and CookingScreen mode 5 returns to it.
 */
public final class TitleForm extends GameForm {
	/** The slot under the cursor: 0 or 1. */
	private int cursor;

	public TitleForm() {
		super(1);
		// The side bar shows its site button (button 2) under this left label; holding it opens the save transfer.
		this.title = "网站";
	}

	/** True when the slot holds neither a save nor an auto save. */
	private static boolean isEmpty(int slot) {
		return ArrayUtil.record.settings[6 + slot] == -1 && ArrayUtil.record.settings[8 + slot] == -1;
	}

	/** True when the slot's auto ("中断") save is newer than its save: continue loads it. */
	private static boolean autoIsNewer(int slot) {
		return ArrayUtil.record.settings[8 + slot] > ArrayUtil.record.settings[6 + slot];
	}

	/** Date and money of the save that continue would load, from the slot directory. */
	private static String describe(int slot) {
		if (isEmpty(slot)) {
			return localize("没有数据");
		}
		boolean auto = autoIsNewer(slot);
		// stored as year * 10000 + month * 100 + week, all zero-based
		int date = ArrayUtil.record.settings[(auto ? 8 : 6) + slot];
		String money = ArrayUtil.record.texts[(auto ? 8 : 4) + slot];
		return localizeAndJoin("<0>年<1>月<2>周", (date / 10000 + 1) + "\t" + (date % 10000 / 100 + 1) + "\t" + (date % 100 + 1))
				+ " " + formatMoney("元", Long.parseLong(money));
	}

	@Override
	public final boolean update() {
		super.update();
		this.entry = null;
		return true;
	}

	@Override
	public final void render(Graphics g) {
		super.render(g);
		g.setColor(Graphics.rgb(246, 254, 255));
		g.fillRect(0, 0, this.screen.getWidthPercent(), this.screen.getHeightPercent());
		// Centres the 240x240 layout, as BootForm does.
		g.translate((this.screen.getWidthPercent() - 240) / 2, (this.screen.getHeightPercent() - 240) / 2);
		int[] box = layoutSimple(g, 200, 96, localize("选择存档"), 8, 6, 6, 4);
		for (int slot = 0; slot < 2; slot++) {
			int y = box[6] + 2 + slot * 34;
			if (slot == this.cursor) {
				g.setColor(Graphics.rgb(255, 86, 63));
			} else {
				g.setColor(Graphics.rgb(30, 30, 30));
			}
			g.drawText(localizeAndJoin("存档数据<0>", String.valueOf(slot + 1)), box[9] + 8, y, 0);
			g.drawText(describe(slot), box[9] + 8, y + 16, 0);
		}
		g.translate(0, 0);
	}

	@Override
	public final boolean load() {
		super.load();
		if (this.entry != null) {
			// The slot menu has closed: back leaves result at -1 whatever was chosen before it.
			int choice = this.entry.result == -1 ? -1 : this.entry.selectedIndex;
			this.entry = null;
			if (choice == 0) {
				return continueGame();
			}
			if (choice == 1) {
				return startGame();
			}
			if (choice == 2) {
				ArrayUtil.deleteGame(this.cursor);
			}
			return true;
		}
		if (this.componentInfo.isRepeated(InputManager.KEY_UP) || this.componentInfo.isRepeated(InputManager.KEY_DOWN)) {
			this.cursor = (this.cursor + 1) % 2;
		} else if (this.componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
			ArrayUtil.currentSlot = this.cursor;
			ArrayUtil.saveSlotName = String.valueOf(this.cursor + 1);
			if (isEmpty(this.cursor)) {
				return startGame();
			}
			this.entry = new CookingScreen(16);
			return switchTo(this.entry);
		} else if (ArrayUtil.pressed(2)) {
			this.timer.requestExit();
		}
		return true;
	}

	/** An empty slot, or start over: a new game in the current slot. */
	private boolean startGame() {
		ArrayUtil.newGame();
		return showBoard();
	}

	/** Continue: loads the slot's newer save. */
	private boolean continueGame() {
		try {
			ArrayUtil.loadGame(autoIsNewer(this.cursor));
		} catch (IOException e) {
			return selectByKey("读取失败了。");
		}
		// The board reloads its entities once after a load.
		ArrayUtil.saves.ints[0] = 1;
		return showBoard();
	}

	/** A new board for the game, which replaces the title on the stack. */
	private boolean showBoard() {
		ArrayUtil.mapView = new BoardScreen();
		return this.timer.replaceStack(ArrayUtil.mapView);
	}

	@Override
	public final String toString() {
		return "TitleForm:" + this.cursor;
	}
}
