/*
 * Builds the single root layer that holds the playfield view and the status bar, and lays them out
 * on each update. init must run before drawing or updating, because it sets the static mapView and
 * sideBar that update and drawOverlay use. update sizes the map from the app scale, picks a
 * control-area mode from the height left below it, repositions both views and notifies
 * ObjectManager when a size changed. draw paints the layer and each ObjectManager drawable, then
 * drops the finished ones.
 */
package app.field;

import app.cooking.FrameTimer;
import app.core.ArrayUtil;
import ralrarex.android.scene.Scene;
import ralrarex.android.io.Choice;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.util.Archive;
import ralrarex.android.view.Layer;

public final class GameScreen extends Layer {
    private boolean landscape;
    private static GameScreen instance;
    public static PlayfieldView mapView;
    public static StatusBarPainter sideBar;

    private GameScreen() {
    }

    /**
     * Calls after the first do nothing. landscape records whether the screen started wider than
     * tall, with the comparison reversed when the app reports rotation; update uses it to detect
     * an orientation change. A failure reading system.dat is swallowed, and the archive is closed
     * either way.
     */
    public static void init() {
        boolean wide;
        if (instance == null) {
            instance = new GameScreen();
            IApplication app = IApplication.getInstance();
            if (!app.isRotated()) {
                wide = app.getScreenWidth() > app.getScreenHeight();
                instance.landscape = wide;
            } else {
                wide = app.getScreenWidth() < app.getScreenHeight();
                instance.landscape = wide;
            }
            ScreenManager.getInstance().setLayer(instance);
            Archive archive = null;
            try {
                archive = new Archive(Choice.open(3, false, "system.dat"));
                PlayfieldView.loadImages(archive);
                StatusBarPainter.loadIcons(archive);
            } catch (Exception ignored) {
            } finally {
                if (archive != null) {
                    archive.close();
                }
            }
            instance.children.add(mapView = PlayfieldView.getInstance());
            instance.children.add(sideBar = StatusBarPainter.getInstance());
        }
    }

    @Override
    public final void draw(Graphics g) {
        int i;
        ScreenManager media = ScreenManager.getInstance();
        ObjectManager entityManager = ObjectManager.getInstance();
        g.setColor(0, 0, 0);
        g.fillRect(0.0f, 0.0f, media.getWidth(), media.getHeight());
        super.draw(g);
        for (i = 0; i < entityManager.objects.size; ++i) {
            // Each drawable is drawn inside its own try, so one that throws does not stop the rest
            // of the frame.
            try {
                ((Drawable)entityManager.objects.items[i]).draw(g);
            } catch (Exception exception) {
            }
        }
        // Remove finished drawables, walking backwards so indices stay valid
        for (i = entityManager.objects.size - 1; i >= 0; --i) {
            if (!((Drawable)entityManager.objects.items[i]).isFinished()) continue;
            entityManager.objects.removeAt(i);
        }
    }

    @Override
    public final void update() {
        ArrayUtil game = ArrayUtil.getInstance();
        ScreenManager media = ScreenManager.getInstance();
        ObjectManager entityManager = ObjectManager.getInstance();
        FrameTimer sceneManager = FrameTimer.getInstance();
        Scene scene = sceneManager.sceneAt(0);
        if (!media.isBarMeasured()) {
            media.getBarHeight();
        }
        if (!media.isPrepared()) {
            media.prepare();
        }
        IApplication app = IApplication.getInstance();
        int w = app.getScreenWidth();
        int h = app.getScreenHeight();
        int w2 = ScreenManager.getCanvasWidth();
        int h2 = media.getCanvasHeight();
        // When the orientation differs from the one recorded at init, h2 takes the canvas width;
        // otherwise w takes the screen height. From here on, w is the vertical space that the map
        // and the controls share.
        if (!this.landscape && (!app.isRotated() ? w > h : w < h) || this.landscape && (!app.isRotated() ? w < h : w > h)) {
            h2 = w2;
        } else {
            w = h;
        }
        int scale = app.getScale();
        // With scale 100, the map unit is 240, so the status bar gets scale 240 * 100 / 320 = 75.
        int mapSize = scale * 240 / 100;
        mapView.setScale(scale);
        sideBar.setScale(mapSize * 100 / 320);
        int oMapW = mapView.getWidth();
        int oMapH = mapView.getHeight();
        int oSideW = sideBar.getWidth();
        int oSideH = sideBar.getHeight();
        int mapUnit = mapView.getScale();
        int mapW = mapUnit * 240 / 100;
        int sideCtrlH = sideBar.getScale();
        mapView.setSize(mapW, mapW);
        sideBar.setSize(mapView.getWidth(), h2);
        // Control heights are fractions of the status bar scale: with 75, the default is 120, the
        // max is 67 and the min is 30.
        int defaultCtrlH = sideCtrlH * 160 / 100;
        int maxCtrlH = sideCtrlH * 90 / 100;
        int minCtrlH = sideCtrlH * 40 / 100;
        int remainingH = w - mapView.getHeight();
        // Mode 2 applies when less than the minimum fits below the map, mode 1 when less than the
        // default fits, and otherwise settings[18], or 0 before a record exists. With the figures
        // above, 100 spare pixels give mode 1 and a control height of 100 minus the bar height,
        // capped at 67.
        int state = remainingH < minCtrlH ? 2 : (remainingH < defaultCtrlH ? 1 : (game.record != null && game.record.settings != null ? game.record.settings[18] : 0));
        if (state != sideBar.getMode()) {
            sideBar.setMode(state);
        }
        int sideCtrlH2;
        sideCtrlH2 = defaultCtrlH;
        if (state != 0) {
            if (state == 1) {
                int controllerSpace = remainingH - media.getBarHeight();
                controllerSpace = controllerSpace >= maxCtrlH ? maxCtrlH : controllerSpace;
                sideCtrlH2 = controllerSpace;
            } else {
                sideCtrlH2 = 0;
            }
        }
        sideBar.fitHeight(sideCtrlH2);
        // Messages float over the view in mode 2, when map, controls and bar together exceed the
        // available height, or while a dialog is showing.
        boolean msgFloat = false;
        if (state == 2) {
            msgFloat = true;
        } else if (msgFloat = mapView.getHeight() + sideCtrlH2 + media.getBarHeight() > w) {
            msgFloat = true;
        }
        if (Dialog.isShowing()) {
            msgFloat = true;
        }
        if (msgFloat != media.isMessageFloating()) {
            media.setMessageFloating(msgFloat);
        }
        int canvasW = ScreenManager.getCanvasWidth();
        int canvasH = media.getCanvasHeight();
        if (state == 2) {
            mapView.setSize(canvasW, canvasH);
            mapView.setPosition(0, 0);
        } else {
            // Outside mode 2, the map fills the height above the controls, capped at 310% of its
            // unit except in scene 2. It is centred horizontally and sits directly on the
            // controls, and a negative top is clamped to 0 below.
            int maxSideH = mapUnit * 310 / 100;
            mapView.fitHeight(canvasH - sideCtrlH2);
            if (scene.getSceneId() != 2) {
                if (mapView.getHeight() > maxSideH) {
                    mapView.fitHeight(maxSideH);
                }
            }
            mapView.setPosition((canvasW - mapView.getWidth()) / 2, canvasH - (sideCtrlH2 + mapView.getHeight()));
        }
        sideBar.setSize(canvasW, canvasH);
        sideBar.setPosition((canvasW - sideBar.getWidth()) / 2, 0);
        if (mapView.getY() < 0) {
            mapView.setPosition(mapView.getX(), 0);
        }
        // Sizes are compared with those read before the layout, so ObjectManager hears only of
        // actual changes.
        if (oSideW != sideBar.getWidth() || oSideH != sideBar.getHeight()) {
            entityManager.notifyResized(sideBar);
        }
        if (oMapW != mapView.getWidth() || oMapH != mapView.getHeight()) {
            entityManager.notifyResized(mapView);
        }
    }

    @Override
    public final void drawOverlay(Graphics g) {
        // The layer's overlay pass runs only while the status bar is enabled and one of the two
        // views has an overlay.
        if (sideBar.enabled && (sideBar.hasOverlay() || mapView.hasOverlay())) {
            super.drawOverlay(g);
        }
    }
}
