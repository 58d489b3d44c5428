/*
 * Base of the data rows: every construction stores ArrayUtil.getInstance() in the shared static
 * gameData, sets id to -1 and clears flags. tryAcquire and isIdle return false unless a subclass
 * overrides them.
 */
package app.data;

import app.core.ArrayUtil;

public class GameEntity {

    public GameEntity() {
        gameData = ArrayUtil.getInstance();
        this.id = DEFAULT;
        this.flags = FLAG_NONE;
    }

    public boolean tryAcquire() {
        return false;
    }

    public boolean isIdle() {
        return false;
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public int id;
    public int flags;
    final static int FLAG_NONE = 0;
    protected static ArrayUtil gameData;
    static final int DEFERRED = 1;
    static final int FLAG_AUTO = 2;
    protected static final int DEFAULT = -1;
}
