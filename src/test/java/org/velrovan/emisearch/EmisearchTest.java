/*
 * Drives the mod end to end through GameHost: each test builds a new host, which constructs
 * Emisearch and re-registers its subscribers, then feeds it action lines or posts raw screen
 * events. It then checks the search boxes, JEI's filter text, the cancel flags, the config file
 * and the rendered fills. The config path is relative, so the working directory decides where it
 * is written, and hostWithConfig writes it before building the host so the mod reads it at start.
 * The item registry, EMI's statics, the held keys and the config file outlive a test. For that
 * reason, every test that checks a colour writes the config first, and the one that holds a key
 * releases it in a finally.
 */
package org.velrovan.emisearch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.screen.EmiScreenManager;
import host.GameHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.velrovan.emisearch.client.EmisearchConfig;
import org.velrovan.emisearch.client.ModKeybindings;

/**
 * Each job through the mod as the game joins it: Emisearch constructed, its subscribers on the
 * real event bus, and screen events posted by the example host. Runs in target/test-run, where
 * the mod writes its config.
 */
class EmisearchTest {
    private static final Path CONFIG = Path.of("config/emisearch-client.json");

    private static GameHost hostWithConfig(String json) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, json);
        return new GameHost();
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.register(id, new Item()));
    }

    @Test
    void startCreatesTheConfigWhenMissingAndReadsItWhenPresent() throws Exception {
        // With no file, the mod starts at index 0 and writes the file with that value.
        Files.deleteIfExists(CONFIG);
        new GameHost();
        assertEquals(0, EmisearchConfig.get().colorIndex);
        assertTrue(Files.readString(CONFIG).contains("\"colorIndex\": 0"));

        // An existing file is read at start: index 3 names Crimson Ruby.
        hostWithConfig("{\"colorIndex\": 3}");
        assertEquals("Crimson Ruby", EmisearchConfig.getCurrentColor().nameEn);
    }

    @Test
    void registersTheFourKeyMappings() {
        // The stub KeyMapping has no equals, so this matches only if the very same static mappings
        // are registered, in this order.
        assertEquals(List.of(ModKeybindings.FILL_SEARCH_KEY, ModKeybindings.ALT_FILL_SEARCH_KEY,
                ModKeybindings.TOGGLE_SYNC_KEY, ModKeybindings.CYCLE_COLOR_KEY), new GameHost().keyMappings);
    }

    @Test
    void fOverAnItemSearchesItsMod() {
        GameHost host = new GameHost();
        host.act("open terminal");
        // With a terminal slot hovered, F writes "@" plus the item's namespace into the terminal's
        // box and cancels the key.
        host.act("hover slot alpha:gear Gear");
        host.act("press f");
        assertEquals("@alpha", host.terminal.searchField.getValue());
        assertTrue(host.keyCancelled);

        host.act("open chest");
        // With the chest open, the query goes to EMI's box and JEI's filter instead, and EMI's box
        // ends unfocused.
        host.act("hover emi beta:gear");
        host.act("press f");
        assertEquals("@beta", host.emiSearch.getValue());
        assertEquals("@beta", host.jei.getIngredientFilter().getFilterText());
        assertFalse(host.emiSearch.isFocused());
    }

    @Test
    void altFOverAnItemSearchesItsName() {
        GameHost host = new GameHost();
        // Alt+F searches the name from the fourth word, not the id. It reaches EMI and JEI while
        // the chest is open, and the terminal's box once the terminal is open.
        host.act("hover jei gamma:rod Copper Rod");
        host.act("press alt+f");
        assertEquals("Copper Rod", host.emiSearch.getValue());
        assertEquals("Copper Rod", host.jei.getIngredientFilter().getFilterText());
        assertTrue(host.keyCancelled);

        host.act("open terminal");
        host.act("hover bookmark gamma:plate Copper Plate");
        host.act("press alt+f");
        assertEquals("Copper Plate", host.terminal.searchField.getValue());
    }

    @Test
    void fOverNothingClearsTheTerminalAndAltFClearsEmi() {
        GameHost host = new GameHost();
        host.act("open terminal");
        host.terminal.searchField.setValue("iron");
        // The terminal's box is not focused here; with it focused, F passes through, as a later
        // test shows.
        host.act("press f");
        assertEquals("", host.terminal.searchField.getValue());
        assertTrue(host.keyCancelled);

        host.emiSearch.setValue("iron");
        host.emiSearch.setFocused(true);
        // With nothing hovered and EMI's box focused, Alt+F empties EMI and JEI and drops EMI's
        // focus.
        host.act("press alt+f");
        assertEquals("", host.emiSearch.getValue());
        assertEquals("", host.jei.getIngredientFilter().getFilterText());
        assertFalse(host.emiSearch.isFocused());
    }

    @Test
    void tabPutsTheTerminalsQueryIntoEmi() {
        GameHost host = new GameHost();
        host.act("open terminal");
        host.terminal.searchField.setValue("gold");
        host.emiSearch.setValue("coal");
        // Tab copies the terminal's "gold" over EMI's "coal", mirrors it into JEI, focuses EMI's
        // box and cancels the key.
        host.act("press tab");
        assertEquals("gold", host.emiSearch.getValue());
        assertEquals("gold", host.jei.getIngredientFilter().getFilterText());
        assertTrue(host.emiSearch.isFocused());
        assertTrue(host.keyCancelled);
    }

    @Test
    void shiftTabPutsEmisQueryIntoTheTerminal() {
        GameHost host = new GameHost();
        host.act("open terminal");
        host.terminal.searchField.setValue("gold");
        host.emiSearch.setValue("coal");
        // Shift+Tab copies the other way and focuses the terminal's box.
        host.act("press shift+tab");
        assertEquals("coal", host.terminal.searchField.getValue());
        assertEquals(host.terminal.searchField, host.terminal.getFocused());
    }

    @Test
    void eachTabDirectionTakesTheOtherSourceWhenItsOwnIsEmpty() {
        GameHost host = new GameHost();
        host.act("open terminal");
        host.emiSearch.setValue("coal");
        // The terminal is empty, so Tab takes EMI's "coal" into the terminal instead.
        host.act("press tab");
        assertEquals("coal", host.terminal.searchField.getValue());

        host.emiSearch.setValue("");
        host.terminal.searchField.setValue("gold");
        // EMI is empty, so Shift+Tab takes the terminal's "gold" into EMI and focuses it.
        host.act("press shift+tab");
        assertEquals("gold", host.emiSearch.getValue());
        assertTrue(host.emiSearch.isFocused());
    }

    @Test
    void shiftKCyclesTheColourSavesItAndNamesIt() throws Exception {
        GameHost host = hostWithConfig("{\"colorIndex\": 5}");
        // From index 5 the next index wraps to 0, which is written to the file. The action-bar
        // text keeps its § colour codes.
        host.act("press shift+k");
        assertTrue(host.keyCancelled);
        assertEquals("Emerald Cyan", EmisearchConfig.getCurrentColor().nameEn);
        assertTrue(Files.readString(CONFIG).contains("\"colorIndex\": 0"));
        assertEquals("§bEmisearch: §fGlow Color -> §aEmerald Cyan", host.player.getActionBarMessage().getString());
    }

    @Test
    void aColourIndexOutOfRangeCountsAsTheFirst() throws Exception {
        for (String index : new String[]{"-2", "9"}) {
            // Both -2 and 9 count as index 0, so one press moves to index 1, Neon Violet.
            GameHost host = hostWithConfig("{\"colorIndex\": " + index + "}");
            host.act("press shift+k");
            assertEquals("Neon Violet", EmisearchConfig.getCurrentColor().nameEn);
        }
    }

    @Test
    void aConfigThatDoesNotParseKeepsTheColour() throws Exception {
        hostWithConfig("{\"colorIndex\": 2}");
        // The file that does not parse leaves the colour read from the previous file, index 2.
        hostWithConfig("{ not json");
        assertEquals("Amber Gold", EmisearchConfig.getCurrentColor().nameEn);
    }

    @Test
    void theGlowRingsTheActiveSearchBoxAfterATrigger() throws Exception {
        GameHost host = hostWithConfig("{\"colorIndex\": 1}");
        host.act("open terminal");
        // F with nothing hovered triggers the glow on the terminal's box.
        host.act("press f");
        Thread.sleep(200);
        List<int[]> filled = host.render();
        // The eight fills are two rings of four edges each, inner ring first.
        assertEquals(8, filled.size());
        // The terminal's box is at 80,4 and 90 by 12: the inner ring's top edge, then the outer's.
        assertArrayEquals(new int[]{78, 2, 172, 3}, Arrays.copyOf(filled.get(0), 4));
        // The inner top edge runs from 80 - 2 = 78 to 80 + 90 + 2 = 172 at y 2 to 3. The outer
        // ring lies one pixel further out, 77 to 173 at y 1 to 2.
        assertArrayEquals(new int[]{77, 1, 173, 2}, Arrays.copyOf(filled.get(4), 4));
        // The low 24 bits compare the colours, and >>> 24 reads alpha unsigned. The inner ring
        // must be more opaque than the outer.
        assertEquals(0xFF007F, filled.get(0)[4] & 0xFFFFFF);
        assertEquals(0xBF00FF, filled.get(4)[4] & 0xFFFFFF);
        assertTrue(filled.get(0)[4] >>> 24 > filled.get(4)[4] >>> 24);
    }

    @Test
    void theGuardCancelsAnFAfterATriggerAndDropsOnlyAStrayTrailingFOnRelease() {
        GameHost host = new GameHost();
        host.act("focus emi");
        // Only i and g reach EMI's box, because the f typed after the trigger is cancelled.
        host.act("press f");
        host.act("type fig");
        assertTrue(host.charCancelled);
        assertEquals("ig", host.emiSearch.getValue());

        host.emiSearch.setValue("leaf");
        host.act("focus none");
        // Alt+G triggers nothing and, with no box focused, types nowhere, so "leaf" stays.
        host.act("press alt+g");
        assertEquals("leaf", host.emiSearch.getValue());
        // This is a raw press with no character event. A character is then inserted straight into
        // EMI's box, and the release removes it again, restoring "leaf".
        host.gameBus.post(new ScreenEvent.KeyPressed.Pre(host.screen, GLFW.GLFW_KEY_F, 0, 0));
        host.emiSearch.insertText("\u1ee7");
        host.gameBus.post(new ScreenEvent.KeyReleased.Pre(host.screen, GLFW.GLFW_KEY_F));
        assertEquals("leaf", host.emiSearch.getValue());

        host.act("open terminal");
        host.terminal.searchField.setValue("shelf");
        // A trailing f that was not typed during a guarded press survives, so Tab copies "shelf"
        // whole.
        host.act("press tab");
        assertEquals("shelf", host.emiSearch.getValue());
    }

    @Test
    void theGuardEndsAfterOneAndAHalfSecondsButHoldsWhileAltIsDown() throws Exception {
        GameHost host = new GameHost();
        host.act("press f");
        host.act("focus emi");
        // 1.6 s outlasts the 1.5 s guard, so this f is typed.
        Thread.sleep(1600);
        host.act("type f");
        assertEquals("f", host.emiSearch.getValue());

        // 342 is the left-alt code that the Screen stub checks in hasAltDown. While it is held,
        // the f is cancelled even after the guard's time. The finally releases it so later tests
        // start with no key down.
        InputConstants.setKeyDown(342, true);
        try {
            host.act("type f");
        } finally {
            InputConstants.setKeyDown(342, false);
        }
        assertTrue(host.charCancelled);
        assertEquals("f", host.emiSearch.getValue());
    }

    @Test
    void fPassesThroughWhileTheTerminalsBoxIsFocusedAndNothingIsHovered() {
        GameHost host = new GameHost();
        host.act("open terminal");
        host.terminal.searchField.setValue("iron");
        host.act("focus terminal");
        // With the terminal's box focused and nothing hovered, F is not cancelled and its
        // character is typed after "iron".
        host.act("press f");
        assertFalse(host.keyCancelled);
        assertTrue(host.terminal.searchField.getValue().startsWith("iron"));
    }

    @Test
    void emiWinsOverJeiThenBookmarksThenTheSlot() {
        GameHost host = new GameHost();
        host.chest.hoveredSlot = new Slot(stack("slot:a"));
        host.jei.getBookmarkOverlay().stackUnderMouse = stack("bookmark:a");
        host.jei.getIngredientListOverlay().stackUnderMouse = stack("list:a");
        EmiScreenManager.hoveredStack = EmiStack.of(stack("emi:a"));
        // Each F takes the first source still holding a stack: EMI, then JEI's list, then
        // bookmarks, then the slot. Clearing one at a time walks down that order.
        host.act("press f");
        assertEquals("@emi", host.emiSearch.getValue());
        EmiScreenManager.hoveredStack = null;
        host.act("press f");
        assertEquals("@list", host.emiSearch.getValue());
        host.jei.getIngredientListOverlay().stackUnderMouse = null;
        host.act("press f");
        assertEquals("@bookmark", host.emiSearch.getValue());
        host.jei.getBookmarkOverlay().stackUnderMouse = null;
        host.act("press f");
        assertEquals("@slot", host.emiSearch.getValue());
    }

    @Test
    void anItemWithNoTranslationHasNoNameToSearch() {
        GameHost host = new GameHost();
        host.act("open terminal");
        host.terminal.searchField.setValue("iron");
        host.act("hover emi delta:unnamed");
        // This item has no translation. Alt+F must finish within 250 ms, leave the key uncancelled
        // and leave the terminal's text alone, while F still searches its namespace.
        assertTimeout(Duration.ofMillis(250), () -> host.act("press alt+f"));
        assertFalse(host.keyCancelled);
        assertEquals("iron", host.terminal.searchField.getValue());
        host.act("press f");
        assertEquals("@delta", host.terminal.searchField.getValue());
    }
}
