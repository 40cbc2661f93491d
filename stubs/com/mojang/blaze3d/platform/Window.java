// Stand-in for the game's window, of which the mod reads only the native handle.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle = 1L;

    public long getWindow() {
        return handle;
    }
}
