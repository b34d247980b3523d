package com.sec.android.widget.samsungapps;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
