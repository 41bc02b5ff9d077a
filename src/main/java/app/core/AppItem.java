package app.core;

/**
 * A tile of the main grid: type 0 is an added app (AppEntry), other types are promo tiles (PromoItem).
 */
public abstract class AppItem {
    public abstract int getType();
}
