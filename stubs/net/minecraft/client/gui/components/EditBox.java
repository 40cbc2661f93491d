// Stand-in for the game's text box: its text, cursor, focus and bounds.
package net.minecraft.client.gui.components;

public class EditBox {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String value = "";
    private int cursorPosition;
    private boolean focused;

    public EditBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * There is no length limit here, unlike the game's EditBox, whose setValue and insertText cut
     * text at its maximum length, 32 by default.
     */
    public void setValue(String text) {
        value = text;
        cursorPosition = text.length();
    }

    public String getValue() {
        return value;
    }

    public void setCursorPosition(int position) {
        cursorPosition = Math.max(0, Math.min(position, value.length()));
    }

    /** Types text at the cursor. */
    public void insertText(String text) {
        value = value.substring(0, cursorPosition) + text + value.substring(cursorPosition);
        cursorPosition += text.length();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
