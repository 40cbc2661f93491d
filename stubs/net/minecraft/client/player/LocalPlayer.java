// Stand-in for the game's player, keeping the last message shown in the action bar.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private Component actionBarMessage;

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) actionBarMessage = message;
    }

    public Component getActionBarMessage() {
        return actionBarMessage;
    }
}
