package com.syleno.apps.utility.notebook;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
