// Stand-in for the game's renderer: it keeps each rectangle filled, {x1, y1, x2, y2, argb}.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final List<int[]> filled = new ArrayList<>();

    /**
     * Only records; the game draws.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        filled.add(new int[]{x1, y1, x2, y2, color});
    }

    public List<int[]> getFilled() {
        return filled;
    }
}
