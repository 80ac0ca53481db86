package com.rallemex.weight;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
