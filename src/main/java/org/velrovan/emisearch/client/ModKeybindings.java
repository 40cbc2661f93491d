/*
 * Declares four client key mappings under one shared category and registers each of them with the
 * game when the key-mapping registration event fires on the client.
 */
package org.velrovan.emisearch.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.velrovan.emisearch.Emisearch;

@EventBusSubscriber(value = Dist.CLIENT, modid = Emisearch.MOD_ID)
public class ModKeybindings {
    public static final String CATEGORY = "key.categories.emisearch";

    /**
     * Both fill mappings default to F with no modifier attached, so they start out on the same
     * key.
     */
    public static final KeyMapping FILL_SEARCH_KEY = new KeyMapping(
            "key.emisearch.fill_search",
            InputConstants.KEY_F,
            CATEGORY
    );

    public static final KeyMapping ALT_FILL_SEARCH_KEY = new KeyMapping(
            "key.emisearch.alt_fill_search",
            InputConstants.KEY_F,
            CATEGORY
    );

    public static final KeyMapping TOGGLE_SYNC_KEY = new KeyMapping(
            "key.emisearch.toggle_sync",
            InputConstants.KEY_TAB,
            CATEGORY
    );

    public static final KeyMapping CYCLE_COLOR_KEY = new KeyMapping(
            "key.emisearch.cycle_color",
            InputConstants.KEY_K,
            CATEGORY
    );

    /**
     * All four mappings are registered here, and a new mapping constant needs its own register
     * call to be registered.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(FILL_SEARCH_KEY);
        event.register(ALT_FILL_SEARCH_KEY);
        event.register(TOGGLE_SYNC_KEY);
        event.register(CYCLE_COLOR_KEY);
    }
}
