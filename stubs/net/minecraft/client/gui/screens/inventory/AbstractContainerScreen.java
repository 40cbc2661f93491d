// Stand-in for the game's container screen, with the slot under the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen extends Screen {
    public Slot hoveredSlot;

    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }
}
