package it.evnovex.borghiandsagre;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
