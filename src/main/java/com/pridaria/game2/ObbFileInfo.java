package com.pridaria.game2;

/**
 * The main expansion file's version: the app's version code.
 */
public class ObbFileInfo
{
    public static final int version = BuildConfig.VERSION_CODE;
}
