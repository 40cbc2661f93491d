/*
 * Keeps the client settings as one shared instance whose only saved value is the index of the
 * chosen glow color preset. load replaces that instance from the JSON file, or writes a default
 * file when there is none. cycleColor advances the index and saves at once. getCurrentColor resets
 * an out-of-range index to 0 before reading, so a hand-edited file cannot index past the table.
 */
package org.velrovan.emisearch.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class EmisearchConfig {
    /**
     * Gson skips static fields by default, so colorIndex is the only value that reaches the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * This is a relative path, resolved against the working directory of the process.
     */
    private static final File CONFIG_FILE = new File("config/emisearch-client.json");

    public int colorIndex = 0;

    public static class GlowColor {
        public final String nameEn;
        public final String nameVi;
        public final int outerRgb;
        public final int innerRgb;

        public GlowColor(String nameEn, String nameVi, int outerRgb, int innerRgb) {
            this.nameEn = nameEn;
            this.nameVi = nameVi;
            this.outerRgb = outerRgb;
            this.innerRgb = innerRgb;
        }
    }

    public static final GlowColor[] COLOR_PRESETS = {
            new GlowColor("Emerald Cyan", "Xanh Ngoc", 0x00E5FF, 0x00FFB7),
            new GlowColor("Neon Violet", "Tim Neon", 0xBF00FF, 0xFF007F),
            new GlowColor("Amber Gold", "Vang Ho Phach", 0xFFB700, 0xFF5500),
            new GlowColor("Crimson Ruby", "Do Hong Ngoc", 0xFF0055, 0xFF1A1A),
            new GlowColor("Lime Matrix", "Xanh Luc Neon", 0x00FF44, 0xAAFF00),
            new GlowColor("Diamond Silver", "Trang Kim Cuong", 0xFFFFFF, 0x80D8FF)
    };

    /**
     * load replaces this wholesale, so a reference taken from get() before load still points at
     * the discarded default.
     */
    private static EmisearchConfig INSTANCE = new EmisearchConfig();

    public static EmisearchConfig get() {
        return INSTANCE;
    }

    public static void load() {
        // Any read or parse error is swallowed here, and the previous instance stays in place.
        try {
            if (CONFIG_FILE.exists()) {
                try (FileReader reader = new FileReader(CONFIG_FILE)) {
                    // Fields absent from the JSON keep their declared defaults. An empty file
                    // yields null, which keeps the current instance.
                    EmisearchConfig loaded = GSON.fromJson(reader, EmisearchConfig.class);
                    if (loaded != null) {
                        INSTANCE = loaded;
                    }
                }
            } else {
                save();
            }
        } catch (Throwable t) {
            // Silent fallback
        }
    }

    public static void save() {
        try {
            // This creates config/ if it is missing. The mkdirs result is ignored, and a failed
            // write falls into the silent catch.
            CONFIG_FILE.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (Throwable t) {
            // Silent fallback
        }
    }

    public static GlowColor cycleColor() {
        // Wraps to 0 after the last preset, e.g. index 5 with 6 presets becomes 0. An index out of
        // range counts as 0 first, as in getCurrentColor, so the next one is 1.
        getCurrentColor();
        INSTANCE.colorIndex = (INSTANCE.colorIndex + 1) % COLOR_PRESETS.length;
        save();
        return COLOR_PRESETS[INSTANCE.colorIndex];
    }

    public static GlowColor getCurrentColor() {
        if (INSTANCE.colorIndex < 0 || INSTANCE.colorIndex >= COLOR_PRESETS.length) {
            INSTANCE.colorIndex = 0;
        }
        return COLOR_PRESETS[INSTANCE.colorIndex];
    }
}
