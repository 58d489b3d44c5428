/*
 * Builds the touch areas ("Screen" elements) of a play view for the scene on top of the scene
 * stack, and can draw their widgets (toggle frames, arrows, a slider, a scroll bar) in the same
 * call. buildItem pads each area from marginTable, clamps it to the view and splits overlapping
 * areas between neighbours. onEvent then sends each touch, by the element's kind, to integer
 * values stored in the top scene or to the effect player. drawSprites derives extra areas from the
 * registered ones and draws the pulsing frames queued during building. captureScreen renders the
 * scene stack into an offscreen buffer, can save it as an image file, and draws a slide-in
 * overlay. The static helpers go through the singleton, so getInstance must have run before any of
 * them is called.
 */
package app.field;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

import ralrarex.android.anim.Easing;
import ralrarex.android.data.ItemData;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.EffectPlayer;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.OffscreenBuffer;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.util.Archive;
import ralrarex.android.component.ButtonSkin;
import ralrarex.android.component.Screen;
import ralrarex.android.component.TouchEvent;
import ralrarex.android.core.Lifecycle;
import ralrarex.android.core.Painter;
import app.cooking.BoardScreen;
import app.cooking.CookingScreen;
import app.cooking.GameForm;
import ralrarex.android.scene.SceneManager;
import app.core.ArrayUtil;

/**
 * Singleton painter; instance is filled by getInstance, and the static entry points delegate to
 * it.
 */
public final class PlayfieldView extends Painter {
    /**
     * Time base of the overlay in captureScreen: 0 means not started, then 1 when the overlay
     * first shows, and from then on it grows by one on each captureScreen call.
     */
    private int blinkTimer = 0;
    /**
     * Step counter of the pulsing highlight in drawSprites; clearFocus and a kind-16 action-0
     * touch reset it to 0.
     */
    private int colorPhase = 0;

    /**
     * Registers a kind-4 area covering the whole view in base units, with id 22 and the given
     * skin, without drawing anything (g is null).
     */
    public static Screen createButton(int id, int value, ButtonSkin skin) {
        return instance
                .buildItem(null, 4, 0, 0, instance.getWidthPercent(), instance.getHeightPercent(), 22, skin);
    }

    /**
     * Registers a kind-2 area with id 0 over the whole view, without drawing.
     */
    public static Screen createItem(int id, ButtonSkin skin) {
        return instance.buildItem(null, 2, 0, 0, instance.getWidthPercent(), instance.getHeightPercent(), 0, skin);
    }

    /**
     * Draws the widget of the given kind when g is non-null, then registers its area with id 0 and
     * no skin.
     */
    public static Screen drawItem(Graphics g, int type, int x, int y, int w, int h) {
        return instance.buildItem(g, type, x, y, w, h, 0, null);
    }

    /**
     * Same as drawItem but passes the caller's id, whose high 16 bits select the stored value and
     * whose low 16 bits carry a per-item number.
     */
    public static Screen drawItemFlags(Graphics g, int type, int x, int y, int w, int h, int id) {
        return instance.buildItem(g, type, x, y, w, h, id, null);
    }

    /**
     * Full form of buildItem: draws when g is non-null and registers the area with the caller's
     * skin.
     */
    public static Screen drawItemStyled(Graphics g, int type, int x, int y, int w, int h, int id, ButtonSkin skin) {
        return instance.buildItem(g, type, x, y, w, h, id, skin);
    }

    /**
     * Builds through drawTileStyled as kind 1 whatever type is passed, with no skin.
     */
    public static Screen drawTile(Graphics g, int type, int x, int y, Sprite sprite, int frame, int id) {
        return drawTileStyled(g, 1, x, y, sprite, frame, id, null);
    }

    /**
     * The sprite frame gives the hit box as {x offset, y offset, width, height} relative to (x,
     * y); for kinds 1, 18 and 23 a toggle frame is drawn first, and the registered element
     * remembers its anchor so onEvent can start an effect there.
     */
    public static Screen drawTileStyled(
            Graphics g, int t, int x, int y, Sprite sprite, int frame, int id, ButtonSkin sk) {
        // offset[0..3] are x offset, y offset, width and height of the hit box for this frame.
        short[] offset = sprite.frameAt(frame);
        if (g != null) {
            switch (t) {
                case 1:
                case 18:
                case 23:
                    if (instance.isActive(t, id)) {
                        // Row is picked from isActive and from whether frame is 3: active with
                        // frame 3 gives row 2, active otherwise row 3; inactive with frame 3 gives
                        // row 0, otherwise row 1.
                        instance.drawFrameAt(g, x, y, frame == 3 ? 2 : 3);
                    } else {
                        instance.drawFrameAt(g, x, y, frame == 3 ? 0 : 1);
                    }
                    break;
            }
        }
        Screen e = instance.buildItem(g, t, x + offset[0], y + offset[1], offset[2], offset[3], id, sk);
        // buildItem returns null when it declines to register (scene mismatch, skin flag 0x40 or
        // the view not visible), so no anchor is set then.
        if (e != null) {
            if (g == null) {
                e.setAnchor(x, y, frame);
            } else {
                // With a canvas the anchor is made absolute by adding its translation;
                // createEffect later places the effect at this point.
                e.setAnchor(g.getTranslateX() + x, g.getTranslateY() + y, frame);
            }
        }
        return e;
    }

    /**
     * Stores value in the top scene under id with its low 16 bits cleared, then resets each linked
     * target to its default from ItemData.
     */
    private void applyItemFlags(int id, int value, Screen e) {
        Lifecycle lm = screenStack.peek();
        // Example: id 0x30005 gives key 0x30000; an id below 0x10000 gives key 0 and no primary
        // write.
        int key = id & ~0xffff;
        if (key != 0) {
            lm.setValue(key, value);
        }
        // Each skin target is written under its own high-bit key with ItemData.getInfo(target)[1],
        // so linked items return to their stored default.
        if (e != null && e.skin != null && e.skin.targets != null) {
            int[] links = e.skin.targets;
            for (int i = 0; i < links.length; i++) {
                lm.setValue(links[i] & ~0xffff, ItemData.getInfo(links[i])[1]);
            }
        }
    }

    /**
     * Reacts only to action type 5; other types do nothing.
     */
    private void applyEffect(int type, int value, TouchEvent e) {
        // A value of 0 is treated as item 20 throughout the touch handling.
        if (value == 0) {
            value = 20;
        }
        // Info slot 0 equal to 0 marks a switch item, played as bit 1 << value on the effect
        // player; other items store their value instead.
        boolean switchType = ItemData.getInfo(value)[0] == 0;
        switch (type) {
            case 5:
                if (switchType) {
                    effectPlayer.play(1 << value);
                } else {
                    applyItemEffect(value, e.component);
                }
                break;
        }
    }

    /**
     * Writes ItemData.getInfo(id)[1] under id's high-bit key and resets the skin's linked targets.
     */
    private void applyItemEffect(int id, Screen e) {
        applyItemFlags(id & ~0xffff, ItemData.getInfo(id)[1], e);
    }

    /**
     * Loads one buffer per entry of imageNames into spriteSheets, in the same order; any exception
     * is swallowed, so later slots stay null.
     */
    public static void loadImages(Archive input) {
        try {
            spriteSheets = new OffscreenBuffer[imageNames.length];
            for (int i = 0; i < spriteSheets.length; i++) {
                spriteSheets[i] = OffscreenBuffer.create(input.open(imageNames[i]));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * frameTable rows are {sheet, x offset, y offset, source x, source y, source w, source h},
     * with source values in the sheet's reference width from sheetScales.
     */
    private static void drawFrame(
            Graphics g, float x, float y, float w, float h, int frame) {
        // Offsets are scaled by 0.75 to destination units; source values by the ratio of the real
        // bitmap width to the reference width.
        int[] sprite = frameTable[frame];
        OffscreenBuffer img = spriteSheets[sprite[0]];
        // Example: a sheet 256 px wide with reference 128 gives 2, so row 2's source box (31, 57,
        // 20, 26) becomes (62, 114, 40, 52); the + 0.5f rounds to nearest.
        float icon = (float) img.getWidth() / sheetScales[sprite[0]];
        g.drawImage(img, x + sprite[1] * 0.75f, y + sprite[2] * 0.75f, w, h, (int) (sprite[3] * icon + 0.5f), (int) (sprite[4]
                * icon + 0.5f), (int) (sprite[5] * icon + 0.5f), (int) (sprite[6] * icon + 0.5f));
    }

    /**
     * Draws a frame at its natural size, which is its source width and height times 0.75, e.g. row
     * 6 (28 by 28) draws 21 by 21.
     */
    private void drawFrameAt(Graphics g, float x, float y, int frame) {
        int[] dim = frameTable[frame];
        drawFrame(g, x, y, dim[5] * 0.75f, dim[6] * 0.75f, frame);
    }

    /**
     * Start of the overlay fade in captureScreen, read in milliseconds against
     * System.currentTimeMillis.
     */
    public long startTime;
    /**
     * Created lazily by getInstance; every static helper dereferences it.
     */
    private static PlayfieldView instance;

    /**
     * Tag in slot 0 of pendingEffects entries; drawSprites draws only entries with this tag.
     */
    private static final int BUFFERED_EFFECT = 0;

    /**
     * Font set on the render canvas before each draw of the scene stack.
     */
    private Font tileMap;
    /**
     * Key of the focused element, or -1 for none; set by a first press on a kind 10/11 element
     * with flag 16, and compared with ItemData.keyOf in buildItem to queue its highlight.
     */
    private long focusKey;
    /**
     * Offscreen copy of the view in base units (pixels * 100 / scale); recreated in captureScreen
     * whenever that size changes.
     */
    private OffscreenBuffer renderTarget;
    /**
     * Canvas of renderTarget; released together with it when the size changes.
     */
    private Graphics renderCanvas;
    /**
     * Set to ask captureScreen for one saved image; every path of the save clears it again.
     */
    private boolean saveRequested;
    /**
     * Name of the saved file; when null a timestamp name is generated.
     */
    private String fileName;
    /**
     * 0 saves a full-size composite with the status bar; any other value saves the raw render
     * scaled by that percent.
     */
    private int saveScalePercent;
    /**
     * Text of the last save outcome, read by the tasks posted to the handler.
     */
    String lastSaveMessage;
    /**
     * Bitmaps indexed by frameTable column 0, filled by loadImages.
     */
    static OffscreenBuffer[] spriteSheets;
    /**
     * Queue of int[] {tag, x, y, w, h} added by buildItem and drawn then emptied by drawSprites on
     * every frame.
     */
    private Vector pendingEffects = new Vector();
    /**
     * Frame count that drives the blinking in buildItem; wraps before Integer.MAX_VALUE so it
     * stays non-negative.
     */
    private int frameCounter = 0;
    /**
     * Top y and length of the last scroll knob drawn; buildItem points scrollArea at this same
     * array.
     */
    private int[] scrollBounds = new int[2];
    private static final String[] imageNames = {"buttoneffect.png"};
    /**
     * Reference width of each sheet in imageNames; frameTable coordinates are measured in it.
     */
    private static final int[] sheetScales = {128};

    /**
     * Rows used here: 0 to 3 are toggle frames, 4 to 7 arrow frames, 8 to 10 the left, middle and
     * right parts of the highlight, 11 the slider knob.
     */
    private static final int[][] frameTable = {  {0, -5, -8, 0, 57, 15, 20}, {0, -4, -8, 15, 57, 15, 20}, {0, -9, -12, 31, 57, 20, 26}, {0, -6, -12, 52, 57, 20, 26}, {0, -11, -11, 1, 85, 22, 21}, {0, -11, -11, 24, 85, 22, 21}, {0, -14, -14, 47, 85, 28, 28}, {0, -14, -14, 76, 85, 28, 28}, {0, 0, 0, 70, 1, 7, 26}, {0, 0, 0, 78, 1, 8, 26}, {0, 0, 0, 87, 1, 7, 26}, {0, -2, -13, 73, 57, 9, 23} };

    /**
     * One row per element kind, so kinds 0 to 24; a skin's padding replaces the first four
     * columns, but columns 4 and 5 are always read from this table.
     */
    private static final int[][] marginTable = /*
     * LEFT, RIGHT, TOP, BOTTOM padding, takes part in overlap resolution, clamped to the screen
     */
            {{10, 10, 10, 10, 1, 1}, {120, 120, 120, 20, 1, 1}, {31, 31, 18, 18, 1, 1}, {16, 16, 8, 8, 1, 1}, {0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 1, 1}, {40, 40, 10, 10, 1, 1}, {40, 40, 10, 10, 1, 1}, {240, 240, 10, 10, 1, 1}, {80, -10, 3, 3, 1, 1}, {20, 40, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 0}, {20, 40, 0, 0, 0, 1}, {20, 40, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 1},
            {0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 1, 1}};
    protected IApplication app;
    private EffectPlayer effectPlayer;
    /**
     * Creates the Drawable effects returned by createEffect.
     */
    private ObjectManager spriteFactory;
    /**
     * The top of this stack holds the values that items read and write, and its active scene
     * decides whether new areas are registered.
     */
    private SceneManager screenStack;
    /**
     * Set while building a kind-12 item whose skin has flag 0x200; it adds 120 units of right
     * padding to kind-11 areas built afterwards.
     */
    private boolean showExtra;

    /**
     * Caches the application services and the application scale; only getInstance calls it.
     */
    private PlayfieldView() {
        app = IApplication.getInstance();
        effectPlayer = EffectPlayer.getInstance();
        spriteFactory = ObjectManager.getInstance();
        screenStack = IApplication.getInstance().getSceneManager();
        setScale(IApplication.getInstance().getScale());
        tileMap = new Font();
        focusKey = -1;
        colorPhase = 0;
    }

    /**
     * Edges count as touching: for (0, 0, 10, 10) and (10, 0, 5, 5), 0 <= 15, 0 <= 5, 10 >= 10 and
     * 10 >= 0, so the result is true.
     */
    private static boolean overlaps(int l1, int t1, int w1, int h1, int l2, int t2, int w2, int h2) {
        return l1 <= l2 + w2 && t1 <= t2 + h2 && l1 + w1 >= l2 && t1 + h1 >= t2;
    }

    /**
     * Draws the widget of kind t when g is non-null, reshapes the hit box for some kinds, pads and
     * clamps it, registers it with addElement and splits overlaps with other areas; returns null
     * when nothing is registered.
     */
    private Screen buildItem(Graphics g, int t, int x, int y, int w, int h, int id, ButtonSkin sk) {
        if (g != null) {
            // Kind 21 draws its arrow 15 units inside the right edge and kind 20 15 units inside
            // the left edge, both centred vertically; the active state picks rows 6/7 over 4/5.
            if (t == 21) {
                if (isActive(t, id)) {
                    drawFrameAt(g, x + w - 15, h / 2 + y, 6);
                } else {
                    drawFrameAt(g, x + w - 15, h / 2 + y, 4);
                }
            } else if (t == 20) {
                if (isActive(t, id)) {
                    drawFrameAt(g, x + 15, h / 2 + y, 7);
                } else {
                    drawFrameAt(g, x + 15, h / 2 + y, 5);
                }
            } else if (t == 19) {
                // Slider (kind 19): a dark track 4 units high centred in the box, then the knob at
                // the stored value; sk and sk.scrollInfo are required here.
                int cy = (h - 4) / 2 + y;
                g.setColor(30, 30, 30);
                g.drawRect(x + 1, cy, w - 2, 4.0f);
                g.drawRect(x, cy + 1, w, 2.0f);
                // scrollInfo[4] is the number of positions and must be at least 2; e.g. w = 102
                // with 6 positions gives 100 / 5 = 20 units per step.
                int slotSpacing = (w - 2) / (sk.scrollInfo[4] - 1);
                drawFrameAt(g, getValue(id) * slotSpacing + x, cy + 2, 11);
                // The hit box shrinks to 32 units wide starting 15 left of the knob, so only the
                // knob is grabbed; e.g. value 3 with spacing 20 gives x + 45.
                x = getValue(id) * slotSpacing + x - 15;
                w = 32;
            } else if (t == 12 || t == 14 || t == 15) {
                // values[0] is the total line count and values[1] the visible line count.
                int i = sk.values[0];
                int j = sk.values[1];
                // Locked state from isLocked; it only counts as scrolling when there are more
                // lines than fit.
                boolean scrollable = isLocked(t, id);
                int[] scrollArea = null;
                if (i <= j) {
                    scrollable = false;
                }
                // While scrolling, the focused element loses its focus and highlight phase.
                if (scrollable) {
                    clearFocus();
                }
                if (t == 12) {
                    showExtra = sk != null && (sk.flags & 0x200) != 0;
                }
                if (t == 12 || t == 14) {
                    int pos = getValue(id);
                    // Track range: the larger of total - 1 and visible - 1 lines.
                    int totalLines = i - 1;
                    int lineOffset = t == 12 ? 0 : 1;
                    if (totalLines < j - 1)
                        totalLines = j - 1;
                    SpriteSheet atlas = ArrayUtil.getInstance().sprites;
                    int barX;
                    if (lineOffset == 1)
                        barX = x + 1;
                    else
                        barX = x;
                    // Scroll bar track: top cap, bottom cap, then the tiled middle
                    atlas.draw(g, barX, y, 60, 0);
                    atlas.draw(g, barX, y + h - 2, 60, 1);
                    // Frame fields: f[1] image index, f[2..5] source x, y, w, h, f[6..7] draw
                    // offsets.
                    int[] f = atlas.sprites[60].getFrame(2, 0);
                    int sh = h - 4;
                    int tile = y + 2;
                    // Tiles the track middle in pieces of at most f[5] rows; e.g. h = 50 gives sh
                    // = 46, drawn as 16, 16 and 14 rows for a 16-row tile.
                    while (sh > 0) {
                        int hh = ArrayUtil.min(f[5], sh);
                        g.drawImage(atlas.animations[f[1]], f[6] + barX, f[7] + tile, f[2], f[3], f[4], hh);
                        sh -= hh;
                        tile += hh;
                    }
                    int ty = y + 2;
                    sh = h - 4;
                    // Knob length is visible / (range + 1) of the track, clamped to the track;
                    // e.g. 20 lines, 5 visible, h = 50: 5 * 46 / 20 = 11.
                    int knob = ArrayUtil.clamp(j * sh / (totalLines + 1), 0, sh);
                    // Free travel of the knob; in the example 46 - 11 = 35.
                    int knobShift = sh - knob;
                    // Number of scroll positions; in the example 20 - 5 = 15, so a stored value of
                    // 6 puts the knob 35 * 6 / 15 = 14 below the track top.
                    int rest = totalLines + 1 - j;
                    if (rest > 0) {
                        int pos_ = ArrayUtil.min(pos, rest);
                        if (totalLines > 0)
                            ty += knobShift * pos_ / rest;
                    }
                    int index;
                    // A scrolling (locked) bar uses the knob sprites from frame 6 on, otherwise
                    // from frame 3.
                    if (scrollable)
                        index = 6;
                    else
                        index = 3;
                    // Scroll knob: caps, then the tiled middle
                    atlas.draw(g, barX, ty - 2, 60, index + 0);
                    atlas.draw(g, barX, ty + knob, 60, index + 1);
                    f = atlas.sprites[60].getFrame(index + 2, 0);
                    // Knob position is kept so the hit box below can cover only the knob.
                    scrollBounds[0] = ty;
                    scrollBounds[1] = knob;
                    int remaining = knob;
                    int pHandleY = ty;
                    while (remaining > 0) {
                        int show = ArrayUtil.min(f[5], remaining);
                        g.drawImage(atlas.animations[f[1]], f[6] + barX, f[7] + pHandleY, f[2], f[3], f[4], show);
                        remaining -= show;
                        pHandleY += show;
                    }
                    scrollArea = scrollBounds;
                }
                if (scrollArea != null) {
                    // While scrolling a bar with more lines than fit, flags 0x24 are set on the
                    // skin; 0x20 makes the clamp to the view further down be skipped.
                    if (scrollable && i - j > 0) {
                        sk.flags |= 0x24;
                        // Kind 15 stores {x, y, w, h, 0, total, value, visible} in absolute
                        // coordinates, rescaled when the canvas scale differs from the view scale.
                        if (t == 15) {
                            int baseX, baseY, ox;
                            if (g != null) {
                                baseX = g.getTranslateX();
                                baseY = g.getTranslateY();
                                ox = x + baseX;
                                y += baseY;
                            } else {
                                baseY = 0;
                                baseX = 0;
                                ox = x;
                            }
                            if (g != null && g.getScaleBase() != getScale()) {
                                double scale = (double) g.getScaleBase() / getScale();
                                w *= scale;
                                h *= scale;
                                ox = (int) ((ox - baseX) * scale) + baseX + g.getOffset()[0] * 100 / getScale();
                                y = (int) ((y - baseY) * scale) + baseY + g.getOffset()[1] * 100 / getScale();
                            }
                            sk.scrollInfo = new int[]{ox, y, w, h, 0, i, getValue(id), j};
                        } else {
                            int ox;
                            if (g != null) {
                                ox = g.getTranslateX() + x;
                                y += g.getTranslateY();
                            } else {
                                ox = x;
                            }
                            // With one visible line only the box and total are stored; otherwise
                            // scrollStep is the track units per line, e.g. (50 - 11) / 15 = 2, and
                            // never below 1.
                            if (j == 1) {
                                sk.scrollInfo = new int[]{ox, y, w, h, 0, i};
                            } else {
                                sk.scrollStep = (h - scrollArea[1]) / (i - j);
                                if (sk.scrollStep <= 0)
                                    sk.scrollStep = 1;
                            }
                        }
                        // The hit box becomes 125 wide and 2000 high from y = -1000, covering far
                        // above and below the bar while it scrolls; the clamp is skipped by flag
                        // 0x20.
                        x -= 30;
                        y = -1000;
                        w = 125;
                        h = 2000;
                    } else {
                        y = scrollArea[0];
                        w = 5;
                        h = scrollArea[1];
                    }
                }
            }
        }
        // When the active scene is not the top of the stack, areas are registered only if both are
        // scene 4 and both report isSpecial; drawing above has already happened in either case.
        if (screenStack.getActiveScene() != screenStack.peek()) {
            Scene top1 = screenStack.peek();
            Scene top2 = screenStack.getActiveScene();
            if (top1.getSceneId() != top2.getSceneId() ||
                    top1.getSceneId() != 4 ||
                    !((CookingScreen) top1).isSpecial() ||
                    !((CookingScreen) top2).isSpecial())
                return null;
        }
        // Skin flag 0x40 suppresses registration after drawing.
        if (sk != null && (sk.flags & 0x40) != 0) {
            return null;
        }
        Screen e;
        int tx, ty;
        tx = ty = 0;
        // Coordinates become absolute and the canvas translation is set to 0 for the rest of the
        // build; the finally block restores it.
        if (g != null) {
            tx = g.getTranslateX();
            ty = g.getTranslateY();
            x += tx;
            y += ty;
            g.translate(0, 0);
        }
        try {
            if (g != null && sk != null) {
                // Queues a highlight for the next drawSprites when the skin has flag 0x10, this
                // item holds the focus key and isBusy is false.
                if ((sk.flags & 0x10) != 0 && instance != null && instance.focusKey == ItemData.keyOf(t, id) && !isBusy()) {
                    pendingEffects.add(new int[]{BUFFERED_EFFECT, g.getTranslateX() + x, g.getTranslateY() + y, w, h});
                }
                int tmp = g.getColor();
                int bloodColor = Graphics.rgb(239, 154, 22);
                // Flag 0x100 blinks a tinted rectangle while the stored value differs from the
                // id's low 16 bits; with skin values the rectangle comes from values[0..3],
                // otherwise the item box.
                if ((sk.flags & 0x100) != 0 && getValue(id) != (id & 0xffff)) {
                    g.setColor(bloodColor);
                    // Angles run from 0 to 176 degrees over 45 frames, so alpha rises from 0 to
                    // about 96 and back; frameCounter 22 gives 88 degrees and alpha 95.
                    int alpha = (int) (96.0 * Math.sin(Math.toRadians(frameCounter % 45 * 4)));
                    g.setBlend(1, alpha, 255 - alpha);
                    if (sk.values != null)
                        g.drawRect(sk.values[0] + tx, sk.values[1] + ty, sk.values[2], sk.values[3]);
                    else
                        g.drawRect(x, y, w, h);
                    g.setBlend(0, 255, 0);
                }
                // Flag 0x80 fills the box, shrinking it by one unit per side for every other
                // 12-frame span.
                if ((sk.flags & 0x80) != 0) {
                    g.setColor(bloodColor);
                    int br = frameCounter / 12 % 2;
                    g.fillRect(x + br, y + br, w - br * 2, h - br * 2);
                }
                g.setColor(tmp);
            }
            // When the view is hidden, nothing is registered, but the drawing above still took
            // place.
            if (!visible) {
                return null;
            }
            // From here on paddedW and paddedH hold the right and bottom edges, not sizes; e.g.
            // kind 3 (16, 16, 8, 8) on x 50, y 20, w 40, h 10 gives edges 34, 106, 12 and 38.
            int[] padding = marginTable[t];
            if (sk != null && sk.padding != null)
                padding = sk.padding;
            int paddedX = x - padding[0];
            int paddedW = x + w + padding[1];
            int paddedY = y - padding[2];
            int paddedH = y + h + padding[3];
            switch (t) {
                // Kind 8 gets no right padding while the active scene differs from the top of the
                // stack; kind 9 gets no left padding while a kind-8 area exists.
                case 8:
                    if (screenStack.getActiveScene() != screenStack.peek())
                        paddedW = x + w;
                    break;
                case 9:
                    if (findElement(8) != null)
                        paddedX = x;
                    break;
                case 11:
                    if (showExtra)
                        paddedW += 120;
                    break;
                case 12:
                case 14:
                case 15:
                    // A locked scroll item gets flag 8 (a skin is made if missing); an unlocked
                    // one reaches 20 more units above and below.
                    if (isLocked(t, id)) {
                        if (sk == null)
                            sk = new ButtonSkin();
                        sk.flags |= 8;
                    } else {
                        paddedY -= 20;
                        paddedH += 20;
                    }
                    break;
                // Kind 13 areas trim against kind 2 and 3 areas: low id 0 moves the top edge below
                // an overlapped area, low id 1 moves the bottom edge above it.
                case 13: {
                    int n = elementCount();
                    for (int i = 0; i < n; ++i) {
                        Screen sel = elementAt(i);
                        if (sel.kind != 2 && sel.kind != 3)
                            continue;
                        int dir = id & 0xffff;
                        if (dir == 0 && overlaps(paddedX, paddedY, paddedW - paddedX, paddedH - paddedY, sel.x, sel.y, sel.width, sel.height))
                            paddedY = sel.y + sel.height;
                        if (dir == 1 && overlaps(paddedX, paddedY, paddedW - paddedX, paddedH - paddedY, sel.x, sel.y, sel.width, sel.height))
                            paddedH = sel.y;
                    }
                    break;
                }
                // A locked slider gets flag 8 and an area covering the whole view, so a drag
                // continues anywhere.
                case 19:
                    if (isLocked(t, id)) {
                        sk.flags |= 8;
                        paddedX = paddedY = 0;
                        paddedW = getWidthPercent();
                        paddedH = getHeightPercent();
                    }
                    break;
            }
            // Shifts the box by the canvas offset, converted to base units and then by view scale
            // / canvas scale base.
            if (g != null) {
                int[] offset = g.getOffset();
                double bigScale = (double) getScale() / g.getScaleBase();
                int dx = (int) (offset[0] * 100 / getScale() * bigScale);
                int dy = (int) (bigScale * (offset[1] * 100 / getScale()));
                paddedX += dx;
                paddedW += dx;
                paddedY += dy;
                paddedH += dy;
            }
            // When column 5 is set and flag 0x20 is not, edges are clamped to the view; e.g. 960
            // px wide at scale 200 gives a right limit of 480.
            if (marginTable[t][5] == 1 && (sk == null || (sk.flags & 0x20) == 0)) {
                int factor = g != null ? g.getScaleBase() : getScale();
                int tmpW = getWidth() * 100 / factor;
                int tmpH = getHeight() * 100 / factor;
                if (paddedX < 0)
                    paddedX = 0;
                if (paddedY < 0)
                    paddedY = 0;
                if (paddedW > tmpW)
                    paddedW = tmpW;
                if (paddedH > tmpH)
                    paddedH = tmpH;
            }
            int areaW = paddedW - paddedX;
            int areaH = paddedH - paddedY;
            // With a different canvas scale base, the box is rescaled about the saved translation
            // so it matches what was drawn.
            if (g != null && g.getScaleBase() != getScale()) {
                double bigScale = (double) g.getScaleBase() / getScale();
                paddedX = (int) ((paddedX - tx) * bigScale) + tx;
                paddedY = (int) ((paddedY - ty) * bigScale) + ty;
                areaW *= bigScale;
                areaH = (int) (bigScale * areaH);
            }
            // The padded box is the touch area, while moveTo records the unpadded top-left corner.
            e = addElement(t, paddedX, paddedY, areaW, areaH, id, sk);
            e.moveTo(x, y);
            // A kind joins overlap splitting through column 4 of its row or through its skin's
            // overlapMask.
            int mask = 0;
            if (marginTable[t][4] == 1) {
                mask |= 1 << t;
            }
            if (sk != null) {
                mask |= sk.overlapMask;
            }
            // Split overlapping touch areas of the same layer between both elements
            int n = elementCount();
            for (int i = 0; i < n; ++i) {
                Screen sel = elementAt(i);
                if (sel == e)
                    continue;
                int sMask = 0;
                if (marginTable[sel.kind][4] == 1) {
                    sMask |= 1 << sel.kind;
                }
                if (sel.skin != null) {
                    sMask |= sel.skin.overlapMask;
                }
                // A pair is split only if either mask holds the other's kind, both share a layer
                // and the boxes overlap.
                if (((sMask & (1 << e.kind)) == 0 && ((1 << sel.kind) & mask) == 0) || e.layer() != sel.layer() || !overlaps(e.x, e.y, e.width, e.height, sel.x, sel.y, sel.width, sel.height)) {
                    continue;
                }
                // paddedX and paddedY are reused as the overlap width and height; e.g. e at x 0 w
                // 50 and sel at x 40 w 30 overlap by 50 - 40 = 10.
                paddedX = e.width - (sel.x - e.x);
                if (sel.x < e.x) {
                    paddedX = sel.width - (e.x - sel.x);
                }
                paddedY = e.height - (sel.y - e.y);
                if (sel.y < e.y) {
                    paddedY = sel.height - (e.y - sel.y);
                }
                // The split runs along the smaller overlap; equal columns force a vertical split,
                // and equal rows, checked last, force a horizontal one.
                boolean pullX = paddedX < paddedY;
                if (e.x == sel.x && e.width == sel.width) {
                    pullX = false;
                }
                if (e.y == sel.y && e.height == sel.height) {
                    pullX = true;
                }
                // The left or upper area gives up half the overlap, rounded down, and the other
                // the rest; in the example a ends at 45 and b spans 45 to 70.
                if (pullX) {
                    Screen a;
                    Screen b;
                    if (sel.x < e.x) {
                        a = sel;
                        b = e;
                    } else {
                        a = e;
                        b = sel;
                    }
                    a.width -= paddedX / 2;
                    b.x += paddedX - paddedX / 2;
                    b.width -= paddedX - paddedX / 2;
                } else {
                    Screen a;
                    Screen b;
                    if (sel.y < e.y) {
                        a = sel;
                        b = e;
                    } else {
                        a = e;
                        b = sel;
                    }
                    a.height -= paddedY / 2;
                    b.y += paddedY - paddedY / 2;
                    b.height -= paddedY - paddedY / 2;
                }
            }
        } finally {
            // Runs even if addElement throws, so the caller's canvas keeps its translation.
            if (g != null) {
                g.translate(tx, ty);
            }
        }
        return e;
    }

    /**
     * Registers a kind-2 area with id 0 over the whole view, with no skin and no drawing.
     */
    public static Screen createDefaultItem(int id) {
        return instance.buildItem(null, 2, 0, 0, instance.getWidthPercent(), instance.getHeightPercent(), 0, null);
    }

    /**
     * Reads the value for id's high-bit key from the top scene, 0 when absent.
     */
    private int getValue(int id) {
        return screenStack.peek().getInt(id & ~0xffff, 0);
    }

    /**
     * Creates the singleton on first call; the static helpers need this to have happened.
     */
    public static PlayfieldView getInstance() {
        if (instance == null)
            instance = new PlayfieldView();
        return instance;
    }

    /**
     * Drops the focus key and resets the highlight phase; does nothing before the singleton
     * exists.
     */
    private static void clearFocus() {
        if (instance != null) {
            instance.focusKey = -1;
            instance.colorPhase = 0;
        }
    }

    public final Drawable createEffect(int kind, int x, int y, int frame, Screen element) {
        Drawable e;
        // Frame -1 creates a plain effect; otherwise the effect gets the sheet and a size array
        // {draw w, draw h, source x, y, w, h} built the same way as in drawFrame.
        if (frame == -1) {
            e = spriteFactory.create(this, kind, x, y, element, null);
        } else {
            int[] frameInfo = frameTable[frame];
            float icon = (float) spriteSheets[frameInfo[0]].getWidth() / sheetScales[frameInfo[0]];
            Object[] params = {spriteSheets[frameInfo[0]],
                    new float[]{frameInfo[5] * 0.75f,
                            frameInfo[6] * 0.75f,
                            frameInfo[3] * icon,
                            frameInfo[4] * icon,
                            frameInfo[5] * icon,
                            frameInfo[6] * icon}};
            // Position is the given point plus the row's offset times 0.75.
            e = spriteFactory.create(this, kind, frameInfo[1] * 0.75f + x, y + frameInfo[2] * 0.75f, element, params);
        }
        return e;
    }

    /**
     * The registered element of this kind and id, or null.
     */
    public final Screen findKey(int kind, int id) {
        int n = elementCount();
        for (int i = 0; i < n; ++i) {
            Screen sel = elementAt(i);
            // Returns the first match in registration order.
            if (sel.kind == kind && sel.id == id)
                return sel;
        }
        return null;
    }

    /**
     * A GameForm on top of the stack can refuse a touch by returning false; otherwise the
     * element's kind picks the handler and e.type is its action code.
     */
    @Override
    protected final void onEvent(TouchEvent e) {
        Screen sel = e.component;
        if ((screenStack.peek()) instanceof GameForm && !((GameForm) screenStack.peek()).onEvent(e))
            return;
        switch (sel.kind) {
            case 0: {
                int action = e.type;
                int value = sel.id;
                switch (action) {
                    // Kind 0: action 1 plays a fixed effect; action 2 stores the element id under
                    // key 196608.
                    case 1:
                        effectPlayer.play(1048576);
                        break;
                    case 2:
                        applyItemFlags(196608, value, e.component);
                        break;
                }
                break;
            }
            case 1:
            case 18: {
                int action = e.type;
                int value = sel.id;
                Screen elem = e.component;
                // Kinds 1 and 18 act on action 5: they play bit 1 << id and start an effect at the
                // anchor with speed 10, negated for id 16.
                if (action == 5) {
                    effectPlayer.play(1 << value);
                    // An anchor on frame 3 uses effect row 2, any other frame row 3.
                    Drawable ef = createEffect(0, elem.anchorX, elem.anchorY, elem.anchorFrame != 3 ? 3 : 2, elem);
                    ef.speed = 10.0F;
                    if (value == 16)
                        ef.speed *= -1.0F;
                }
                break;
            }
            case 2:
            case 3:
            case 9: {
                int action = e.type;
                int value = sel.id;
                // Kinds 2, 3 and 9 store the item value on actions 1 and 2; only action 1 also
                // plays the fixed effect.
                if (action == 1 || action == 2) {
                    applyItemEffect(value, e.component);
                    if (action == 1)
                        effectPlayer.play(1048576);
                }
                break;
            }
            // Kind 4, like 20 and 21, goes through applyEffect, which only reacts to action 5.
            case 4:
                applyEffect(e.type, sel.id, e);
                break;
            case 5:
            // Kinds 5 and 23 start a switch item on action 0 (others store their value) and stop a
            // switch item on action 6 or 10.
            case 23: {
                int action = e.type;
                int value = sel.id;
                if (value == 0)
                    value = 20;
                boolean isSwitch = ItemData.getInfo(value)[0] == 0;
                switch (action) {
                    case 0:
                        if (isSwitch) {
                            effectPlayer.start(1 << value);
                        } else {
                            applyItemEffect(value, e.component);
                        }
                        break;
                    case 6:
                    case 10:
                        if (isSwitch) {
                            effectPlayer.stop(1 << value);
                        }
                        break;
                }
                break;
            }
            // Kind 6 reacts only to action 0; a switch item is started and never stopped here.
            case 6: {
                int action = e.type;
                int value = sel.id;
                if (value == 0)
                    value = 20;
                boolean isSwitch = ItemData.getInfo(value)[0] == 0;
                if (action == 0) {
                    if (isSwitch) {
                        effectPlayer.start(1 << value);
                    } else {
                        applyItemEffect(value, e.component);
                    }
                }
                break;
            }
            // Kind 7 is kind 6 on action 1 instead of 0.
            case 7: {
                int action = e.type;
                int value = sel.id;
                if (value == 0)
                    value = 20;
                boolean isSwitch = ItemData.getInfo(value)[0] == 0;
                if (action == 1) {
                    if (isSwitch) {
                        effectPlayer.start(1 << value);
                    } else {
                        applyItemEffect(value, e.component);
                    }
                }
                break;
            }
            case 8: {
                int action = e.type;
                int value = sel.id;
                if (action == 1 || action == 2) {
                    // With no kind-9 area present the value is stored directly, and action 1 also
                    // plays the fixed effect.
                    if (findElement(9) == null) {
                        applyItemEffect(value, e.component);
                        if (action == 1)
                            effectPlayer.play(1048576);
                    } else if (getValue(value) != (value & 0xffff)) {
                        effectPlayer.play(65536);
                        applyItemEffect(value, e.component);
                    }
                }
                break;
            }
            case 10:
            case 11: {
                int action = e.type;
                int value = sel.id;
                Screen sel2 = e.component;
                if (action == 1 || action == 2) {
                    applyItemEffect(value, e.component);
                    if (action == 1) {
                        // A first action-1 press on a flag-16 element takes the focus instead of
                        // playing the fixed effect; pressing the focused element again plays it.
                        if (sel2.hasFlag(16) && focusKey != sel2.key()) {
                            focusKey = e.component.key();
                        } else {
                            effectPlayer.play(1048576);
                        }
                    }
                }
                break;
            }
            case 12:
            case 14:
            case 15: {
                int action = e.type;
                int value = sel.id;
                Screen i = e.component;
                // Skin values are {total, visible, linked key}; the linked key is optional.
                int[] cells = e.component.skin.values;
                int maxValue = cells[0];
                int lines = cells[1];
                int linked;
                if (2 < cells.length)
                    linked = cells[2];
                else
                    linked = -1;
                int n = Integer.MAX_VALUE;
                // Action 8 moves by e.value, action 9 jumps to e.value; any other action leaves n
                // at MAX_VALUE and exits.
                switch (action) {
                    case 8:
                        n = getValue(value) + e.value;
                        break;
                    case 9:
                        n = e.value;
                        break;
                }
                if (n == Integer.MAX_VALUE)
                    break;
                // n is clamped to 0 to total - visible; e.g. 20 lines with 5 visible gives 0 to
                // 15, and a total below visible gives 0.
                if (n > maxValue - lines) {
                    n = maxValue - lines;
                }
                if (n < 0)
                    n = 0;
                // Only a real change is stored, and the delta is computed first because
                // applyItemFlags changes what getValue returns.
                if (getValue(value) != n) {
                    int tmp = n - getValue(value);
                    applyItemFlags(value, n, e.component);
                    if (linked != -1) {
                        int linkedValue = getValue(linked);
                        int x = 0;
                        // The linked value follows the delta, twice the delta for kind 14; other
                        // kinds also cap it at total - 1; a negative result becomes 0, e.g. 4 - 6
                        // gives 0.
                        if (i.kind == 14) {
                            int next = linkedValue + tmp * 2;
                            if (next >= 0)
                                x = next;
                        } else {
                            int next = linkedValue + tmp;
                            if (next >= 0)
                                x = next;
                            if (x >= maxValue)
                                x = maxValue - 1;
                        }
                        applyItemFlags(linked, x, e.component);
                    }
                }
                break;
            }
            // Kind 13 are the arrow areas added in drawSprites; the low id bit chooses up (0) or
            // down (1).
            case 13: {
                int action = e.type;
                int value = sel.id;
                ButtonSkin skin = e.component.skin;
                int maxValue = skin.values[0];
                int lines = skin.values[1];
                int linked;
                if (2 < skin.values.length)
                    linked = skin.values[2];
                else
                    linked = -1;
                // Without a linked key the arrows do nothing.
                if (linked == -1)
                    break;
                int n = value & 0xffff;
                switch (action) {
                    case 13: {
                        // The linked cursor moves one step and stays within 0 to total - 1.
                        if (n == 0 && getValue(linked) > 0)
                            applyItemFlags(linked, getValue(linked) - 1, e.component);
                        if (n == 1 && getValue(linked) < maxValue - 1)
                            applyItemFlags(linked, getValue(linked) + 1, e.component);
                        // The window follows the cursor; e.g. visible 5, window 0, cursor moved to
                        // 5 gives 5 >= 5, so the window becomes 5 - 4 = 1.
                        if (getValue(linked) >= getValue(value) + lines)
                            applyItemFlags(value, getValue(linked) - (lines - 1), e.component);
                        if (getValue(linked) < getValue(value))
                            applyItemFlags(value, getValue(linked), e.component);
                        // Pulls the window back while it runs past the total.
                        while (getValue(value) > 0 && maxValue < getValue(value) + lines)
                            applyItemFlags(value, getValue(value) - 1, e.component);
                        break;
                    }
                }
                break;
            }
            // Kind 16 is the whole-view area added by drawSprites; it clears the focus when the
            // scroll kinds 12, 14 and 15 and the focused key all return null from the lookups for
            // this action.
            case 16: {
                switch (e.type) {
                    // Action 0 also resets the highlight phase, even when the focus stays.
                    case 0: {
                        colorPhase = 0;
                        if (findByType(12, 0) == null
                                && findByType(14, 0) == null
                                && findByType(15, 0) == null
                                && (focusKey == -1 || findByKey(focusKey, 0) == null))
                            clearFocus();
                        break;
                    }
                    case 1: {
                        if (focusKey != -1 && findByType(12, 1) == null
                                && findByType(14, 1) == null
                                && findByType(15, 1) == null
                                && findByKey(focusKey, 1) == null)
                            clearFocus();
                        break;
                    }
                    case 7:
                        if (focusKey != -1 && findByKey(focusKey, 7) == null)
                            clearFocus();
                        break;
                }
                break;
            }
            // Kind 19 stores e.param on action 9, the slider's value.
            case 19: {
                int action = e.type;
                int value = sel.id;
                if (action == 9)
                    applyItemFlags(value, e.param, e.component);
                break;
            }
            case 20:
                applyEffect(e.type, sel.id, e);
                break;
            case 21:
                applyEffect(e.type, sel.id, e);
                break;
            // Kind 22 stores its item value on action 13.
            case 22: {
                int action = e.type;
                int value = sel.id;
                if (action == 13)
                    applyItemEffect(value, e.component);
                break;
            }
        }
    }

    @Override
    public final void drawBackground(Graphics g) {
        super.drawBackground(g);
    }

    /**
     * Before drawing, adds derived areas, draws the queued highlights in view coordinates and
     * empties the queue, then draws the elements through the superclass.
     */
    @Override
    public final void drawSprites(Graphics g) {
        // The last kind 12 or 15 is the scroll list, the kind-11 areas with the lowest and highest
        // ItemData type are its first and last rows, and the last flag-16 element sets lifePanel.
        Screen topInfo = null, bottomInfo = null, beltBox = null, lifePanel = null;
        int n = elementCount();
        for (int i = 0; i < n; ++i) {
            Screen sel = elementAt(i);
            if (sel.kind == 12 || sel.kind == 15) {
                beltBox = sel;
            } else if (sel.kind == 11) {
                short type = ItemData.getInfo(sel.id)[1];
                if (topInfo == null || ItemData.getInfo(topInfo.id)[1] > type)
                    topInfo = sel;
                if (bottomInfo == null || ItemData.getInfo(bottomInfo.id)[1] < type)
                    bottomInfo = sel;
            }
            if (sel.hasFlag(16)) {
                lifePanel = sel;
            }
        }
        // The end rows reach 10 units further out: up for the top one, down for the bottom one.
        if (topInfo != null) {
            topInfo.y -= 10;
            topInfo.height += 10;
        }
        if (bottomInfo != null)
            bottomInfo.height += 10;

        if (topInfo != null && beltBox != null) {
            // The list's values are copied into a new array, so the arrow areas' skin does not
            // share it with the list's skin.
            int[] cells = new int[beltBox.skin.values.length];
            System.arraycopy(beltBox.skin.values, 0, cells, 0, cells.length);
            ButtonSkin sk = ButtonSkin.obtainValues(cells);
            // The up arrow area spans from the view top to the top row, with low id bit 0.
            if (isActive(11, topInfo.id) || isActive(13, beltBox.id | 0))
                addElement(13, topInfo.x, 0, topInfo.width, topInfo.y, beltBox.id | 0, sk);
            // The down arrow area starts below the last row and is 240 units high, with low id bit
            // 1.
            if (isActive(11, bottomInfo.id) || isActive(13, beltBox.id | 1))
                addElement(13, bottomInfo.x, bottomInfo.y + bottomInfo.height, bottomInfo.width, 240, beltBox.id | 1, sk);
        }

        // Any focused-style element adds a whole-view kind-16 area, used by onEvent to drop the
        // focus.
        if (lifePanel != null) {
            addElement(16, 0, 0, getWidthPercent(), getHeightPercent(), 0, ButtonSkin.obtainStart(1));
        }

        int ox = g.getTranslateX();
        int oy = g.getTranslateY();
        int sc = g.getScaleBase();
        // The queued boxes are absolute, so the canvas moves to the view's position in base units.
        g.translate(getX() * 100 / app.getScale(), getY() * 100 / app.getScale());
        g.setScale(getScale() + 1);
        // Pulsing frames around the elements queued by buildItem
        for (int i = 0; i < pendingEffects.size(); ++i) {
            int[] item = (int[]) pendingEffects.elementAt(i);
            if (item[0] == BUFFERED_EFFECT) {
                int x = item[1], y = item[2], w = item[3], h = item[4];
                int inc = 2;
                // Boxes wider and taller than 30 are inset by 4 and 3 units and pulse one step
                // slower.
                if (item[3] > 30 && item[4] > 30) {
                    x += 4;
                    y += 3;
                    w -= 8;
                    h -= 6;
                    inc++;
                }
                // Phase step picks alpha 255, 224, 192, 160, 128 or 96; e.g. colorPhase 7 with
                // step 2 gives 3 and alpha 160.
                n = colorPhase / inc % 6;
                int a =
                        n == 0 ? 255 : n == 1 ? 224 : n == 2 ? 192 : n == 3 ? 160 : n == 4 ? 128 : 96;
                // The left, middle and right frame parts are drawn around the box, 3 units taller
                // at both top and bottom.
                x += 2;
                y -= 3;
                w -= 4;
                h += 6;
                g.setBlend(1, a, 255 - a);
                drawFrame(g, x - 5, y, 5.0F, h, 8);
                drawFrame(g, x, y, w, h, 9);
                drawFrame(g, x + w, y, 5.0F, h, 10);
                // Past the first step, a second copy is drawn grown by n units on every side.
                if (n > 0) {
                    drawFrame(g, x - 5 - n, y - n, 5.0F, n * 2 + h, 8);
                    drawFrame(g, x - n, y - n, n * 2 + w, n * 2 + h, 9);
                    drawFrame(g, x + w + n, y - n, 5.0F, n * 2 + h, 10);
                }
                g.setBlend(0, 255, 0);
                // The phase advances once per highlight drawn, so several queued highlights share
                // the counter.
                colorPhase = (colorPhase + 1) % Integer.MAX_VALUE;
            }
        }
        // The queue is emptied every frame; buildItem must queue again for a highlight to stay
        // visible.
        pendingEffects.removeAllElements();
        frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
        g.setScale(sc);
        g.translate(ox, oy);
        super.drawSprites(g);
    }

    @Override
    protected final void close() {
        super.close();
    }

    /**
     * Saves the last render if requested, re-renders the scene stack into the offscreen buffer and
     * draws it to g, then adds the scene-4 overlay and the debug crosshair.
     */
    @Override
    public final void captureScreen(Graphics g) {
        if (saveRequested && renderTarget != null) {
            // Saving needs mounted external storage; otherwise a no-storage message is posted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Directory root: the EXTERNAL_STORAGE2 variable, then EXTERNAL_STORAGE, then the
                // platform's external storage directory.
                String external = System.getenv("EXTERNAL_STORAGE2");
                if (external == null)
                    external = System.getenv("EXTERNAL_STORAGE");
                if (external == null)
                    external = Environment.getExternalStorageDirectory().getPath();

                File dir = new File(external + "/gamestudio/");
                dir.mkdirs();
                FileOutputStream fos = null;
                Bitmap bmp = null;
                Bitmap nativeSnapshot;
                Date time = new Date();
                // Without a set name, the name is the local time as a four-digit year, month, day,
                // a dash, hour, minute and second, with a .png extension; Date's fields need +
                // 1900 and + 1.
                String fileName = this.fileName;
                if (fileName == null)
                    fileName =
                            String.format(
                                    "%4d%02d%02d-%02d%02d%02d.png",
                                    time.getYear() + 1900,
                                    time.getMonth() + 1,
                                    time.getDate(),
                                    time.getHours(),
                                    time.getMinutes(),
                                    time.getSeconds());
                String path = dir.getAbsolutePath() + "/" + fileName;
                try {
                    nativeSnapshot = (Bitmap) renderTarget.getBitmap();
                    // Full size composes a canvas the size of the effect player: black, then the
                    // render at the view's position and size, then the status bar.
                    if (saveScalePercent == 0) {
                        // Full size: redraw the view and the side bar onto a new surface
                        OffscreenBuffer composited = OffscreenBuffer.create(effectPlayer.getWidth(), effectPlayer.getHeight(), false, Bitmap.Config.ARGB_8888);
                        Graphics tmp = composited.getGraphics();
                        tmp.setColor(0, 0, 0);
                        tmp.drawRect(0.0F, 0.0F, composited.getWidth(), composited.getHeight());
                        tmp.drawImage(renderTarget, getX(), getY(), getWidth(), getHeight(), 0, 0, renderTarget.getWidth(), renderTarget.getHeight());
                        StatusBarPainter.getInstance().draw(tmp);
                        bmp = (Bitmap) composited.getBitmap();
                    } else {
                        // Otherwise the raw render is scaled by the percent, e.g. 50 halves each
                        // side.
                        bmp = Bitmap.createScaledBitmap(nativeSnapshot, nativeSnapshot.getWidth() * saveScalePercent / 100, nativeSnapshot.getHeight() * saveScalePercent / 100, true);
                    }
                    fos = new FileOutputStream(path);
                    Bitmap.CompressFormat fmt =
                            Bitmap.CompressFormat.PNG;
                    // Names ending in .jpg or .jpeg are written as JPEG, all others as PNG, at
                    // quality 100.
                    String lc = fileName.toLowerCase();
                    if (lc.endsWith(".jpg") || lc.endsWith(".jpeg"))
                        fmt =
                                Bitmap.CompressFormat.JPEG;
                    // A false result is turned into an exception so the failure path runs.
                    boolean ok = bmp.compress(fmt, 100, fos);
                    if (!ok)
                        throw new Exception("compress result=" + ok);
                    fos.flush();
                    // The message shows the directory, a newline and the file name; the outcome
                    // tasks are posted to the handler so they run on its thread.
                    lastSaveMessage = dir.getAbsolutePath() + "/\n" + fileName;
                    app.getHandler().post(new ScreenshotSavedTask(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure message is a fixed text, a newline and the exception.
                    lastSaveMessage = "\u6355\u83b7\u5931\u8d25\u4e86\n" + e;
                    app.getHandler().post(new ScreenshotFailedTask(this));
                } finally {
                    // Always closes the stream, recycles the saved bitmap and clears the request,
                    // so each request saves at most once.
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    if (bmp != null) {
                        bmp.recycle();
                    }
                    saveRequested = false;
                }
            } else {
                // Fixed message for missing storage; the request is dropped.
                lastSaveMessage = "SD\u5361\u4e0d\u5b58\u5728";
                app.getHandler().post(new NoStorageTask(this));
                saveRequested = false;
            }
        }
        // Render size in base units, e.g. 960 px at scale 200 gives 480.
        final int scale = app.getScale();
        final int tileWidth = getWidth() * 100 / scale;
        final int tileHeight = getHeight() * 100 / scale;
        // On first use or a size change, the old buffer and canvas are released, the stack is
        // invalidated, and a bottom scene with id 2 is re-initialised.
        if (renderTarget == null || renderTarget.getWidth() != tileWidth || renderTarget.getHeight() != tileHeight) {
            if (renderTarget != null) {
                renderCanvas.release();
                renderTarget.release();
            }
            renderTarget = OffscreenBuffer.create(tileWidth, tileHeight);
            renderCanvas = renderTarget.getGraphics();
            Scene o1 = screenStack.sceneAt(0);
            screenStack.invalidate();
            if (o1.getSceneId() == 2)
                ((BoardScreen) o1).initScreen();
        }

        // Drawing goes through the canvas wrapped by the effect player, which is released right
        // after.
        renderCanvas = effectPlayer.wrap(renderCanvas);
        renderCanvas.setFont(tileMap);
        screenStack.drawAll(renderCanvas);
        effectPlayer.release(renderCanvas);
        // The base-unit render is stretched to the view's pixel size.
        g.drawImage(renderTarget, getX(), getY(), getWidth(), getHeight(), 0, 0, renderTarget.getWidth(), renderTarget.getHeight());

        // Once started, the overlay timer advances each call.
        if (blinkTimer != 0)
            blinkTimer++;
        Scene scene = screenStack.peek();
        if (scene != null && scene.getSceneId() == 4) {
            Object[] info = ((CookingScreen) scene).getSelectionInfo();
            // Time is counted in 50 ms steps since startTime.
            int time = (int) (System.currentTimeMillis() - startTime) / 50;
            // The overlay shows while scene 4 has selection info, and otherwise only for the first
            // 4 steps, to fade out.
            if (info != null || time < 4) {
                ArrayUtil arr = ArrayUtil.getInstance();
                g.setClip((float) getX(), (float) getY(), (float) getWidth(), (float) getHeight());
                if (blinkTimer == 0)
                    blinkTimer = 1;
                // Horizontal offset of the overlay sprite, from Easing.ease driven by blinkTimer.
                int dx = Easing.ease(-63, 0, 5, blinkTimer, 80);
                int[] frame = arr.sprites.sprites[87].getFrame(0, 0);
                // Sprite coordinates are in base units and are converted to pixels by the view
                // scale.
                float scale2 = getScale() / 100f;
                int x = frame[6] + dx;
                int y = frame[7] + 24;
                // With selection info the sprite is drawn and a kind-24 touch area is registered 5
                // units larger on each side.
                if (info != null) {
                    g.drawImage(
                            arr.sprites.animations[frame[1]],
                            x * scale2 + getX(),
                            y * scale2 + getY(),
                            frame[4] * scale2,
                            scale2 * frame[5],
                            frame[2],
                            frame[3],
                            frame[4],
                            frame[5]);
                    addElement(
                            24,
                            x - 5,
                            y - 5,
                            frame[4] + 10,
                            frame[5] + 10,
                            0,
                            ButtonSkin.obtainStart(4));
                } else {
                    // Fade: alpha 180, 140, 100, 60 for steps 0 to 3 while the sprite grows by 2 *
                    // step + 3 units, centred on its place.
                    int a = 180 - time * 40;
                    if (a > 0) {
                        float z = time * 2 + 3;
                        g.setBlend(1, a, 255 - a);
                        g.drawImage(
                                arr.sprites.animations[frame[1]],
                                (x - z / 2.0F) * scale2 + getX(),
                                (y - z / 2.0F) * scale2 + getY(),
                                (frame[4] + z) * scale2,
                                scale2 * (frame[5] + z),
                                frame[2],
                                frame[3],
                                frame[4],
                                frame[5]);
                        g.setBlend(0, 255, 0);
                    }
                }
                // Removes the clip set to the view bounds above.
                g.resetClip();
            }
        }

        // Debug guide lines
        if (StatusBarPainter.getInstance().hitTestVisible) {
            g.setColor(255, 0, 0);
            // touchX and touchY are in base units; times scale / 100 converts them to pixels for
            // the crosshair.
            g.drawLine(getX(), getY() + touchY * getScale() / 100.0F, getX() + getWidth(), getY() + touchY * getScale() / 100.0F);
            g.drawLine(getX() + touchX * getScale() / 100.0F, getY(), getX() + touchX * getScale() / 100.0F, getY() + getHeight());
        }
    }

    /**
     * Always opaque: captureScreen covers the view with the full render buffer.
     */
    @Override
    public final boolean isOpaque() {
        return true;
    }

    /**
     * Leaving or entering the view drops any focus and highlight phase.
     */
    @Override
    public final void onExit() {
        clearFocus();
    }

    @Override
    public final void onEnter() {
        clearFocus();
    }

    /**
     * View width in base units, e.g. 960 px at scale 200 gives 480.
     */
    public final int getWidthPercent() {
        return getWidth() * 100 / getScale();
    }

    /**
     * View height in base units, computed like getWidthPercent.
     */
    public final int getHeightPercent() {
        return getHeight() * 100 / getScale();
    }

    /**
     * The margin left and right of the panels laid out for a 240-unit field, in base-size units:
     * a quarter of the width past 240, so a 480 field gives 60; 0 on a field 240 or narrower.
     */
    public final int getMargin() {
        return Math.max(getWidthPercent() - 240, 0) / 4;
    }

    public final int getStatusBarHeight() {
        StatusBarPainter scrollBar = StatusBarPainter.getInstance();
        // In mode 2 the bar is 82 units at the bar's scale, converted to this view's scale, e.g.
        // 82 * 200 / 100 = 164; in other modes it is 0.
        return scrollBar.getMode() == 2 ? scrollBar.getScale() * 82 / getScale() : 0;
    }
}
