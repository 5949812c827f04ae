package et.song.app.yu.op.tag;

/**
 * Marks a device that takes timers.
 */
public interface ITimer {
}
