// Stand-in for the game's inventory slot, holding one stack.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private final ItemStack item;

    public Slot(ItemStack item) {
        this.item = item;
    }

    /**
     * Fixed stack here; the game's slot reads its container.
     */
    public ItemStack getItem() {
        return item;
    }
}
