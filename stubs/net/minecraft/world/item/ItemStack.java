// Stand-in for the game's item stack; a stack of no item is empty.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        // Air or a zero count is not empty here, unlike the game.
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    public String getDescriptionId() {
        return item.getDescriptionId();
    }

    public Component getHoverName() {
        return Component.translatable(getDescriptionId());
    }
}
