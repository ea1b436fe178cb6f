package com.evberen.analytics.plugin;

public final class R {
}
