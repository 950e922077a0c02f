package rubikstudio.library.model;

/** Stand-in for LuckyWheel's slice model (not served here): its text, icon and colour. */
public class LuckyItem {
    public String text;
    public int icon;
    public int color;
}
