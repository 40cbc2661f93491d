package org.velrovan.emisearch;

import net.neoforged.fml.common.Mod;

import org.velrovan.emisearch.client.EmisearchConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for the Emisearch mod.
 *
 * <p>Emisearch is a client-side utility that synchronizes the search query
 * between EMI and the currently open inventory screen (AE2, containers, etc.)
 * when the user presses the F key or Alt+F.</p>
 */
@Mod(Emisearch.MOD_ID)
public class Emisearch {
    public static final String MOD_ID = "emisearch";
    public static final Logger LOGGER = LoggerFactory.getLogger(Emisearch.class);

    public Emisearch() {
        LOGGER.info("Emisearch initialized - F and Alt+F search bar synchronization mod.");
        // Loading here means EmisearchConfig.get() returns the file's values from the start; a
        // missing file is created with defaults.
        EmisearchConfig.load();
    }
}
