// Stand-in for the game's key mapping: a named key in a category of the controls screen.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == key;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public String getCategory() {
        return category;
    }
}
