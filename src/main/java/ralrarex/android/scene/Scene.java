package ralrarex.android.scene;

import ralrarex.android.core.Lifecycle;
import ralrarex.android.ui.GameView;
import ralrarex.android.ui.Graphics;

/**
 * 场景。
 *
 * @category SYSTEM
 *
 */
public abstract class Scene implements Lifecycle {

    /** 状态。 */
    protected int state;
    private int sceneId;

    /** 闲置次数. */
    protected int idleCount;

    /** 管理者. */
    protected SceneManager manager;


    /** 标题。 */
    protected String title = "";
    /** 文本。 */
    protected String text = "";
    /**
     * 构造器。
     *
     * @param sceneId 场景编号
     * @category 构造器
     */
    public Scene(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * 表现。
     * 
     * @param g 画笔
     */
    public abstract void render(Graphics g);

    /**
     * 进行操作
     * @return 是否完成
     */
    public abstract boolean update();

    /** 在本场景之后压入另一个场景。*/
    public final boolean switchTo(Scene scene) {
        // A scene gets its manager only when it is pushed, so before that this does nothing but
        // still returns true.
        if (manager != null) {
            manager.pushAfter(this, scene);
        }
        return true;
    }

    /**
     * 加载。
     * 
     * @return 是否加载完毕
     */
    public abstract boolean load();

    /**
     * 设置标题状态。
     * 
     * @param title 标题
     * @param text 文本
     */
    public final void setStatus(String title, String text) {
        // Title and text are stored only while the scene is not in state 4. The manager shows
        // these stored values again when this scene becomes the top one.
        if (manager != null && SceneManager.isActive(this)) {
            this.title = title;
            this.text = text;
            GameView.getInstance().setStatus(title, text);
        }
    }

    /**
     * 关闭。
     *
     * @return 是否关闭完毕
     */
    public abstract boolean close();

    /** 结束本场景。*/
    public final boolean finish() {
        // This only marks the scene as state 4. A later manager step closes it and removes it from
        // the stack.
        if (manager != null) {
            manager.finishScene(this);
        }
        return true;
    }

    public final int getSceneId() {
        return sceneId;
    }
}
