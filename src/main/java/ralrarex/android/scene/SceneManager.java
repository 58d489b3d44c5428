/*
 * Keeps a stack of scenes, each in a state from 0 to 4, and advances them one step() call at a
 * time. Each step stops after the first of these it finds: closing one scene in state 4, running
 * update() on the lowest scene in state 0, or preparing and loading the top scene. Failing all
 * three, it draws a full frame through the view's painter group. push, pushAfter, replaceStack,
 * finishScene and exitAll call no scene callbacks; they change the stack, the states and the
 * status text, and closing and loading follow in later steps. currentScene is set around each
 * callback so getActiveScene can report it.
 */
package ralrarex.android.scene;

import android.app.KeyguardManager;
import android.content.Context;

import java.util.Vector;

import ralrarex.android.core.Painter;
import ralrarex.android.core.PainterGroup;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.GameView;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.Screen;
import ralrarex.android.util.ObjectList;

/**
 * 场景管理器。
 *
 * <p>场景状态：0 新建，1 准备，2 加载中，3 活动，4 消亡。</p>
 */
public class SceneManager implements Runnable {

    /** 堆栈中的场景。 */
    private ObjectList stack = new ObjectList();

    /** 是否正在停止所有场景。 */
    private boolean stopping = false;

    /** 是否需要重画。 */
    private boolean dirty = true;

    /** 是否跳过画面表现。*/
    private boolean skipDraw = false;

    /** 是否保持游戏焦点。*/
    private boolean keepFocus = true;

    /** 是否请求退出。*/
    private boolean exitRequested;
    /**
     * Set only when the exit dialog is confirmed; from then on pushAfter and replaceStack leave
     * the stack alone.
     */
    private boolean exiting;

    /** 是否暂停。*/
    private boolean paused;

    /** 覆盖绘制的场景。*/
    private Scene overlay;

    // ======================================================================

    /** 当前正在进行操作的场景。 */
    private Scene currentScene;

    /** 获取当前正在进行操作的场景。  */
    public final Scene getActiveScene() {
        // During a scene callback run by this manager, currentScene names that scene; otherwise
        // the top of the stack is reported, or null when the stack is empty.
        return currentScene == null ? peek() : currentScene;
    }

    protected SceneManager() {
    }

    // ======================================================================
    // 激活状态
    // ======================================================================

    /** 获取场景的激活状态。*/
    public static boolean isActive(Scene scene) {
        // Every state except 4 counts as active, including a new scene in state 0.
        return scene.state != 4;
    }

    // ======================================================================
    // 查询操作
    // ======================================================================

    /** 获取堆栈中所有场景的数量。 */
    public final int size() {
        return stack.size;
    }

    /** 获取堆栈顶端的场景，如果堆栈为空则返回null。 */
    public final Scene peek() {
        return stack.size == 0 ? null : (Scene) stack.last();
    }

    /** 获取指定场景在堆栈中的索引。 */
    public final int indexOf(Scene item) {
        return stack.indexOf(item);
    }

    /** 获取指定位置的场景。 */
    public final Scene sceneAt(int index) {
        // Reads the backing array directly, so index should be below size().
        return (Scene) stack.items[index];
    }

    // ======================================================================
    // 消息操作
    // ======================================================================
    /** 重画所有场景，由Screen调用。 */
    public final void drawAll(Graphics g) {
        // An exception from any render ends the pass silently, and dirty is still cleared
        // afterwards.
        try {
            for (int i = 0; i < stack.size; i++) {
                Scene scene = (Scene) stack.items[i];
                // 顶端以外的场景仅在需要重画时绘制。
                if (!dirty && i != stack.size - 1) {
                    continue;
                }

                try {
                    currentScene = scene;

                    // 非新建、非消亡状态显示场景画面
                    if (scene.state != 0
                            && scene.state != 4) {
                        scene.render(g);
                    }
                } finally {
                    currentScene = null;
                }
            }
        } catch (Exception ex) {
        }
        dirty = false;
    }

    /**
     * 步进。
     * 
     * @return 是否完成一次完整步进
     */
    public final boolean step() {
        // rt stays false when the step only closed, updated or loaded a scene or cleared the stop
        // flag. It is true when the stack was empty, the app was quitting or waiting in the
        // background, or a full frame was drawn.
        boolean rt = false;
        GameView handler = GameView.getInstance();
        IApplication main = IApplication.getInstance();

        // 堆栈为空
        if (stack.size == 0) {
            rt = true;
        } else if (main.isQuitting()) { // 收到退出申请
            // Scenes are dropped here without their close() being called.
            stack.clear();
            rt = true;
        } else {
            Screen win = Screen.getInstance();
            KeyguardManager km = (KeyguardManager) main
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // 已锁定或不在前台时暂停
            if (km.inKeyguardRestrictedInputMode() || !main.isForeground()) {
                // While the keyguard is up or the app is not in front, the screen is paused and
                // each step just waits 100 ms.
                win.pause();

                IApplication.sleep(100);
                rt = true;
            } else if (!main.hasWindowFocus()) {
                // 程序无焦点时, 等待
                IApplication.sleep(100);
                rt = true;
            } else {
                // 准备画面
                win.resume();

                PainterGroup painterGroup = handler.getPainterGroup();
                // 回收栈
                if (!stopping) {
                    // 清理被标为消亡的场景
                    for (int i = stack.size - 1; i >= 0; i--) {
                        Scene scene = (Scene) stack.items[i];
                        if (scene.state != 4) {
                            continue;
                        }

                        // 执行关闭操作
                        try {
                            currentScene = scene;
                            scene.close();
                            // 关闭后仍为消亡状态时移出堆栈
                            if (scene.state == 4) {
                                stack.removeAt(i);
                            }
                        } finally {
                            currentScene = null;
                        }
                        // 进行控制器清理
                        if (painterGroup != null) {
                            Vector paintlist = painterGroup.getPainters();
                            Painter painter;
                            for (int j = 0; j < paintlist.size(); j++) {
                                painter = (Painter) paintlist.elementAt(j);
                                if (painter.isDisposable()) {
                                    painter.dispose();
                                }
                            }
                        }
                        handler.refresh();
                        return rt;
                    }

                    // 更新堆栈中第一个新建的场景
                    for (int i = 0; i < stack.size; i++) {
                        Scene scene = (Scene) stack.items[i];
                        if (scene.state != 0) {
                            continue;
                        }

                        // 执行更新操作
                        main.setInputEnabled(false);
                        try {
                            currentScene = scene;
                            scene.update();
                            // 更新后仍为新建状态时转为准备状态
                            if (scene.state == 0) {
                                scene.state = 1;
                            }
                        } finally {
                            main.setInputEnabled(true);
                            currentScene = null;
                        }
                        // 进行控制器清理
                        if (painterGroup != null) {
                            Vector paintlist = painterGroup.getPainters();
                            Painter painter;
                            for (int j = 0; j < paintlist.size(); j++) {
                                painter = (Painter) paintlist.elementAt(j);
                                if (painter.isDisposable()) {
                                    painter.dispose();
                                }
                            }
                        }
                        handler.refresh();
                        return rt;
                    }

                    // 处理后台场景
                    if (threadScene != null) {
                        // 如果后台线程不存在，则立刻结束不需要的后台场景
                        if (thread == null && threadScene != null) {
                            try {
                                threadScene.close();
                            } catch (Exception ex) {
                            }
                        }
                        // Clearing threadScene also ends the loop in run(), which then closes the
                        // scene it saved.
                        threadScene = null;

                        if (threadScene != null) {
                            try {
                                threadScene.update();
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // 处理退出请求
                    if (main.isQuitting()) {
                        stack.clear();
                        return true;
                    } else if (exitRequested) {
                        // The request is cleared whatever the answer; only a result of 4 from
                        // show() leads to exitAll.
                        Dialog sure = new Dialog(3, "确认");
                        sure.setMessage("游戏结束");
                        int y = sure.show();
                        exitRequested = false;

                        if (y == 4) {
                            // exiting blocks further pushes, and the scenes marked by exitAll are
                            // closed one per later step.
                            exiting = true;
                            exitAll();
                            return true;
                        }
                    }

                    if (painterGroup != null) {
                        painterGroup.update();
                    }

                    // 处理按键
                    if (painterGroup != null) {
                        painterGroup.handleInput();
                    }

                    if (painterGroup != null) {
                        painterGroup.update();
                    }

                    // 执行装载过程，装载执行完毕后继续表现画面。
                    if (!paused) {
                        // 重置非顶端场景的闲置次数
                        for (int i = 0; i < stack.size - 1; i++) {
                            ((Scene) stack.items[i]).idleCount = 0;
                        }
                        // 找到栈顶
                        Scene scene = (Scene) stack.last();
                        // 准备数据
                        if (scene.state == 1) {
                            // 可以预处理场景
                            onPrepare();

                            // onPrepare() runs on each move from state 1 to 2 and can be
                            // overridden by subclasses.
                            scene.state = 2;
                        }
                        // 加载场景
                        if (scene.state == 2) {
                            try {
                                currentScene = scene;
                                // If load() returns false, the scene stays in state 2 and the next
                                // step calls load() again. Only a true result with the state still
                                // 2 makes the scene active (3), so a scene that finished itself
                                // during load() stays in state 4.
                                if (scene.load()
                                        && scene.state == 2) {
                                    scene.state = 3;
                                }
                            } finally {
                                currentScene = null;
                            }
                            // This frame's presses are used: the scene that loads next before the next frame (the
                            // one below a finished scene, or a new one) does not see them a second time.
                            InputManager.getInstance().clear();

                            // idleCount counts the steps the current top has spent loading,
                            // because the scenes below it are reset to 0 above; a loading step
                            // never draws.
                            scene.idleCount++;
                            return rt;
                        }
                    }
                    // 回复焦点
                    restoreFocus();
                    if (painterGroup != null) {
                        painterGroup.update();
                    }
                    if (painterGroup != null) {
                        painterGroup.flush();
                    }

                    // 刷新画面
                    if (!skipDraw) {
                        if (painterGroup != null) {
                            painterGroup.prepareDraw();
                        }
                        long lastTime = System.currentTimeMillis();
                        // 刷新画面
                        Graphics g = handler.beginDraw();
                        if (g != null) {
                            // 刷新控件
                            if (resetPending) {
                                // requestReset() takes effect here, on the first frame that gets a
                                // Graphics, by marking the manager dirty.
                                invalidate();
                                resetPending = false;
                            }

                            // 场景
                            if (painterGroup != null) {
                                painterGroup.drawScene(g);
                            }

                            // 控件
                            if (painterGroup != null) {
                                painterGroup.drawWidgets(g);
                            }

                            if (overlay != null) {
                                drawOverlay(g);
                            }

                            // 控制层控件
                            if (painterGroup != null) {
                                painterGroup.drawControls(g);
                            }

                            // 触摸层控件
                            if (painterGroup != null) {
                                painterGroup.drawTouchLayer(g);
                            }

                            // 触发画面刷新
                            handler.endDraw();

                            // 绘制持续偏慢时清理绘图缓存并回收内存
                            long currentTime = System.currentTimeMillis();
                            // remain is how long this frame's drawing took in milliseconds; frames
                            // of 100 ms or more count as slow.
                            long remain = currentTime - lastTime;
                            if (remain < 100) {
                                slowCount = 0;
                            }
                            // Once the wait since the last cleanup passes, three slow frames
                            // trigger a cache rebuild and gc. After two cleanups with no fast
                            // frame between them, the wait grows from 4 s to 60 s. Example: 120 ms
                            // frames after the wait give lagCount 1, 2, 3, then a cleanup,
                            // slowCount 1 and lagCount 0.
                            long interval = slowCount >= 2 ? 60000 : 4000;
                            if (currentTime - lastGcTime > interval) {
                                if (remain >= 100) {
                                    if (++lagCount >= 3) {
                                        try {
                                            // 关闭绘图缓存
                                            handler.setDrawingCacheEnabled(false);
                                            // 开启绘图缓存
                                            handler.setDrawingCacheEnabled(true);
                                            // 生成绘图缓存
                                            handler.buildDrawingCache();
                                            // 销毁绘图缓存
                                            handler.destroyDrawingCache();
                                            // 关闭绘图缓存
                                            handler.setDrawingCacheEnabled(false);
                                            System.gc();
                                            Thread.sleep(50);
                                            Thread.yield();
                                        } catch (Exception ex) {
                                        }

                                        lastGcTime = currentTime;
                                        slowCount++;
                                        lagCount = 0;
                                    }
                                } else {
                                    // A fast frame after the wait has passed restarts the count of
                                    // three slow frames.
                                    lagCount = 0;
                                }
                            }
                        }
                    }

                    // 堆栈顶端的场景回到准备状态
                    Scene top = (Scene) stack.last();
                    if (top.state != 0 && top.state != 4) {
                        top.state = 1;
                    }
                    skipDraw = false;

                    if (main.isQuitting()) {
                        stack.clear();
                        return true;
                    }

                    if (painterGroup != null) {
                        painterGroup.update();
                    }
                    return true;
                } else {
                    // 清除停止标记
                    Scene scene = (Scene) stack.last();
                    try {
                        currentScene = scene;
                        // The stop flag set by stop() is cleared here, and this step does nothing
                        // else.
                        stopping = false;
                    } finally {
                        currentScene = null;
                    }
                }
            }
        }
        return rt;
    }

    // ======================================================================
    // 常用间歇操作
    // ======================================================================

    protected void onPrepare() {
    }

    /**
     * 请求停止，下一次步进时清除停止标记。
     *
     */
    public void stop() {
        // Only the next step sees this flag, which skips that step's work and clears the flag.
        stopping = true;

        // 刷新
        GameView handler = GameView.getInstance();
        PainterGroup painterGroup = handler.getPainterGroup();
        if (painterGroup != null) {
            painterGroup.flush();
        }

        handler.refresh();
    }

    /** 压入。*/
    public final boolean push(Scene scene) {
        // Pushes on top of the stack, since a null parent never matches.
        return pushAfter(null, (scene == null) ? null : (Scene) scene);
    }

    /** 替换堆栈上的场景。*/
    public final boolean replaceStack(Scene scene) {
        // Every other scene is marked 4 and is closed one per step. A scene already on the stack
        // moves to the top, keeping its state and its own status text; a new one goes through
        // pushAfter and starts in state 0.
        if (!exiting) {
            int i = stack.indexOf(scene);
            if (i != -1) {
                stack.removeAt(i);
            }

            // 停用所有场景
            for (int j = 0; j < stack.size; j++) {
                ((Scene) stack.items[j]).state = 4;
            }

            // 填入场景
            if (i == -1) {
                pushAfter(null, scene);
            } else {
                stack.add(scene);
                // 更新文本
                GameView.getInstance().setStatus(scene.title, scene.text);
            }
        }

        return true;
    }

    /**
     * 重现当前场景
     *
     */
    public final void invalidate() {
        dirty = true;
    }
    
    
    /** 在指定场景之后压入。*/
    public final boolean pushAfter(Scene parent, Scene item) {
        // 退出过程中，不再对堆栈进行操作
        if (!exiting) {
            // 如果找到已存在的项，就删除
            int i = stack.indexOf(item);
            if (i != -1) {
                stack.removeAt(i);
            }

            // 查找有效的父场景
            int parentIndex;
            // The parent counts only if it is in states 1 to 3 and on the stack. For example, with
            // stack [A, B] and A active, pushAfter(A, C) gives [A, C, B], while a new or dead A
            // simply appends C.
            if (parent != null && parent.state != 0
                    && parent.state != 4) {
                parentIndex = stack.indexOf(parent);
            } else {
                parentIndex = -1;
            }

            // 新场景从新建状态开始
            if (i == -1) {
                item.state = 0;
            }

            // 填入场景
            if (parentIndex != -1) {
                stack.add(item, parentIndex + 1);
            } else {
                stack.add(item);
            }
            dirty = true;

            // 更新文本
            if (stack.size == 1 || ((Scene) stack.items[0]).state == 4) {
                // The status is cleared first when the stack holds only this scene or its bottom
                // is dead. It is then set from the top scene, which need not be the item just
                // inserted.
                GameView.getInstance().setStatus("", "");
            }

            Scene top = peek();
            GameView.getInstance().setStatus(top.title, top.text);

            // manager is set last, so switchTo, finish and setStatus on the scene take effect only
            // after it has been pushed.
            item.manager = this;
        }

        return true;
    }

    /**
     * 结束最上层场景。
     *
     */
    public final boolean finishTop() {
        return finishScene(null);
    }

    /** 结束指定场景。*/
    public final boolean finishScene(Scene scene) {
        if (stack.size == 0) {
            return true;
        }

        // A null scene means the top. The scene stays on the stack in state 4 until step() closes
        // it.
        Scene item = scene;
        if (item == null) {
            item = (Scene) stack.last();
        }

        // 终止该场景
        item.state = 4;
        dirty = true;

        // 激活下一个仍在等待的场景
        if (stack.size > 1) {
            GameView handler = GameView.getInstance();

            for (int i = stack.size - 1; i >= 0; i--) {
                Scene scene1 = (Scene) stack.items[i];
                if (scene1.state != 4) {
                    handler.setStatus(scene1.title, scene1.text);
                    // 活动场景回到准备状态
                    if (scene1.state == 3) {
                        scene1.state = 1;
                    }
                    break;
                }
            }
        }
        return true;
    }

    protected void restoreFocus() {
        GameView handler = GameView.getInstance();
        if (keepFocus) {
            // 恢复先前的焦点
            handler.regainFocus();
        }
        keepFocus = true;

        // 重设软件窗口
        handler.resetWindow();
    }

    private void drawOverlay(Graphics g) {
        g.translate(0, 0);
        g.resetClip();
        // Exceptions from the overlay's render are swallowed so the rest of the frame still draws.
        try {
            overlay.render(g);
        } catch (Exception ex) {
        }
    }

    // ======================================================================
    // 立即操作。
    // ======================================================================

    /**
     * 结束所有场景。
     * 
     * @return 始终为true
     */
    public final boolean exitAll() {
        // 终结所有场景
        for (int i = 0; i < stack.size; i++) {
            ((Scene) stack.items[i]).state = 4;
        }

        // Only states change here; step() then closes the scenes one per call, starting from the
        // top.
        return true;
    }

    // ======================================================================
    // 退出
    // ======================================================================

    /** 提出退出请求。*/
    public final void requestExit() {
        // Handled by a later full step, which asks for confirmation through a dialog.
        exitRequested = true;
    }

    public final boolean isExitRequested() {
        return exitRequested;
    }

    public final boolean isPaused() {
        return paused;
    }

    /** 暂停：不再装载场景，只表现画面。*/
    public final void pause() {
        // While paused, steps skip preparing and loading the top scene but still draw frames.
        paused = true;
    }

    /** 继续装载场景。*/
    public final void resume() {
        paused = false;
    }

    private boolean resetPending;

    public final void requestReset() {
        // The next frame that gets a Graphics marks the manager dirty and clears this flag.
        resetPending = true;
    }

    // ======================================================================
    // 后台线程与管理 。
    // ======================================================================

    /** 在后台处理的场景。 */
    private Scene threadScene;
    /** 上次执行垃圾回收的时间。 */
    private long lastGcTime;
    /** 绘制偏慢的连续次数。 */
    private int lagCount;
    /** 执行垃圾回收的次数。 */
    private int slowCount;
    
    /**
     * Thread running run(); while it is null, step() closes threadScene itself.
     */
    private Thread thread;

    /** 执行后台场景。 */
    public void run() {
        Scene sceneBak = threadScene;

        // Draws threadScene every 50 ms until step() clears the field; exceptions in one pass are
        // ignored and the loop continues.
        while (threadScene != null) {
            try {
                GameView handler = GameView.getInstance();

                // 刷新画面
                Graphics g = handler.beginDraw();
                threadScene.render(g);

                if (overlay != null) {
                    drawOverlay(g);
                }

                handler.endDraw();

                Thread.sleep(50);
            } catch (Exception ex) {
            }
        }

        // The scene saved at the start is closed once the loop ends, and thread is cleared
        // afterwards.
        if (sceneBak != null) {
            try {
                sceneBak.close();
            } catch (Exception ex) {
            }
        }
        thread = null;
    }
}
