package com.vallario.littlealien;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
