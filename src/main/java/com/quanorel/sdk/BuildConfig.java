package com.quanorel.sdk;

public final class BuildConfig {
}
