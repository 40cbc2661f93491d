// Stand-in for the game's text component: a literal text, or a key translated with its arguments.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.client.resources.language.I18n;

public class Component {
    private final String text;
    private final TranslatableContents contents;

    private Component(String text, TranslatableContents contents) {
        this.text = text;
        this.contents = contents;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, new TranslatableContents(key, args));
    }

    public String getString() {
        if (contents == null) return text;
        Object[] args = Arrays.stream(contents.getArgs())
                .map(arg -> arg instanceof Component component ? component.getString() : arg)
                .toArray();
        return I18n.get(contents.getKey(), args);
    }

    /** The translatable contents, or null for a literal text. */
    public TranslatableContents getContents() {
        // In the game, getContents never gives null, because a literal text has plain-text
        // contents; this stub returns null for literals.
        return contents;
    }

    public static class TranslatableContents {
        private final String key;
        private final Object[] args;

        public TranslatableContents(String key, Object[] args) {
            this.key = key;
            this.args = args;
        }

        public String getKey() {
            return key;
        }

        public Object[] getArgs() {
            return args;
        }
    }
}
