/*
 * Runs the startup loading screen. update() fetches the shared singletons, loads the loading
 * artwork, fills a row of random icons and starts a background thread. That thread's run() steps
 * through the boot stages while load() and render() animate the screen once per frame. The two
 * threads share only fields: run() writes the volatile stage and the loadedSteps/loadTotal
 * progress pair, and load() and render() read them. load() hands on when stage becomes 4 and shows
 * an error when it becomes 3. run() fills the shared ArrayUtil instance with sprite sheets,
 * animations and text tables read from SaveStore slots and two archives. update() must run before
 * load(), because load() uses the key input and navigator that only update() assigns.
 */
package app.cooking;

import app.data.Mission;

import app.core.ArrayUtil;

import game.unit.BattleUnit;
import game.unit.Grid;
import game.unit.GridPosition;
import game.unit.RecordData;
import game.unit.Tile;
import game.unit.Unit;
import game.unit.Unit2;
import game.unit.Dish;
import game.unit.Entity;

import dialog.NameInputDialog;

import app.data.Quest;
import app.data.Person;
import app.data.Building;
import app.data.Venue;
import app.data.Category;
import app.data.Customer;
import app.data.Recipe;
import app.data.CookingJob;
import app.data.Event;

import java.io.InputStream;

import ralrarex.app.config.AppConfig;
import ralrarex.android.util.Archive;
import ralrarex.android.util.TextUtil;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.android.io.Choice;
import ralrarex.android.io.SaveStore;
import ralrarex.android.system.NetUtil;
import ralrarex.android.ui.Animation;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.Overlay;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.SpriteSheet;

/**
 * Boots the game: shows the loading screen while a background thread
 * updates the save data, authenticates when needed and reads the sprite
 * sheets and text tables, then hands off to the next stage.
 *
 * Stage flow:
 *  0 — decrement record.settings[5]; go to stage 2 when it reaches 0, else stage 1
 *  2 — authenticate via ArrayUtil.fetchSave and reset record.settings[5] to 30
 *  1 — load sprite sheets, parse text tables
 *  4 — loading done; the navigator hands on to gameState.home (the title)
 *  3 — show the error dialog / error screen
 */
public final class BootForm extends GameForm
        implements Runnable {

    /**
     * Per-stage index pairs into ArrayUtil.settingCodes, passed to setValue.
     */
    private static final int[][] stageTable = {
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}
    };
    /** Holds one instance of each listed class; filled on the first boot only. */
    private static ObjectList registry;

    /**
     * Pixel offset of the scrolling strip and icon row. load() keeps it in the range 0–15 and
     * wraps it to 0 on reaching 16.
     */
    private int scrollX;
    /**
     * Frame of sprite 5 drawn beside the figure during the shake animation. It is -1 when nothing
     * is shown. load() takes it from slot 7 when fadeStep reaches 4 and clears it when fadeStep
     * passes 30.
     */
    private int highlightIndex;
    /** Current stage index into stageTable. */
    private volatile int stage;
    /** Frame counter (0–15) that paces the trailing dots of the label. */
    private int frameTick;
    /** Background and artwork sprite sheet for the loading screen. */
    private SpriteSheet bootScreen;
    /** Singleton holding persistent game/player state. */
    private ArrayUtil gameState;
    /** Shared key input instance. */
    private InputManager keyInput;
    /** Navigator used to push forms (dialogs, error screens). */
    private FrameTimer navigator;
    /** Random-slot icon values displayed on the splash screen. */
    private int[] slotValues;
    /** Upper bound for random slot values. */
    private int randomSeed;
    /** Current step for the highlight shake animation; -1 = inactive. */
    private int fadeStep;
    /** Counts frames drawn by drawLoadingScreen. */
    private int tickCounter;
    /** Response of the authentication request in stage 2. */
    private byte[] saveData;
    /** Remaining pause frames before the game begins. */
    private int pauseTimer;
    /** Sub-step index while sequentially loading resources. */
    private int loadedSteps;
    /** Total number of sub-steps in stage 1. */
    private int loadTotal;
    /** Background thread that drives the async boot sequence. */
    private Thread loaderThread;
    /** Form pushed when a load error occurs after the background sheet was loaded. */
    private CookingScreen pendingLoad;
    /** Error message displayed on the error screen. */
    private String errorMessage;
    /** Exception caught during the most recent boot stage. */
    private Exception loadError;

    public BootForm() {
        super(0);
    }

    /**
     * Renders the loading/splash screen for one frame.
     * Draws the background tiles, progress bar, label, scrolling strip,
     * the animated figure and the icon row.
     */
    private void drawLoadingScreen(
            Graphics graphics, String label, int cur, int total) {
        // The value never overflows, because it wraps to 0 at Integer.MAX_VALUE: (MAX_VALUE - 1 +
        // 1) % MAX_VALUE is 0.
        tickCounter = (tickCounter + 1) % Integer.MAX_VALUE;
        int[] seam = bootScreen.sprites[1].getFrame(0, 0);
        int idx = 0;
        // Tiles sprite 1 across the whole screen width along the bottom edge. Each copy advances x
        // by the fifth value of the sprite's first frame, and the vertical position undoes the
        // current translation so the row stays on the real screen edge.
        while (idx < screen.getWidthPercent()) {
            bootScreen.draw(graphics,
                idx, screen.getHeightPercent() - graphics.getTranslateY(), 1, 0);
            idx += seam[4];
        }
        // The main artwork (sprite 0) is drawn after the tiled row, so it covers any overlap with
        // the row.
        bootScreen.draw(graphics, 0, 0, 0, 0);

        if (total > 0) {
            // The bar spans at most 70 pixels, scaled by integer division. For example, cur 5 of
            // total 25 gives 70*5/25 = 14 pixels, and cur 25 gives the full 70. The check total >
            // 0 skips the bar in stage 2, where render passes 0, 0, and avoids a division by zero.
            int barW = (70 * cur) / total;
            int barX = 64;
            int barY = 118;
            // A dark 4-pixel body covers rows 118–121. Three 1-pixel red rows at 117, 118 and 119
            // are then painted over it, and a fourth at 120, each lighter than the last. Only row
            // 121 of the dark body stays visible.
            graphics.setColor(Graphics.rgb(47, 7, 5));
            graphics.fillRect(barX, barY, barW, 4);
            graphics.setColor(Graphics.rgb(255, 0, 0));
            graphics.fillRect(barX, barY - 1, barW, 1);
            graphics.setColor(Graphics.rgb(255, 38, 28));
            graphics.fillRect(barX, barY, barW, 1);
            graphics.setColor(Graphics.rgb(255, 86, 63));
            graphics.fillRect(barX, barY + 1, barW, 1);
            graphics.setColor(Graphics.rgb(255, 120, 83));
            graphics.fillRect(barX, barY + 2, barW, 1);
        }

        // The label is drawn twice. The blue copy sits one pixel below the light copy, so it shows
        // beneath it as a shadow.
        graphics.setColor(Graphics.rgb(56, 91, 171));
        graphics.drawText(label, 91, 98, 17);
        graphics.setColor(Graphics.rgb(249, 244, 233));
        graphics.drawText(label, 91, 97, 17);

        int clipW = 151;
        // Limits the strip and icons to x 45–196 inside the centred 240-pixel area, so the strip
        // is cut off at both sides.
        graphics.setClip(45.0F, 0.0F, clipW, 240.0F);
        int sx = scrollX;
        // Each pass draws sprite 2 and then advances x by 3 (2 in the body plus the loop's
        // increment). The start is scrollX - 16, between -16 and -1, so as scrollX grows the strip
        // appears to slide right before it wraps.
        for (sx -= 16; sx < 240; ++sx) {
            bootScreen.draw(graphics, sx, 131, 2, 0);
            sx += 2;
        }

        int iconIdx = 0;
        // Picks the figure's frame from fadeStep: 0–3 gives 1, 4–7 gives 2, 8–14 gives 3, 15–19
        // gives 0, 20–26 gives 4, and anything else, including the idle -1, gives 0.
        if (fadeStep != -1) {
            if (fadeStep < 4) {
                iconIdx = 1;
            } else if (fadeStep < 8) {
                iconIdx = 2;
            } else if (fadeStep < 15) {
                iconIdx = 3;
            } else if (fadeStep < 20) {
                iconIdx = 0;
            } else if (fadeStep < 27) {
                iconIdx = 4;
            }
        }
        bootScreen.draw(graphics, 173, 128, 3, iconIdx);

        if (highlightIndex != -1) {
            // Integer.MAX_VALUE marks "no offset". The taken icon is drawn only while fadeStep is
            // 4–7, at (-13, 0) from the figure, or 8–11, at (-7, -4). Outside those ranges it is
            // hidden.
            int offX = Integer.MAX_VALUE;
            int offY = Integer.MAX_VALUE;
            if (fadeStep >= 4) {
                if (fadeStep < 8) {
                    offX = -13;
                    offY = 0;
                } else if (fadeStep < 12) {
                    offX = -7;
                    offY = -4;
                }
            }
            if (offX != Integer.MAX_VALUE) {
                bootScreen.draw(
                    graphics, 173 + offX, 128 + offY, 5, highlightIndex);
            }
        }

        // Twelve slots are drawn 16 pixels apart, starting at scrollX + 32. At scrollX 0 they
        // cover x 32 to 208. Every slot gets its background sprite 4, but only slots not set to -1
        // get an icon from sprite 5 on top.
        int slotSx = scrollX + 32;
        int slotIdx = 0;
        while (slotIdx < slotValues.length) {
            bootScreen.draw(graphics, slotSx, 134, 4, 0);
            if (slotValues[slotIdx] != -1) {
                bootScreen.draw(
                    graphics, slotSx, 134, 5, slotValues[slotIdx]);
            }
            ++slotIdx;
            slotSx += 16;
        }
        graphics.reset();
    }

    /**
     * Switches to the given stage, passing its stageTable entries
     * (resolved through ArrayUtil.settingCodes) to setValue.
     */
    private void enterStage(int n) {
        // setValue receives the two settingCodes entries that stageTable lists for the new stage.
        int[] entry = stageTable[n];
        setValue(ArrayUtil.settingCodes[entry[0]],
            ArrayUtil.settingCodes[entry[1]]);
        stage = n;
        // Restarts the frame counter, so the trailing-dot animation begins empty in each new
        // stage.
        frameTick = 0;
    }

    @Override
    public final void render(Graphics g) {
        super.render(g);
        g.setColor(Graphics.rgb(246, 254, 255));
        // Clears the whole screen and then centres a 240×240 drawing area. On a 320×480 screen the
        // translation is (40, 120). Stages 0, 3 and 4 draw nothing beyond this fill.
        g.fillRect(0.0F, 0.0F, screen.getWidthPercent(), screen.getHeightPercent());
        g.translate((screen.getWidthPercent() - 240) / 2,
            (screen.getHeightPercent() - 240) / 2);
        if (stage == 0) {
            // idle
        } else if (stage == 1) {
            String lbl = TextUtil.localize("游戏启动中");
            // Adds one dot for each multiple of 4 that frameTick exceeds. frameTick 0–4 gives no
            // dots, 5–8 gives one, 9–12 two and 13–15 three. No dots are added while the
            // end-of-boot pause is counting down.
            int dots = 4;
            while (dots < frameTick && pauseTimer == 0) {
                lbl = lbl + ".";
                dots += 4;
            }
            drawLoadingScreen(g, lbl, loadedSteps, loadTotal);
        } else if (stage == 2) {
            String lbl = TextUtil.localize("认证中");
            int dots = 4;
            while (dots < frameTick && pauseTimer == 0) {
                lbl = lbl + ".";
                dots += 4;
            }
            drawLoadingScreen(g, lbl, 0, 0);
        }
        g.translate(0, 0);
    }

    @Override
    public final boolean update() {
        super.update();
        // The singletons are fetched again each time this runs. run(), load() and render() all use
        // these fields.
        gameState = ArrayUtil.getInstance();
        keyInput = InputManager.getInstance();
        navigator = FrameTimer.getInstance();
        // Only when the shared state reports it is not loaded: prepares SaveStore, opens store 0
        // and skips five entries, then initialises and saves the game state before any stage reads
        // record.settings.
        if (!gameState.isLoaded()) {
            SaveStore.init();
            try {
                SaveStore cursor = SaveStore.open(0);
                cursor.skip();
                cursor.skip();
                cursor.skip();
                cursor.skip();
                cursor.skip();
            } catch (Throwable e1) {
                throw e1;
            }
            gameState.init();
            gameState.save();
        }
        // Clears key state left from earlier screens, then sets the repeat delay and repeat rate
        // used while this form is active.
        keyInput.reset();
        keyInput.setRepeatDelay(10);
        keyInput.setRepeatRate(4);
        bootScreen = new SpriteSheet();
        bootScreen.load(Choice.open(3, false, "load.dat"));
        tickCounter = 0;
        pauseTimer = 0;
        scrollX = 0;
        highlightIndex = -1;
        fadeStep = -1;
        // Slot values are drawn as frames of sprite 5, so the sprite's frame count is the bound
        // passed to random.
        randomSeed = bootScreen.sprites[5].frameCount();
        // The row always holds 12 slots, and each starts with a random frame of sprite 5.
        slotValues = new int[12];
        int slot = 0;
        while (slot < slotValues.length) {
            slotValues[slot] = ArrayUtil.random(randomSeed);
            ++slot;
        }
        // Stage must be 0 before the thread starts, because run() chooses its first block by
        // reading stage.
        enterStage(0);
        // pendingLoad must start as null, because in stage 3 load() uses a non-null value to tell
        // the frame after the error form was pushed.
        pendingLoad = null;
        saveData = null;
        loaderThread = new Thread(this);
        // From here on, run() works on the loader thread while load() and render() keep animating
        // on the calling thread.
        loaderThread.start();
        return true;
    }

    @Override
    public final boolean load() {
        boolean alive = true;
        super.load();
        // close() sets bootScreen to null, so this guard skips the sprite update once the artwork
        // has been released.
        if (bootScreen != null) {
            bootScreen.sprites[0].update();
        }
        // Each press of the back key flips AppConfig.debugOverlay, in every stage.
        if (keyInput.isPressed(InputManager.KEY_BACK)) {
            AppConfig.debugOverlay = !AppConfig.debugOverlay;
        }
        // Counts 0–15 and then wraps. render() uses it for the dots.
        frameTick = (frameTick + 1) % 16;
        if (stage == 3) {
            // After the error form has been pushed once, the next frame (the form closed) only polls
            // for this key mask to open SaveTransferForm, and the boot ends.
            if (pendingLoad != null) {
                if ((keyInput.getKeys() & InputManager.KEY_SOFT) != 0) {
                    navigator.push(new SaveTransferForm(loadError));
                }
                alive = navigator.finishScene(this);
            } else if (gameState.bgSheet != null) {
                if (NetUtil.getType() == -1) {
                    pendingLoad = CookingScreen.createConfirmDialog(errorMessage);
                } else {
                    pendingLoad = CookingScreen.create(errorMessage);
                }
                alive = navigator.push(pendingLoad);
            } else if (NetUtil.getType() == -1) {
                Dialog dlg = new Dialog(0, "错误");
                dlg.setMessage(errorMessage);
                // show() is assumed to block until answered. A result of 1 selects
                // AppConfig.startChoice through InputManager.
                if (dlg.show() == 1) {
                    InputManager.select(AppConfig.startChoice);
                }
                alive = navigator.finishScene(this);
            } else {
                Dialog dlg = new Dialog(0, "错误");
                dlg.setMessage(errorMessage);
                dlg.show();
                // After the dialog, the soft key, if held, opens SaveTransferForm with the caught
                // exception before the scene ends.
                if ((keyInput.getKeys() & InputManager.KEY_SOFT) != 0) {
                    navigator.push(new SaveTransferForm(loadError));
                }
                alive = navigator.finishScene(this);
            }
        } else {
            // In stage 4 the title scene replaces the boot on the navigator's stack.
            if (stage == 4) {
                navigator.replaceStack(gameState.home);
            } else {
                // The row slides 1 pixel per frame. After 16 frames every value moves one slot to
                // the right, the last one drops off and slot 0 gets a new random frame. Because
                // the row is drawn at scrollX + 32, the shift and the reset to 0 cancel out, and
                // the motion looks continuous.
                scrollX++;
                if (scrollX >= 16) {
                    scrollX = 0;
                    int shift = slotValues.length - 1;
                    for (; shift > 0; --shift) {
                        slotValues[shift] = slotValues[shift - 1];
                    }
                    slotValues[0] = ArrayUtil.random(randomSeed);
                }
                // fadeStep starts at 0 on a frame where scrollX becomes 8 and rises by one per
                // frame. At 31 it returns to -1, and scrollX is then 7. The next frame brings
                // scrollX to 8 again, so the animation repeats every 32 frames.
                if (fadeStep >= 0) {
                    fadeStep++;
                    if (fadeStep == 4) {
                        // When fadeStep reaches 4, scrollX is 12, so slot 7 is drawn at 12 + 32 +
                        // 7*16 = 156, next to the figure at 173. Its icon moves into
                        // highlightIndex and the slot is left empty.
                        highlightIndex = slotValues[7];
                        slotValues[7] = -1;
                    }
                    if (fadeStep > 30) {
                        fadeStep = -1;
                        highlightIndex = -1;
                    }
                } else if (scrollX == 8) {
                    fadeStep = 0;
                }
            }
            try {
                // Pauses about 50 ms per frame in the non-error stages. The stage 3 branch does
                // not sleep.
                Thread.sleep(50L);
            } catch (InterruptedException interrupted) {
                // Lets the checked InterruptedException leave load(), which declares no checked
                // exceptions. The call returns a RuntimeException type only so that it can follow
                // throw.
                throw sneakyThrow(interrupted);
            }
        }
        return alive;
    }

    @Override
    public final boolean close() {
        super.close();
        if (bootScreen != null) {
            // Releases only the loading artwork. The sheets run() stored in gameState stay in
            // place for later forms.
            bootScreen.release();
        }
        bootScreen = null;
        return true;
    }

    /**
     * Background boot work: update the save data, authenticate if needed,
     * load sprite sheets and text tables. Started by update().
     */
    @Override
    public final void run() {
        // Zeroes progress first, so the bar stays empty until stage 1 sets the total.
        loadTotal = 0;
        loadedSteps = 0;
        // The registry is static, so it is filled only on the first run in the process. Later
        // boots keep the same instances.
        if (registry == null) {
            registry = new ObjectList();
            registry.add(new CookingScreen());
            registry.add(new RankForm());
            registry.add(new RecordData());
            registry.add(new BattleUnit(true));
            registry.add(new Grid());
            registry.add(new Tile());
            registry.add(new NameInputDialog());
            registry.add(new Overlay());
            registry.add(new RecordData());
            registry.add(new Quest());
            registry.add(new Person());
            registry.add(new Building());
            registry.add(new Mission());
            registry.add(new Venue());
            registry.add(new Category());
            registry.add(new Customer());
            registry.add(new Recipe());
            registry.add(new CookingJob());
            registry.add(new Event());
            registry.add(new Unit2());
            registry.add(new Unit());
            registry.add(new Grid());
            registry.add(new Tile());
            registry.add(new Dish());
            registry.add(new GridPosition(-1, -1));
            registry.add(new RecordData());
            registry.add(new Entity());
        }
        try {
            // The stage blocks are separate ifs, not else-ifs. After stage 0 switches to stage 2
            // or 1, the same call carries straight on into that block. After stage 2 it continues
            // into stage 1 and then the pause. Each failure sets the error fields, switches to
            // stage 3 and returns.
            if (stage == 0) {
                try {
                    // Raises record.settings[0] to at least 100 and saves only when it was lower.
                    if (gameState.record.settings[0] < 100) {
                        gameState.record.settings[0] = 100;
                        gameState.save();
                    }
                    // Counts boots down to the next authentication. A value of 1 becomes 0 and
                    // selects stage 2, and so does any negative value. Stage 2 then stores 30, so
                    // authentication comes again after 30 more boots that reach this point.
                    gameState.record.settings[5]--;
                    gameState.save();
                    if (gameState.record.settings[5] <= 0) {
                        enterStage(2);
                    } else {
                        enterStage(1);
                    }
                } catch (Exception ex) {
                    loadError = ex;
                    errorMessage = "读取失败了。";
                    enterStage(3);
                    return;
                }
            }
            if (stage == 2) {
                try {
                    // The response is kept in saveData. After loading, its second line decides
                    // whether the short pause before the title is skipped.
                    saveData = gameState.fetchSave("-1", "0");
                    gameState.record.settings[5] = 30;
                    gameState.save();
                    enterStage(1);
                } catch (Exception ex2) {
                    loadError = ex2;
                    errorMessage = ArrayUtil.networkError();
                    enterStage(3);
                    return;
                }
            }
            if (stage == 1) {
                try {
                    // The 25 loadedSteps increments in this block match this total, so the bar
                    // reaches its full 70 pixels just before the pause.
                    loadTotal = 25;
                    loadedSteps = 0;
                    // Each sheet field may already hold a sheet from an earlier boot. That sheet
                    // is released before a new one is loaded into the same field.
                    if (gameState.bgSheet != null) {
                        gameState.bgSheet.release();
                    }
                    gameState.bgSheet = new SpriteSheet();
                    gameState.bgSheet.load(SaveStore.read(1, 1));
                    loadedSteps++;
                    if (gameState.mapSheet != null) {
                        gameState.mapSheet.release();
                    }
                    gameState.mapSheet = new SpriteSheet();
                    gameState.mapSheet.load(SaveStore.read(1, 12));
                    loadedSteps++;
                    if (gameState.sprites != null) {
                        gameState.sprites.release();
                    }
                    gameState.sprites = new SpriteSheet();
                    // Slot 14 holds an archive with the image list, animations and sprites for
                    // gameState.sprites. This part adds no progress step of its own.
                    Archive archive = new Archive(SaveStore.read(1, 14));
                    String[] imgLines = StringUtil.split(
                        new String(archive.readBytes("img.inf")), "\n");
                    int ri = 0;
                    while (ri < imgLines.length) {
                        // Each line of img.inf has every ".gif" replaced by ".png" before any name
                        // is used.
                        imgLines[ri] = StringUtil.replace(
                            imgLines[ri], ".gif", ".png");
                        ++ri;
                    }
                    gameState.imageIds = new int[imgLines.length];
                    // The first tab field of every line is parsed as the image id. A non-numeric
                    // id throws and sends the boot to stage 3.
                    int maxImgId = Integer.MIN_VALUE;
                    int ai = 0;
                    while (ai < imgLines.length) {
                        String nameId = StringUtil.split(imgLines[ai], "\t")[0];
                        int imgId = Integer.parseInt(nameId);
                        if (maxImgId < imgId) {
                            maxImgId = imgId;
                        }
                        gameState.imageIds[ai] = imgId;
                        ++ai;
                    }
                    Animation srcAnim;
                    // Arrays are sized to the largest id plus one, so ids index them directly. For
                    // ids 0, 3 and 7 the arrays have length 8, and indices 1, 2, 4, 5 and 6 stay
                    // null.
                    maxImgId++;
                    gameState.sprites.animations = new Animation[maxImgId];
                    gameState.animations = new Animation[maxImgId];
                    ai = 0;
                    while (ai < gameState.imageIds.length) {
                        String entry = imgLines[ai];
                        String[] imgTok = StringUtil.split(entry, "\t");
                        String animName = imgTok[0];
                        // The second tab field, when present, names the animation file in the
                        // archive. Otherwise the id text itself is used as the file name.
                        if (1 < imgTok.length) {
                            animName = imgTok[1];
                        }
                        gameState.animations[gameState.imageIds[ai]] =
                            new Animation(archive.readBytes(animName));
                        srcAnim = gameState.animations[gameState.imageIds[ai]];
                        // Replaces the last three characters of the name with "opt". For example,
                        // "a.png" gives "a.opt". When that file exists, it is loaded into the
                        // animation together with the shared animation array.
                        String optFile =
                            animName.substring(0, animName.length() - 3) + "opt";
                        if (archive.exists(optFile)) {
                            srcAnim.load(archive.readBytes(optFile), gameState.sprites.animations);
                        }
                        ++ai;
                    }
                    // Animation 0 is copied into the sprite sheet's slot and initialised. img.inf
                    // must list id 0, or this slot is null and the call throws, which sends the
                    // boot to stage 3.
                    gameState.sprites.animations[0] = gameState.animations[0];
                    gameState.sprites.animations[0].init();
                    // seb.inf lists one archive entry per line. Each is opened as a Sprite, in
                    // order, into gameState.sprites.sprites.
                    String[] sebLines = StringUtil.split(
                        new String(archive.readBytes("seb.inf")), "\n");
                    gameState.sprites.sprites = new Sprite[sebLines.length];
                    int si = 0;
                    while (si < sebLines.length) {
                        gameState.sprites.sprites[si] =
                            new Sprite(archive.open(sebLines[si]));
                        ++si;
                    }
                    // This archive is closed here. The text tables later come from a different
                    // archive.
                    archive.close();
                    if (gameState.frameSheet != null) {
                        gameState.frameSheet.release();
                    }
                    gameState.frameSheet = new SpriteSheet();
                    gameState.frameSheet.load(SaveStore.read(1, 15));
                    if (gameState.sheets[0] != null) {
                        gameState.sheets[0].release();
                    }
                    gameState.sheets[0] = new SpriteSheet();
                    gameState.sheets[0].load(SaveStore.read(1, 6));
                    loadedSteps++;
                    if (gameState.sheets[1] != null) {
                        gameState.sheets[1].release();
                    }
                    gameState.sheets[1] = new SpriteSheet(
                        "img0.inf", null, null, null, null, null, null);
                    gameState.sheets[1].load(SaveStore.read(1, 7));
                    loadedSteps++;
                    if (gameState.iconSheet != null) {
                        gameState.iconSheet.release();
                    }
                    gameState.iconSheet = new SpriteSheet();
                    gameState.iconSheet.load(SaveStore.read(1, 9));
                    loadedSteps++;
                    if (gameState.offsetSheet != null) {
                        gameState.offsetSheet.release();
                    }
                    gameState.offsetSheet = new SpriteSheet();
                    gameState.offsetSheet.load(SaveStore.read(1, 13));
                    // There is one offset per sprite of the sheet from slot 13. For each sprite,
                    // every row of table 0 whose column 1 is 0 sets the offset to the negated
                    // column 7, so the last such row wins. For example, 12 becomes -12. Sprites
                    // with no such row keep 0.
                    gameState.offsets = new int[gameState.offsetSheet.sprites.length];
                    int oi = 0;
                    while (oi < gameState.offsets.length) {
                        int[][] offsetRows = gameState.offsetSheet.sprites[oi]
                            .getTable(0);
                        int oi2 = 0;
                        while (oi2 < offsetRows.length) {
                            if (offsetRows[oi2][1] == 0) {
                                gameState.offsets[oi] =
                                    -(offsetRows[oi2][7]);
                            }
                            ++oi2;
                        }
                        ++oi;
                    }
                    loadedSteps++;
                    if (gameState.buttonSheet != null) {
                        gameState.buttonSheet.release();
                    }
                    gameState.buttonSheet = new SpriteSheet();
                    gameState.buttonSheet.load(SaveStore.read(1, 11));
                    loadedSteps++;
                    if (gameState.fontSheet != null) {
                        gameState.fontSheet.release();
                    }
                    gameState.fontSheet = new SpriteSheet();
                    gameState.fontSheet.load(SaveStore.read(1, 5));
                    loadedSteps++;
                    if (gameState.cursorSheet != null) {
                        gameState.cursorSheet.release();
                    }
                    gameState.cursorSheet = new SpriteSheet();
                    gameState.cursorSheet.load(SaveStore.read(1, 10));
                    loadedSteps++;
                    if (gameState.panelSheet != null) {
                        gameState.panelSheet.release();
                    }
                    gameState.panelSheet = new SpriteSheet();
                    gameState.panelSheet.load(SaveStore.read(1, 17));
                    loadedSteps++;
                    if (gameState.hudSheet != null) {
                        gameState.hudSheet.release();
                    }
                    gameState.hudSheet = new SpriteSheet();
                    gameState.hudSheet.load(SaveStore.read(1, 16));
                    loadedSteps++;
                    if (gameState.labelSheet != null) {
                        gameState.labelSheet.release();
                    }
                    gameState.labelSheet = null;
                    gameState.labelSheet = new SpriteSheet();
                    // The raw bytes of slot 4 are also kept in ArrayUtil.layout[1][4] before being
                    // loaded as the label sheet.
                    ArrayUtil.layout[1][4] = SaveStore.read(1, 4);
                    gameState.labelSheet.load(ArrayUtil.layout[1][4]);
                    int li = 0;
                    while (li < gameState.labelSheet.sprites.length) {
                        // Each label sprite gets state 1 when ArrayUtil.valueAt on lockedFlags
                        // returns -1 for its index. Otherwise it gets state 0 and offset -1.
                        if (ArrayUtil.valueAt(ArrayUtil.lockedFlags, li) == -1) {
                            gameState.labelSheet.sprites[li].setState(1);
                        } else {
                            gameState.labelSheet.sprites[li].setState(0);
                            gameState.labelSheet.sprites[li].setOffset(-1);
                        }
                        ++li;
                    }
                    loadedSteps++;
                    // Slot 0 holds the archive that all the text tables below are read from.
                    byte[] cryptText = SaveStore.read(1, 0);
                    loadedSteps++;
                    // text tables are read from a second archive
                    archive = null;
                    // The finally block closes this archive even when a table fails to parse. The
                    // exception still reaches the outer catch and stage 3.
                    try {
                        archive = new Archive(cryptText);
                        InputStream manualStream = null;
                        try {
                            manualStream = archive.open("manual.txt");
                            byte[] data = StreamUtil.readAll(manualStream);
                            gameState.manualLines = StringUtil.split(
                                new String(data), "|");
                        } finally {
                            if (manualStream != null) {
                                manualStream.close();
                            }
                        }
                        loadedSteps++;
                        InputStream talkStream = null;
                        try {
                            talkStream = archive.open("talk.txt");
                            byte[] data = StreamUtil.readAll(talkStream);
                            ArrayUtil.talkLines = StringUtil.split(
                                new String(data), "|");
                        } finally {
                            if (talkStream != null) {
                                talkStream.close();
                            }
                        }
                        loadedSteps++;
                        InputStream newsStream = null;
                        try {
                            newsStream = archive.open("news.txt");
                            byte[] data = StreamUtil.readAll(newsStream);
                            String[] newsEntries = StringUtil.split(
                                new String(data), "|");
                            // Each "|"-separated news entry must have at least three tab fields: a
                            // numeric id, a title and a body. A shorter entry or a non-numeric id
                            // throws and ends the boot in stage 3.
                            gameState.newsIds = new int[newsEntries.length];
                            gameState.newsTitles = new String[newsEntries.length];
                            gameState.newsBodies = new String[newsEntries.length];
                            int ni = 0;
                            while (ni < newsEntries.length) {
                                String[] row = StringUtil.split(
                                    newsEntries[ni], "\t");
                                gameState.newsIds[ni] = Integer.parseInt(row[0]);
                                gameState.newsTitles[ni] = row[1];
                                gameState.newsBodies[ni] = row[2];
                                ++ni;
                            }
                        } finally {
                            if (newsStream != null) {
                                newsStream.close();
                            }
                        }
                        loadedSteps++;
                        ObjectList activeList = new ObjectList();
                        String[] evtLines = StringUtil.readLines(
                            archive, "events.txt", false);
                        gameState.quests = new Quest[evtLines.length];
                        int qi = 0;
                        while (qi < evtLines.length) {
                            gameState.quests[qi] = new Quest(evtLines[qi]);
                            // A quest counts as active when it has no conditions, or when the
                            // first value of its first condition is not 0.
                            if (gameState.quests[qi].conditions.length == 0
                                    || gameState.quests[qi].conditions[0][0] != 0) {
                                activeList.add(gameState.quests[qi]);
                            }
                            ++qi;
                        }
                        // activeQuests is filled from the list gathered before this compact call.
                        gameState.quests = (Quest[]) ArrayUtil.compact(gameState.quests, 2);
                        gameState.activeQuests = new Quest[activeList.size];
                        qi = 0;
                        while (qi < gameState.activeQuests.length) {
                            gameState.activeQuests[qi] =
                                (Quest) activeList.items[qi];
                            ++qi;
                        }
                        loadedSteps++;
                        InputStream evtStream = null;
                        try {
                            evtStream = archive.open("evtmsgs.txt");
                            byte[] data = StreamUtil.readAll(evtStream);
                            gameState.eventMessages = StringUtil.split(
                                new String(data), "|");
                        } finally {
                            if (evtStream != null) {
                                evtStream.close();
                            }
                        }
                        loadedSteps++;
                        InputStream strStream = null;
                        try {
                            strStream = archive.open("strtbl.txt");
                            byte[] data = StreamUtil.readAll(strStream);
                            // Unlike the other "|"-separated tables, the string table is split on
                            // newlines into the static Quest.names.
                            Quest.names = StringUtil.split(
                                new String(data), "\n");
                        } finally {
                            if (strStream != null) {
                                strStream.close();
                            }
                        }
                        loadedSteps++;
                        gameState.charaNames = StringUtil.readLines(
                            archive, "charas.txt", false);
                        // Each character name becomes a Person built with its line index, and the
                        // array is then compacted.
                        gameState.persons = new Person[gameState.charaNames.length];
                        int ci = 0;
                        while (ci < gameState.charaNames.length) {
                            gameState.persons[ci] = new Person(ci, gameState.charaNames[ci]);
                            ++ci;
                        }
                        gameState.persons = (Person[]) ArrayUtil.compact(gameState.persons, 0);
                        ObjectList adultsList = new ObjectList();
                        int ci2 = 0;
                        while (ci2 < gameState.persons.length) {
                            // adults collects, in order, the persons for which hasFlag(8) is true.
                            if (gameState.persons[ci2].hasFlag(8)) {
                                adultsList.add(gameState.persons[ci2]);
                            }
                            ++ci2;
                        }
                        gameState.adults = new Person[adultsList.size];
                        int adi = 0;
                        while (adi < adultsList.size) {
                            gameState.adults[adi] =
                                (Person) adultsList.items[adi];
                            ++adi;
                        }
                        String[] chipEntries = StringUtil.readLines(
                            archive, "chips.txt", false);
                        gameState.buildings = new Building[chipEntries.length];
                        int chi = 0;
                        while (chi < gameState.buildings.length) {
                            gameState.buildings[chi] = new Building(chi, chipEntries[chi]);
                            ++chi;
                        }
                        gameState.buildings = (Building[]) ArrayUtil.compact(gameState.buildings, 1);
                        ObjectList avatarList = new ObjectList();
                        int ai2 = 0;
                        while (ai2 < gameState.buildings.length) {
                            // Buildings come from chips.txt and are compacted. chipsFiltered
                            // keeps, in order, the non-null entries for which hasFlag(512) is
                            // true.
                            if (gameState.buildings[ai2] != null
                                    && gameState.buildings[ai2].hasFlag(512)) {
                                avatarList.add(gameState.buildings[ai2]);
                            }
                            ++ai2;
                        }
                        gameState.chipsFiltered = new Building[avatarList.size];
                        int avi = 0;
                        while (avi < gameState.chipsFiltered.length) {
                            gameState.chipsFiltered[avi] =
                                (Building) avatarList.items[avi];
                            ++avi;
                        }
                        loadedSteps++;
                        String[] itemNames = StringUtil.readLines(
                            archive, "items.txt", false);
                        // items.txt fills missions, contests.txt fills venues and ranking.txt
                        // fills categories. Each object gets its line index and the line text, and
                        // together they count as one progress step.
                        gameState.missions = new Mission[itemNames.length];
                        int ii = 0;
                        while (ii < gameState.missions.length) {
                            gameState.missions[ii] = new Mission(ii, itemNames[ii]);
                            ++ii;
                        }
                        String[] cookNames = StringUtil.readLines(
                            archive, "contests.txt", false);
                        gameState.venues = new Venue[cookNames.length];
                        int coi = 0;
                        while (coi < gameState.venues.length) {
                            gameState.venues[coi] = new Venue(coi, cookNames[coi]);
                            ++coi;
                        }
                        String[] rankNames = StringUtil.readLines(
                            archive, "ranking.txt", false);
                        gameState.categories = new Category[rankNames.length];
                        int raki = 0;
                        while (raki < gameState.categories.length) {
                            gameState.categories[raki] = new Category(raki, rankNames[raki]);
                            ++raki;
                        }
                        loadedSteps++;
                        String[] ingNames = StringUtil.readLines(
                            archive, "ingredients.txt", false);
                        // ingredients.txt fills customers, cookType.txt recipes, regulars.txt
                        // regulars and plans.txt events. Each file is one progress step, and the
                        // last step is counted after the archive closes.
                        gameState.customers = new Customer[ingNames.length];
                        int ini = 0;
                        while (ini < gameState.customers.length) {
                            gameState.customers[ini] = new Customer(ini, ingNames[ini]);
                            ++ini;
                        }
                        loadedSteps++;
                        String[] recipeNames = StringUtil.readLines(
                            archive, "cookType.txt", false);
                        gameState.recipes = new Recipe[recipeNames.length];
                        int rei = 0;
                        while (rei < gameState.recipes.length) {
                            gameState.recipes[rei] = new Recipe(rei, recipeNames[rei]);
                            ++rei;
                        }
                        loadedSteps++;
                        String[] regularNames = StringUtil.readLines(
                            archive, "regulars.txt", false);
                        gameState.regulars = new CookingJob[regularNames.length];
                        int regi = 0;
                        while (regi < gameState.regulars.length) {
                            gameState.regulars[regi] = new CookingJob(regi, regularNames[regi]);
                            ++regi;
                        }
                        loadedSteps++;
                        String[] planNames = StringUtil.readLines(
                            archive, "plans.txt", false);
                        gameState.events = new Event[planNames.length];
                        int pni = 0;
                        while (pni < gameState.events.length) {
                            gameState.events[pni] = new Event(pni, planNames[pni]);
                            ++pni;
                        }
                    } finally {
                        if (archive != null) {
                            archive.close();
                        }
                    }
                    loadedSteps++;
                    // An empty flag array in the save record is sized to the compacted person
                    // count. Arrays that are not empty are left as they are.
                    if (gameState.record.charaFlags[0].length == 0) {
                        gameState.record.charaFlags[0] = new byte[gameState.persons.length];
                    }
                    if (gameState.record.charaFlags[1].length == 0) {
                        gameState.record.charaFlags[1] = new byte[gameState.persons.length];
                    }
                    // Finishes setting up the shared state from the loaded tables and stores it
                    // before the pause.
                    gameState.initialize();
                    gameState.save();
                } catch (Exception ex3) {
                    loadError = ex3;
                    errorMessage = "读取失败了。";
                    enterStage(3);
                    return;
                }
            }

            try {
                // The default pause is 5 ticks of 50 ms. It drops to 0 when the stage 2 response's
                // second line parses to more than 100. A missing line or an unparsable value also
                // gives 0. Without a response (no authentication this boot) the pause stays at 5.
                pauseTimer = 5;
                if (saveData != null) {
                    String fullText = new String(saveData);
                    String[] lines = StringUtil.split(fullText, "\n");
                    if (Integer.parseInt(lines[1]) > 100) {
                        pauseTimer = 0;
                    }
                }
            } catch (Exception ex4) {
                pauseTimer = 0;
            }
            // The pause ends early when the confirm key is pressed. render() shows no dots while
            // it counts down.
            while (pauseTimer > 0) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException interruptedException) {
                    // Interrupted; continue with the next tick
                }
                pauseTimer--;
                if (keyInput.isPressed(InputManager.KEY_CONFIRM)) {
                    pauseTimer = 0;
                }
            }
            // Stage 4 is set last. load() sees it on its next frame and hands over to the title.
            enterStage(4);
            return;
        } finally {
            // Runs on every exit, including the error returns, so the field is null whenever the
            // background work has finished.
            loaderThread = null;
        }
    }

    @Override
    public final String toString() {
        // For example, "BootForm:1" while resources load.
        return "BootForm:" + stage;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the compiler does not require the caught checked
        // exception to be declared. It is thrown as it stands.
        throw (T) thrown;
    }
}
