// Stand-in for the game's screen: its child widgets, the focused one, and the modifier keys held
// down on the window.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;

public abstract class Screen {
    private final List<Object> children = new ArrayList<>();
    private Object focused;

    public static boolean hasShiftDown() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        return InputConstants.isKeyDown(window, 340) || InputConstants.isKeyDown(window, 344);
    }

    public static boolean hasAltDown() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        return InputConstants.isKeyDown(window, 342) || InputConstants.isKeyDown(window, 346);
    }

    public List<Object> children() {
        return children;
    }

    public Object getFocused() {
        return focused;
    }

    public void setFocused(Object child) {
        if (focused instanceof EditBox old) old.setFocused(false);
        focused = child;
        if (child instanceof EditBox box) box.setFocused(true);
    }
}
