// Stand-in for the game's item, whose description id comes from its registry id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    public String getDescriptionId() {
        // Unlike the game, a '/' in the path stays.
        return "item." + BuiltInRegistries.ITEM.getKey(this).replace(':', '.');
    }
}
