/*
 * A plain holder of three strings for one log row: a title, a text kept in the field named
 * context, and a date string, each set and read through its own accessor.
 */
package et.song.app.yu.op.model;

/**
 * A row of a light's log.
 */
public class MsgModel {
    private String title;
    private String context;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
