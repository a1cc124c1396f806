package cn.lanbedor.cziptv_lczhl;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
