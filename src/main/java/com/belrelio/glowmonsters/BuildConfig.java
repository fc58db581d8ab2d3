package com.belrelio.glowmonsters;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
