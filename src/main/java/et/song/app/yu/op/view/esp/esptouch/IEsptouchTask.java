package et.song.app.yu.op.view.esp.esptouch;

public interface IEsptouchTask {

    /**
     * Send the Wi-Fi settings to the light and wait for its reply (blocking).
     */
    IEsptouchResult executeForResult();

    /**
     * Stop the running exchange; executeForResult() then returns a cancelled result.
     */
    void interrupt();
}
