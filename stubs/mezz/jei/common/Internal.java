// Stand-in for JEI's runtime: its search filter, and the ingredient under the mouse in its list
// and in its bookmarks. getJeiRuntime answers null until JEI has started.
package mezz.jei.common;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class Internal {
    private static Runtime runtime;

    public static Runtime getJeiRuntime() {
        return runtime;
    }

    public static void setRuntime(Runtime jeiRuntime) {
        runtime = jeiRuntime;
    }

    public static class Runtime {
        private final IngredientFilter ingredientFilter = new IngredientFilter();
        private final IngredientOverlay ingredientListOverlay = new IngredientOverlay();
        private final IngredientOverlay bookmarkOverlay = new IngredientOverlay();

        public IngredientFilter getIngredientFilter() {
            return ingredientFilter;
        }

        public IngredientOverlay getIngredientListOverlay() {
            return ingredientListOverlay;
        }

        public IngredientOverlay getBookmarkOverlay() {
            return bookmarkOverlay;
        }
    }

    public static class IngredientFilter {
        private String filterText = "";

        /**
         * This only stores the text, while JEI's filter also refilters the ingredient list it
         * shows.
         */
        public void setFilterText(String text) {
            filterText = text;
        }

        public String getFilterText() {
            return filterText;
        }
    }

    public static class IngredientOverlay {
        public ItemStack stackUnderMouse;

        public Optional<Ingredient> getIngredientUnderMouse() {
            return Optional.ofNullable(stackUnderMouse).map(Ingredient::new);
        }
    }

    public static class Ingredient {
        private final ItemStack stack;

        public Ingredient(ItemStack stack) {
            this.stack = stack;
        }

        public Optional<ItemStack> getItemStack() {
            return Optional.of(stack);
        }

        public Object getIngredient() {
            return stack;
        }
    }
}
