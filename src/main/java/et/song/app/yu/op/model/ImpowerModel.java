package et.song.app.yu.op.model;

/**
 * A row of a share list: a light or a user, and whether it is checked.
 */
public class ImpowerModel {
    private String token;
    private String name;
    private int type;
    private boolean checked;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
