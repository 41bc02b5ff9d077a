package com.dralerio.droidplugin.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The stub providers of the ":Plugin<N>" processes, one each, named PluginN after it; starting
 * one starts its stub process. They hold no data of their own.
 */
public class ProviderStub extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static class Plugin1 extends ProviderStub {}
    public static class Plugin2 extends ProviderStub {}
    public static class Plugin3 extends ProviderStub {}
    public static class Plugin4 extends ProviderStub {}
    public static class Plugin5 extends ProviderStub {}
    public static class Plugin6 extends ProviderStub {}
    public static class Plugin7 extends ProviderStub {}
    public static class Plugin8 extends ProviderStub {}
    public static class Plugin9 extends ProviderStub {}
    public static class Plugin10 extends ProviderStub {}
    public static class Plugin11 extends ProviderStub {}
    public static class Plugin12 extends ProviderStub {}
    public static class Plugin13 extends ProviderStub {}
    public static class Plugin14 extends ProviderStub {}
    public static class Plugin15 extends ProviderStub {}
    public static class Plugin16 extends ProviderStub {}
    public static class Plugin17 extends ProviderStub {}
    public static class Plugin18 extends ProviderStub {}
    public static class Plugin19 extends ProviderStub {}
    public static class Plugin20 extends ProviderStub {}
    public static class Plugin21 extends ProviderStub {}
    public static class Plugin22 extends ProviderStub {}
    public static class Plugin23 extends ProviderStub {}
    public static class Plugin24 extends ProviderStub {}
    public static class Plugin25 extends ProviderStub {}
    public static class Plugin26 extends ProviderStub {}
    public static class Plugin27 extends ProviderStub {}
    public static class Plugin28 extends ProviderStub {}
    public static class Plugin29 extends ProviderStub {}
    public static class Plugin30 extends ProviderStub {}
    public static class Plugin31 extends ProviderStub {}
    public static class Plugin32 extends ProviderStub {}
    public static class Plugin33 extends ProviderStub {}
    public static class Plugin34 extends ProviderStub {}
    public static class Plugin35 extends ProviderStub {}
    public static class Plugin36 extends ProviderStub {}
    public static class Plugin37 extends ProviderStub {}
    public static class Plugin38 extends ProviderStub {}
    public static class Plugin39 extends ProviderStub {}
    public static class Plugin40 extends ProviderStub {}
    public static class Plugin41 extends ProviderStub {}
    public static class Plugin42 extends ProviderStub {}
    public static class Plugin43 extends ProviderStub {}
    public static class Plugin44 extends ProviderStub {}
    public static class Plugin45 extends ProviderStub {}
    public static class Plugin46 extends ProviderStub {}
    public static class Plugin47 extends ProviderStub {}
    public static class Plugin48 extends ProviderStub {}
    public static class Plugin49 extends ProviderStub {}
    public static class Plugin50 extends ProviderStub {}
    public static class Plugin51 extends ProviderStub {}
    public static class Plugin52 extends ProviderStub {}
    public static class Plugin53 extends ProviderStub {}
    public static class Plugin54 extends ProviderStub {}
    public static class Plugin55 extends ProviderStub {}
    public static class Plugin56 extends ProviderStub {}
    public static class Plugin57 extends ProviderStub {}
    public static class Plugin58 extends ProviderStub {}
    public static class Plugin59 extends ProviderStub {}
    public static class Plugin60 extends ProviderStub {}
    public static class Plugin61 extends ProviderStub {}
    public static class Plugin62 extends ProviderStub {}
    public static class Plugin63 extends ProviderStub {}
    public static class Plugin64 extends ProviderStub {}
    public static class Plugin65 extends ProviderStub {}
    public static class Plugin66 extends ProviderStub {}
    public static class Plugin67 extends ProviderStub {}
    public static class Plugin68 extends ProviderStub {}
    public static class Plugin69 extends ProviderStub {}
    public static class Plugin70 extends ProviderStub {}
    public static class Plugin71 extends ProviderStub {}
    public static class Plugin72 extends ProviderStub {}
    public static class Plugin73 extends ProviderStub {}
    public static class Plugin74 extends ProviderStub {}
    public static class Plugin75 extends ProviderStub {}
    public static class Plugin76 extends ProviderStub {}
    public static class Plugin77 extends ProviderStub {}
    public static class Plugin78 extends ProviderStub {}
    public static class Plugin79 extends ProviderStub {}
    public static class Plugin80 extends ProviderStub {}
    public static class Plugin81 extends ProviderStub {}
    public static class Plugin82 extends ProviderStub {}
    public static class Plugin83 extends ProviderStub {}
    public static class Plugin84 extends ProviderStub {}
    public static class Plugin85 extends ProviderStub {}
    public static class Plugin86 extends ProviderStub {}
    public static class Plugin87 extends ProviderStub {}
    public static class Plugin88 extends ProviderStub {}
    public static class Plugin89 extends ProviderStub {}
    public static class Plugin90 extends ProviderStub {}
    public static class Plugin91 extends ProviderStub {}
    public static class Plugin92 extends ProviderStub {}
    public static class Plugin93 extends ProviderStub {}
    public static class Plugin94 extends ProviderStub {}
    public static class Plugin95 extends ProviderStub {}
    public static class Plugin96 extends ProviderStub {}
    public static class Plugin97 extends ProviderStub {}
    public static class Plugin98 extends ProviderStub {}
    public static class Plugin99 extends ProviderStub {}
    public static class Plugin100 extends ProviderStub {}
    public static class Plugin101 extends ProviderStub {}
    public static class Plugin102 extends ProviderStub {}
    public static class Plugin103 extends ProviderStub {}
    public static class Plugin104 extends ProviderStub {}
    public static class Plugin105 extends ProviderStub {}
    public static class Plugin106 extends ProviderStub {}
    public static class Plugin107 extends ProviderStub {}
    public static class Plugin108 extends ProviderStub {}
    public static class Plugin109 extends ProviderStub {}
    public static class Plugin110 extends ProviderStub {}
    public static class Plugin111 extends ProviderStub {}
    public static class Plugin112 extends ProviderStub {}
    public static class Plugin113 extends ProviderStub {}
    public static class Plugin114 extends ProviderStub {}
    public static class Plugin115 extends ProviderStub {}
    public static class Plugin116 extends ProviderStub {}
    public static class Plugin117 extends ProviderStub {}
    public static class Plugin118 extends ProviderStub {}
    public static class Plugin119 extends ProviderStub {}
    public static class Plugin120 extends ProviderStub {}
}
