/*
 * Stores the renderer type the game chooses; NativeWindow is its only value.
 */
package com.velsavio.windowmanager;

public class GraphicsManager {
    public enum RendererType {
        NativeWindow
    }

    private static RendererType rendererType;

    public static void setRendererType(RendererType type) {
        rendererType = type;
    }
}
