package com.example.gamemanagementsdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
