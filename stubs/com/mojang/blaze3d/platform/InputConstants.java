// Stand-in for the game's InputConstants: the key codes that the mod binds and a keyboard that
// the host holds keys down on.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    public static final int KEY_F = 70;
    public static final int KEY_TAB = 258;
    public static final int KEY_K = 75;

    private static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();

    /**
     * Window ignored; the game asks GLFW.
     */
    public static boolean isKeyDown(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) KEYS_DOWN.add(key);
        else KEYS_DOWN.remove(key);
    }
}
