package app.core;

/**
 * A tile that is not an added app: its text, its type (not 0) and its icon resource.
 */
public class PromoItem extends AppItem {
    public final String text;
    public final int type;
    public final int iconRes;

    public PromoItem(String text, int type, int iconRes) {
        this.text = text;
        this.type = type;
        this.iconRes = iconRes;
    }

    @Override
    public int getType() {
        return type;
    }
}
