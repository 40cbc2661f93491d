// Stand-in for NeoForge's ScreenEvent: the events the game posts for the open screen.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Unlike NeoForge, this Render is not a ScreenEvent, and its Post carries no mouse position or
     * partial tick.
     */
    public static class Render {
        /** Posted after the screen has drawn a frame. */
        public static class Post extends ScreenEvent {
            private final GuiGraphics guiGraphics;

            public Post(Screen screen, GuiGraphics guiGraphics) {
                super(screen);
                this.guiGraphics = guiGraphics;
            }

            public GuiGraphics getGuiGraphics() {
                return guiGraphics;
            }
        }
    }

    public static class CharacterTyped {
        /** Posted before a typed character reaches the screen; cancelling it drops the character. */
        public static class Pre extends ScreenEvent implements ICancellableEvent {
            private final char codePoint;

            public Pre(Screen screen, char codePoint) {
                super(screen);
                this.codePoint = codePoint;
            }

            public char getCodePoint() {
                return codePoint;
            }
        }
    }

    public static class KeyReleased {
        /**
         * In NeoForge this event is cancellable and also carries the scan code and modifiers; this
         * stub has neither.
         */
        public static class Pre extends ScreenEvent {
            private final int keyCode;

            public Pre(Screen screen, int keyCode) {
                super(screen);
                this.keyCode = keyCode;
            }

            public int getKeyCode() {
                return keyCode;
            }
        }
    }

    public static class KeyPressed {
        /** Posted before a key press reaches the screen; cancelling it keeps it from the screen. */
        public static class Pre extends ScreenEvent implements ICancellableEvent {
            private final int keyCode;
            private final int scanCode;
            private final int modifiers;

            public Pre(Screen screen, int keyCode, int scanCode, int modifiers) {
                super(screen);
                this.keyCode = keyCode;
                this.scanCode = scanCode;
                this.modifiers = modifiers;
            }

            public int getKeyCode() {
                return keyCode;
            }

            public int getScanCode() {
                return scanCode;
            }

            public int getModifiers() {
                return modifiers;
            }
        }
    }
}
