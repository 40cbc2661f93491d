// Stand-in for EMI's API: the text of EMI's search box and the stack under the mouse.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.screen.EmiScreenManager;

public class EmiApi {
    public static void setSearchText(String text) {
        if (EmiScreenManager.search != null) EmiScreenManager.search.setValue(text);
    }

    public static String getSearchText() {
        return EmiScreenManager.search != null ? EmiScreenManager.search.getValue() : "";
    }

    public static HoveredStack getHoveredStack(boolean includeSlots) {
        return new HoveredStack(EmiScreenManager.hoveredStack);
    }

    /** The stack under the mouse, or none. */
    public static class HoveredStack {
        private final EmiStack stack;

        public HoveredStack(EmiStack stack) {
            this.stack = stack;
        }

        public boolean isEmpty() {
            return stack == null;
        }

        public EmiStack getStack() {
            return stack;
        }
    }
}
