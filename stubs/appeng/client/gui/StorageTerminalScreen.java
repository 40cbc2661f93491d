// Stand-in for a storage terminal's screen, with its own search box.
package appeng.client.gui;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class StorageTerminalScreen extends AbstractContainerScreen {
    public final EditBox searchField = new EditBox(80, 4, 90, 12);

    public StorageTerminalScreen() {
        children().add(searchField);
    }
}
