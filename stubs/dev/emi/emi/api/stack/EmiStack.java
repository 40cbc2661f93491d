// Stand-in for EMI's stack of an item.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class EmiStack {
    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack);
    }

    public Component getName() {
        return stack.getHoverName();
    }

    /**
     * This returns the id as a String, where EMI's EmiStack returns a ResourceLocation.
     */
    public String getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }
}
