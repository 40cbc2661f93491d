// Stand-in for the game's registries: the item registry, giving each item its id.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    public static class ItemRegistry {
        private final Map<Item, String> ids = new ConcurrentHashMap<>();

        /** Registers the item under an id of the form namespace:path. */
        public Item register(String id, Item item) {
            ids.put(item, id);
            return item;
        }

        public String getKey(Item item) {
            return ids.get(item);
        }
    }
}
