// Stand-in for EMI's screen manager: EMI's search box, null until EMI has built it, and the stack
// under the mouse in EMI's list.
package dev.emi.emi.screen;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.client.gui.components.EditBox;

public class EmiScreenManager {
    public static EditBox search;
    public static EmiStack hoveredStack;
}
