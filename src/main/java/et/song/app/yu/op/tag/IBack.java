package et.song.app.yu.op.tag;

/**
 * A screen that handles the back key, which MainActivity sends as the broadcast
 * et.song.app.adf.action.back.
 */
public interface IBack {
    void Back();
}
