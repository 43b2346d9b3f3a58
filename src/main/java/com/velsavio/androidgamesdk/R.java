package com.velsavio.androidgamesdk;

public final class R {
    private R() {}
}
