// The host's part of the start, done here as NeoForge and the game would do it: it constructs the
// mod, registers its subscribers on the real event bus, opens a chest beside EMI and JEI, and
// hands the mod the player's input, one action a line on standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import appeng.client.gui.StorageTerminalScreen;
import com.mojang.blaze3d.platform.InputConstants;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.screen.EmiScreenManager;
import mezz.jei.common.Internal;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.lwjgl.glfw.GLFW;
import org.velrovan.emisearch.Emisearch;
import org.velrovan.emisearch.client.InputEvents;
import org.velrovan.emisearch.client.ModKeybindings;

/**
 * One host holds one scene, but EMI's search box and hovered stack, JEI's runtime and the client's
 * player are statics, so building a new host replaces them for every host built before it.
 */
public class GameHost {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /**
     * InputEvents listens on this bus. Every screen event the host raises is posted here, and
     * isCanceled is read back where the host needs it.
     */
    public final IEventBus gameBus = BusBuilder.builder().build();
    public final StorageTerminalScreen terminal = new StorageTerminalScreen();
    /**
     * It is an anonymous subclass only because the stub screen is abstract. It is the screen open
     * at start and has no box of its own, so focusedBox finds nothing on it unless EMI's box is
     * focused.
     */
    public final AbstractContainerScreen chest = new AbstractContainerScreen() {};
    public final EditBox emiSearch = new EditBox(200, 4, 160, 18);
    public final Internal.Runtime jei = new Internal.Runtime();
    public final LocalPlayer player = new LocalPlayer();
    /**
     * Every posted event names this screen, and slot hovering, focus none and focusedBox act on
     * it. The open actions switch it.
     */
    public AbstractContainerScreen screen = chest;
    /** Whether the last action's key press, or one of its characters, was cancelled. */
    public boolean keyCancelled;
    public boolean charCancelled;

    public GameHost() {
        new Emisearch();
        // A separate mod bus, as NeoForge keeps one per mod. It lives only for the constructor.
        IEventBus modBus = BusBuilder.builder().build();
        modBus.register(ModKeybindings.class);
        gameBus.register(InputEvents.class);
        // The language file is loaded before any item or key-mapping name is translated. Later,
        // act adds item names to this same Language instance.
        Language.getInstance().load(Emisearch.class.getResourceAsStream("/assets/emisearch/lang/en_us.json"));
        // This is posted after ModKeybindings is registered, since a bus delivers only to
        // subscribers present at the post. The mappings its handler registers end up in
        // keyMappings.
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        Minecraft.getInstance().player = player;
        EmiScreenManager.search = emiSearch;
        // The field is static, so it is cleared here in case an earlier host left a stack under
        // the mouse.
        EmiScreenManager.hoveredStack = null;
        Internal.setRuntime(jei);
    }

    /** Carries out one action line; false when it is not understood. */
    public boolean act(String line) {
        // The limit of 4 keeps everything after the third word as one name: "hover slot alpha:gear
        // Copper Gear" gives a fourth word "Copper Gear".
        String[] words = line.trim().split("\\s+", 4);
        keyCancelled = false;
        charCancelled = false;
        // The switch is keyed on the first two words. A one-word line keys as "word " and falls to
        // default, where "press" alone fails the length check and is not understood.
        switch (words[0] + " " + (words.length > 1 ? words[1] : "")) {
            case "open terminal" -> screen = terminal;
            case "open chest" -> screen = chest;
            case "hover none" -> hover(null, null);
            case "hover slot", "hover emi", "hover jei", "hover bookmark" -> {
                if (words.length < 3) return false;
                // Each hover registers a fresh Item under the id, so the stack's namespace comes
                // from this word, for example alpha from alpha:gear.
                Item item = BuiltInRegistries.ITEM.register(words[2], new Item());
                // Without a name word, the item gets no translation entry.
                if (words.length > 3) Language.getInstance().put(item.getDescriptionId(), words[3]);
                hover(words[1], new ItemStack(item));
            }
            case "focus terminal" -> {
                // EMI's box is unfocused first because focusedBox checks it before the screen's
                // child.
                emiSearch.setFocused(false);
                terminal.setFocused(terminal.searchField);
            }
            case "focus emi" -> {
                // Through the Screen stub, clearing the screen's focus also unfocuses its old box.
                screen.setFocused(null);
                emiSearch.setFocused(true);
            }
            case "focus none" -> {
                screen.setFocused(null);
                emiSearch.setFocused(false);
            }
            default -> {
                if (words[0].equals("type") && words.length > 1) {
                    // This drops the five characters of "type " from the trimmed line, so inner
                    // spaces are typed too: "type a b" posts a, space and b, one event each.
                    line.trim().substring(5).chars().forEach(c -> typeCharacter((char) c));
                } else if (words[0].equals("press") && words.length == 2) {
                    // The keys are lower-cased so "Shift+F" parses like "shift+f".
                    return press(words[1].toLowerCase());
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /** Puts the stack under the mouse in one place, or in none. */
    private void hover(String where, ItemStack stack) {
        // Every place is cleared first, so at most one stack is under the mouse. hover none stops
        // after the clearing.
        terminal.hoveredSlot = null;
        chest.hoveredSlot = null;
        EmiScreenManager.hoveredStack = null;
        jei.getIngredientListOverlay().stackUnderMouse = null;
        jei.getBookmarkOverlay().stackUnderMouse = null;
        if (stack == null) return;
        switch (where) {
            // The slot goes on whichever screen is open now.
            case "slot" -> screen.hoveredSlot = new Slot(stack);
            case "emi" -> EmiScreenManager.hoveredStack = EmiStack.of(stack);
            case "jei" -> jei.getIngredientListOverlay().stackUnderMouse = stack;
            // Only bookmark reaches this branch, as act passes no other value here.
            default -> jei.getBookmarkOverlay().stackUnderMouse = stack;
        }
    }

    private boolean press(String keys) {
        // Modifiers are found anywhere in the text, in any order. The key is whatever follows the
        // last '+', so "shift+" gives an empty key and is rejected.
        boolean shift = keys.contains("shift+");
        boolean alt = keys.contains("alt+");
        String key = keys.substring(keys.lastIndexOf('+') + 1);
        boolean letter = key.length() == 1 && Character.isLetter(key.charAt(0));
        if (!letter && !key.equals("tab")) return false;
        // Letters map from GLFW_KEY_A: f gives 65 + 5 = 70, the mod's KEY_F. Tab is the only
        // non-letter accepted.
        int keyCode = letter ? GLFW.GLFW_KEY_A + key.charAt(0) - 'a' : GLFW.GLFW_KEY_TAB;

        // The modifiers are held before the press is posted, so Screen.hasShiftDown and hasAltDown
        // agree with the modifier bits while handlers run.
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_ALT, alt);
        int modifiers = (shift ? GLFW.GLFW_MOD_SHIFT : 0) | (alt ? GLFW.GLFW_MOD_ALT : 0);
        // Only the press sets keyCancelled; whether the release events are cancelled is ignored.
        keyCancelled = gameBus.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, modifiers)).isCanceled();
        // The character is sent even when the press was cancelled, so the mod must cancel the
        // character separately. Shift makes it upper case, and tab sends no character.
        if (letter) typeCharacter(shift ? Character.toUpperCase(key.charAt(0)) : key.charAt(0));

        // The key is released while the modifiers still read as down. Then each held modifier gets
        // its own left-key release.
        gameBus.post(new ScreenEvent.KeyReleased.Pre(screen, keyCode));
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_ALT, false);
        if (shift) gameBus.post(new ScreenEvent.KeyReleased.Pre(screen, GLFW.GLFW_KEY_LEFT_SHIFT));
        if (alt) gameBus.post(new ScreenEvent.KeyReleased.Pre(screen, GLFW.GLFW_KEY_LEFT_ALT));
        return true;
    }

    /** A character that the mod does not cancel goes into the focused search box. */
    private void typeCharacter(char c) {
        // The target box is chosen before the event is posted, so a handler that moves focus does
        // not redirect this character.
        EditBox box = focusedBox();
        if (gameBus.post(new ScreenEvent.CharacterTyped.Pre(screen, c)).isCanceled()) {
            // A cancelled character is dropped, and the flag stays set for the rest of the action.
            charCancelled = true;
        } else if (box != null) {
            box.insertText(String.valueOf(c));
        }
    }

    private EditBox focusedBox() {
        if (emiSearch.isFocused()) return emiSearch;
        // A screen child counts only if it is an EditBox still flagged focused. Otherwise this
        // returns null, which typeCharacter treats as nowhere to type.
        return screen.getFocused() instanceof EditBox box && box.isFocused() ? box : null;
    }

    /** Posts one frame of the open screen and gives the rectangles filled, {x1, y1, x2, y2, argb}. */
    public List<int[]> render() {
        // A new GuiGraphics is made each frame, so the list holds only the fills that the mod's
        // render handler drew this time.
        return gameBus.post(new ScreenEvent.Render.Post(screen, new GuiGraphics())).getGuiGraphics().getFilled();
    }

    public String report() {
        // The action bar shows empty quotes while the player has never received an action-bar
        // message.
        Component message = player.getActionBarMessage();
        EditBox focused = focusedBox();
        // Any focused box other than EMI's is reported as terminal, the only screen here with a
        // box.
        return String.format("terminal \"%s\" | emi \"%s\" | jei \"%s\" | focus %s | key cancelled %s | char cancelled %s | action bar \"%s\"",
                terminal.searchField.getValue(), emiSearch.getValue(), jei.getIngredientFilter().getFilterText(),
                focused == emiSearch ? "emi" : focused != null ? "terminal" : "none", keyCancelled, charCancelled,
                message != null ? message.getString() : "");
    }

    public static void main(String[] args) throws Exception {
        GameHost host = new GameHost();
        for (KeyMapping mapping : host.keyMappings) {
            // Letter keys print as their code cast to char, so 70 prints as F, because GLFW letter
            // codes equal upper-case ASCII. Tab's code is not a letter, so it is named.
            System.out.printf("key mapping: %s, key %s, category %s%n", I18n.get(mapping.getName()),
                    mapping.getKey() == GLFW.GLFW_KEY_TAB ? "Tab" : (char) mapping.getKey(), I18n.get(mapping.getCategory()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines are skipped without an echo.
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            if (!host.act(line)) {
                System.out.println("not understood, skipped: " + line);
                // An unknown line gets neither a report nor a frame.
                continue;
            }
            System.out.println(host.report());
            // The frame comes 200 ms after its action, the same gap the glow test leaves before
            // rendering.
            Thread.sleep(200);
            List<int[]> filled = host.render();
            System.out.println(filled.isEmpty() ? "frame: nothing drawn" : "frame:");
            for (int[] r : filled) System.out.printf("  fill (%d,%d)-(%d,%d) #%08X%n", r[0], r[1], r[2], r[3], r[4]);
        }
    }
}
