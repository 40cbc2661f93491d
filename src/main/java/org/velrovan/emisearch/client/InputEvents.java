/*
 * Turns key presses on client screens into search actions and draws a short glow around the active
 * search box. onKeyPressed cycles the glow colour, swaps queries between EMI's search and a
 * container's own search field on Tab, or fills a search with the hovered item's mod id or name.
 * That item comes from EMI, then JEI, then the vanilla slot under the mouse. Each action stamps
 * lastEmisearchTriggerTime: the render handler fades an outline over 450 ms from it, and the
 * character and key-release handlers use a 1500 ms window from it to swallow or strip stray F
 * characters. Game, EMI and JEI members are reached by reflection through SearchHandler lookups
 * that try a plain name and alternate names, and each reflective helper catches every Throwable
 * and falls back to false, an empty string or null.
 */
package org.velrovan.emisearch.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.velrovan.emisearch.Emisearch;

@EventBusSubscriber(modid = Emisearch.MOD_ID, value = Dist.CLIENT)
public class InputEvents {

    // 匹配调试格式字符串中的 key='...'
    private static final java.util.regex.Pattern KEY_PATTERN = java.util.regex.Pattern.compile("key='([^']+)'");

    /**
     * Decides by substrings of the runtime class name, not by type, so any class whose fully
     * qualified name contains one of these fragments counts; a null screen gives false.
     */
    private static boolean isPatternEncodingTerminal(Screen screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName();
        if (name.contains("PatternEncoding") || name.contains("PatternTerm")) return true;
        if (name.contains("GuiExPatternTerminal")) return true;     // ExtendedAE
        if (name.contains("GuiCraftingPattern")) return true;       // 合成编码
        if (name.contains("GuiProcessingPattern")) return true;     // 处理编码
        if (name.contains("GuiSmithingTablePattern")) return true;  // 锻造编码
        if (name.contains("GuiStonecuttingPattern")) return true;   // 切石编码
        if (name.contains("GuiPattern") && name.contains("extendedae")) return true; // 通用
        if (name.contains("PatternGrid")) return true;              // 备用类名
        return false;
    }

    /**
     * Looks up Screen's static shift check under either name and invokes it with a null receiver;
     * a missing class or method, or any exception, gives false.
     */
    public static boolean isShiftDown() {
        try {
            java.lang.reflect.Method m = SearchHandler.findMethod(Class.forName("net.minecraft.client.gui.screens.Screen"), "hasShiftDown", "m_96637_");
            if (m == null) return false;
            m.setAccessible(true);
            return (boolean) m.invoke(null);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Wall-clock millis of the last action this class took; starting at 0 makes elapsed time huge,
     * so neither the 450 ms glow nor the 1500 ms swallow window is open until the first trigger.
     */
    private static long lastEmisearchTriggerTime = 0;

    /**
     * Chooses the widget to outline in three passes: EMI's static search widget if it reports
     * focus, else the first non-null of four candidate fields on the screen's class, else EMI's
     * widget whether focused or not.
     */
    private static Object getActiveSearchWidget(Screen screen) {
        try {
            java.lang.reflect.Field fSearch = SearchHandler.findField(Class.forName("dev.emi.emi.screen.EmiScreenManager"), "search");
            if (fSearch != null) {
                fSearch.setAccessible(true);
                Object emiSearch = fSearch.get(null);
                if (emiSearch != null) {
                    java.lang.reflect.Method mIsFocused = SearchHandler.findMethod(emiSearch.getClass(), "isFocused", "m_93696_");
                    // Comparing with Boolean.TRUE makes a null or non-Boolean result count as not
                    // focused.
                    if (mIsFocused != null && Boolean.TRUE.equals(mIsFocused.invoke(emiSearch))) {
                        return emiSearch;
                    }
                }
            }
        } catch (Throwable ignored) {}

        if (screen != null) {
            // Names are tried in this order and the first field holding a non-null value wins,
            // even when that widget is not focused.
            String[] fieldNames = {"searchField", "searchBox", "search", "searchWidget"};
            for (String name : fieldNames) {
                try {
                    java.lang.reflect.Field f = SearchHandler.findField(screen.getClass(), name);
                    if (f != null) {
                        f.setAccessible(true);
                        Object widget = f.get(screen);
                        if (widget != null) {
                            return widget;
                        }
                    }
                } catch (Throwable ignored) {}
            }
        }

        // Last resort returns EMI's widget without a focus check; null comes back only if the
        // class or field is missing or its value is null.
        try {
            java.lang.reflect.Field fSearch = SearchHandler.findField(Class.forName("dev.emi.emi.screen.EmiScreenManager"), "search");
            if (fSearch != null) {
                fSearch.setAccessible(true);
                return fSearch.get(null);
            }
        } catch (Throwable ignored) {}

        return null;
    }

    /**
     * 在当前搜索框周围渲染发光描边效果
     */
    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // The outline is drawn only during the 450 ms that follow the last trigger; past that
        // nothing is looked up at all.
        long elapsed = System.currentTimeMillis() - lastEmisearchTriggerTime;
        if (elapsed > 450) return;

        // Progress runs from 1 at the trigger down to 0 at 450 ms.
        float progress = 1.0F - (elapsed / 450.0F);
        if (progress <= 0.0F) return;

        // sin(progress * PI) rises from 0 to 1 at the midpoint and back to 0, so alpha peaks at
        // 210 about 225 ms in; at 100 ms, progress is 0.778, the sine is 0.643 and alpha is 134.
        float sinValue = (float) Math.sin(progress * Math.PI);
        int alpha = (int) (sinValue * 210.0F);
        // At elapsed 0 the sine of PI is almost zero and alpha truncates to 0, so the very first
        // frame draws nothing.
        if (alpha <= 0) return;

        Screen screen = event.getScreen();
        if (screen == null) return;

        Object widget = getActiveSearchWidget(screen);
        if (widget == null) return;

        // Bounds arrive as x, y, width and height, as the indexing below uses them.
        int[] bounds = SearchHandler.getWidgetBounds(widget);
        if (bounds == null) return;

        int x = bounds[0];
        int y = bounds[1];
        int w = bounds[2];
        int h = bounds[3];

        GuiGraphics gui = event.getGuiGraphics();
        if (gui == null) return;

        EmisearchConfig.GlowColor glowColor = EmisearchConfig.getCurrentColor();
        // The outer ring is half as opaque as the inner one; with alpha 134 it gets 67.
        int outerAlpha = alpha / 2;
        // Colours are ARGB: alpha goes into bits 24 to 31 and is OR'd onto the RGB, so alpha 134
        // (0x86) gives 0x86000000 plus the RGB.
        int outerColor = (outerAlpha << 24) | glowColor.outerRgb;
        int innerColor = (alpha << 24) | glowColor.innerRgb;

        // Inner ring: a one-pixel frame with one pixel of gap around the widget. Top and bottom
        // rows span the full width including corners, while the left and right columns run only
        // between them, so no corner pixel is blended twice.
        fillRect(gui, x - 2, y - 2, x + w + 2, y - 1, innerColor);          // 上描边
        fillRect(gui, x - 2, y + h + 1, x + w + 2, y + h + 2, innerColor);  // 下描边
        fillRect(gui, x - 2, y - 1, x - 1, y + h + 1, innerColor);          // 左描边
        fillRect(gui, x + w + 1, y - 1, x + w + 2, y + h + 1, innerColor);  // 右描边

        // Outer ring sits one pixel further out, with the same corner split so translucent pixels
        // never overlap.
        fillRect(gui, x - 3, y - 3, x + w + 3, y - 2, outerColor);          // 上外框
        fillRect(gui, x - 3, y + h + 2, x + w + 3, y + h + 3, outerColor);  // 下外框
        fillRect(gui, x - 3, y - 2, x - 2, y + h + 2, outerColor);          // 左外框
        fillRect(gui, x + w + 2, y - 2, x + w + 3, y + h + 2, outerColor);  // 右外框
    }

    /**
     * 反射调用 GuiGraphics.fill
     */
    private static void fillRect(GuiGraphics gui, int x1, int y1, int x2, int y2, int color) {
        // Any method named fill with five parameters is tried first; if none is found or the call
        // throws, the lookup by name and alternate name is tried.
        try {
            java.lang.reflect.Method m = SearchHandler.findMethodWithParamCount(gui.getClass(), "fill", 5);
            if (m != null) {
                m.setAccessible(true);
                m.invoke(gui, x1, y1, x2, y2, color);
                // Returning here keeps the second attempt from drawing the same rectangle again
                // and doubling its opacity.
                return;
            }
        } catch (Throwable ignored) {}
        try {
            java.lang.reflect.Method m = SearchHandler.findMethod(gui.getClass(), "fill", "m_280104_");
            if (m != null) {
                m.setAccessible(true);
                m.invoke(gui, x1, y1, x2, y2, color);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Resolves the client instance, its player, a literal Component of the message, then calls
     * displayClientMessage with true so the text shows in the action bar rather than chat; a null
     * at any step drops the message silently, for example when no player exists.
     */
    private static void sendOverlayMessage(String message) {
        try {
            Class<?> mcClass = Class.forName("net.minecraft.client.Minecraft");
            java.lang.reflect.Method getInstance = SearchHandler.findMethod(mcClass, "getInstance", "m_91087_");
            if (getInstance == null) return;
            Object mc = getInstance.invoke(null);
            if (mc == null) return;

            java.lang.reflect.Field fPlayer = SearchHandler.findField(mcClass, "player", "f_91074_");
            if (fPlayer == null) return;
            Object player = fPlayer.get(mc);
            if (player == null) return;

            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            java.lang.reflect.Method literalM = SearchHandler.findMethod(componentClass, "literal", "m_237113_");
            if (literalM == null) return;
            Object component = literalM.invoke(null, message);

            java.lang.reflect.Method displayM = SearchHandler.findMethod(player.getClass(), "displayClientMessage", "m_240066_");
            if (displayM == null) return;
            displayM.invoke(player, component, true);
        } catch (Throwable ignored) {}
    }

    /**
     * 字符提交事件：拦截触发期间输入的 f 及输入法产生的对应特殊字符
     */
    @SubscribeEvent
    public static void onCharacterTyped(ScreenEvent.CharacterTyped.Pre event) {
        // Cancels only the listed characters; every other character reaches the screen unchanged.
        char codePoint = event.getCodePoint();
        long elapsed = System.currentTimeMillis() - lastEmisearchTriggerTime;
        
        // 只要在最近触发期间内，或者当前按住了 Alt，捕获到敲击字母 f 或 F
        // 就直接将其吞掉，防止其流入底层容器的搜索框中成为脏字符！
        boolean isMatchedChar = (codePoint == 'f' || codePoint == 'F' || codePoint == 'è' || codePoint == 'È' || codePoint == 'ủ' || codePoint == 'Ủ' || codePoint == 'ý' || codePoint == 'Ý');
        // The window is 1500 ms, much longer than the 450 ms glow: a trigger at t swallows an 'f'
        // typed at t+800, but one typed at t+2000 passes unless Alt is held. The check does not
        // depend on which screen is open.
        if (isMatchedChar && (elapsed < 1500 || hasAltDown())) {
            event.setCanceled(true);
        }
    }

    /**
     * 按键结束事件：删除 EMI 搜索框末尾的输入法残留字符
     */
    @SubscribeEvent
    public static void onKeyReleased(ScreenEvent.KeyReleased.Pre event) {
        int keyCode = event.getKeyCode();
        long elapsed = System.currentTimeMillis() - lastEmisearchTriggerTime;
        // Runs when F or either Alt key is released, or on any key release within 1500 ms of a
        // trigger. It strips at most one trailing 'f'/'F'/'è'/'ủ' from the EMI query, and only when
        // the query has changed since this mod set it or since the key went down, so a query's own
        // last letter stays.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_F || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_ALT || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_ALT || elapsed < 1500) {
            String emiSearchText = SearchHandler.getEmiSearchText();
            // lastKnownEmiSearchText is snapshotted at the start of every key press in
            // onKeyPressed, so an unchanged text means this press typed nothing into EMI and the
            // query is left alone.
            if (emiSearchText != null && !emiSearchText.equals(SearchHandler.lastKnownEmiSearchText) && (emiSearchText.equalsIgnoreCase("f") || emiSearchText.endsWith("f") || emiSearchText.endsWith("F") || emiSearchText.endsWith("è") || emiSearchText.endsWith("ủ"))) {
                // Drops just the last character: "@minecraftf" becomes "@minecraft", and a
                // one-character text becomes empty.
                String clean = emiSearchText.length() <= 1 ? "" : emiSearchText.substring(0, emiSearchText.length() - 1);
                SearchHandler.setEmiSearchQuery(clean);
            }
        }
    }

    @SubscribeEvent
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        // Checks run in a fixed order: colour cycling with Shift, then Tab syncing, then the fill
        // key; each branch that acts cancels the event and returns, so a key does at most one of
        // them.
        Screen screen = event.getScreen();
        if (screen == null) return;
        // Taken before any branch runs so onKeyReleased can compare against the EMI text as it was
        // when this key went down.
        SearchHandler.lastKnownEmiSearchText = SearchHandler.getEmiSearchText();

        int keyCode = event.getKeyCode();
        int scanCode = event.getScanCode();
        int modifiers = event.getModifiers();
        // The event's modifiers are OR'ed with the live key state, so either source is enough.
        boolean isAlt = hasAltDown() || (modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_ALT) != 0;
        // Built from both the live state and the event modifiers, the same way as isAlt.
        boolean isShift = isShiftDown() || (modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT) != 0;

        // Advancing the colour also stamps the trigger time, so the glow replays in the new colour
        // and the 1500 ms swallow window opens; cancelling keeps the key from reaching the screen.
        if (isShift && matchesKey(ModKeybindings.CYCLE_COLOR_KEY, keyCode, scanCode)) {
            EmisearchConfig.GlowColor nextColor = EmisearchConfig.cycleColor();
            lastEmisearchTriggerTime = System.currentTimeMillis();
            // The § sequences are Minecraft formatting codes that colour the parts of the message.
            sendOverlayMessage("§bEmisearch: §fGlow Color -> §a" + nextColor.nameEn);
            event.setCanceled(true);
            return;
        }

        // Tab always syncs, even when the sync keybinding is bound to something else.
        boolean isTab = keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB || matchesKey(ModKeybindings.TOGGLE_SYNC_KEY, keyCode, scanCode);
        // The direction depends on isShiftDown() alone, not on the event's modifier bits that
        // isShift also reads.
        boolean wantSyncBack = isTab && isShiftDown();
        boolean wantSyncForward = isTab && !wantSyncBack;

        // Backward sync favours EMI: with EMI "iron" and the container empty, the container fields
        // and children get "iron" and the container field is focused. If EMI is empty but the
        // container has text, that text moves into EMI; if both are empty, the container is filled
        // with the empty text and focused.
        if (wantSyncBack) {
            lastEmisearchTriggerTime = System.currentTimeMillis();
            String emiQuery = SearchHandler.getEmiSearchText();
            String containerQuery = SearchHandler.getScreenSearchText(screen);
            // Both getters are relied on to return non-null strings here, since isEmpty is called
            // without a check.
            if (!emiQuery.isEmpty()) {
                SearchHandler.tryFillScreenFields(screen, emiQuery);
                SearchHandler.tryFillScreenChildren(screen, emiQuery);
                SearchHandler.focusContainerSearchField(screen);
            } else if (!containerQuery.isEmpty()) {
                SearchHandler.setEmiSearchQuery(containerQuery);
                SearchHandler.focusEmiSearchField();
            } else {
                SearchHandler.tryFillScreenFields(screen, emiQuery);
                SearchHandler.focusContainerSearchField(screen);
            }
            // Cancelling keeps the same Tab press from also being handled by the screen.
            event.setCanceled(true);
            return;
        } else if (wantSyncForward) {
            lastEmisearchTriggerTime = System.currentTimeMillis();
            String containerQuery = SearchHandler.getScreenSearchText(screen);
            String emiQuery = SearchHandler.getEmiSearchText();
            if (!containerQuery.isEmpty()) {
                SearchHandler.setEmiSearchQuery(containerQuery);
                SearchHandler.focusEmiSearchField();
            } else if (!emiQuery.isEmpty()) {
                SearchHandler.tryFillScreenFields(screen, emiQuery);
                SearchHandler.tryFillScreenChildren(screen, emiQuery);
                SearchHandler.focusContainerSearchField(screen);
            } else {
                SearchHandler.setEmiSearchQuery(containerQuery);
                SearchHandler.focusEmiSearchField();
            }
            event.setCanceled(true);
            return;
        }

        // If KeyMapping.matches cannot be called, matchesKey treats only the raw F key code as a
        // match.
        boolean isF = matchesKey(ModKeybindings.FILL_SEARCH_KEY, keyCode, scanCode);
        boolean isAltF = isAlt && isF;
        
        if (!isF) return;
        // Alt+F stamps the time before anything else, so the character handler swallows the 'f'
        // this press types even if no branch below acts.
        if (isAltF) {
            lastEmisearchTriggerTime = System.currentTimeMillis();
        }

        HoverTarget hoverTarget = getHoverTarget(screen);
        boolean hasHoverTarget = hoverTarget != null && !hoverTarget.isEmpty();

        // 正在输入文字且没有悬停目标时，不拦截普通 F 键
        if (isTextInputFocused(screen) && !hasHoverTarget && !isAltF) return;

        if (!hasHoverTarget) {
            // 悬停空槽/空白 → 清空搜索
            lastEmisearchTriggerTime = System.currentTimeMillis();
            // Alt+F over nothing clears EMI's search; plain F over nothing clears the container's
            // search instead.
            if (isAltF) {
                SearchHandler.clearEmiSearchQuery();
                // 如果 emi 搜索框里刚好残留 f，再擦一次
                String currentEmiQuery = SearchHandler.getEmiSearchText();
                if (currentEmiQuery != null && (currentEmiQuery.equalsIgnoreCase("f") || currentEmiQuery.endsWith("f") || currentEmiQuery.endsWith("F"))) {
                    SearchHandler.setEmiSearchQuery("");
                }
            } else {
                SearchHandler.clearContainerSearchQuery(screen);
            }
            event.setCanceled(true);
            return;
        }

        // Alt+F searches by display name, and plain F searches by "@" plus the mod id, so mod id
        // "minecraft" gives "@minecraft". If the needed field is empty the event is not cancelled
        // and the key reaches the screen.
        if (isAltF) {
            String name = hoverTarget.name;
            if (name != null && !name.isEmpty()) {
                lastEmisearchTriggerTime = System.currentTimeMillis();
                SearchHandler.setSearchQuery(screen, name);
                SearchHandler.unfocusEmiSearchField();
                event.setCanceled(true);
            }
        } else {
            String modId = hoverTarget.modId;
            if (modId != null && !modId.isEmpty()) {
                lastEmisearchTriggerTime = System.currentTimeMillis();
                SearchHandler.setSearchQuery(screen, "@" + modId);
                SearchHandler.unfocusEmiSearchField();
                event.setCanceled(true);
            }
        }
    }

    /**
     * Delegates to the mapping's own matches(keyCode, scanCode). On failure the fallback ignores
     * which mapping was passed, so the cycle and sync mappings also match plain F; Shift+F would
     * then cycle the colour before the fill check runs.
     */
    private static boolean matchesKey(net.minecraft.client.KeyMapping keyMapping, int keyCode, int scanCode) {
        try {
            java.lang.reflect.Method m = SearchHandler.findMethod(keyMapping.getClass(), "matches", "m_90840_");
            if (m != null) {
                m.setAccessible(true);
                return Boolean.TRUE.equals(m.invoke(keyMapping, keyCode, scanCode));
            }
        } catch (Throwable ignored) {}
        return keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_F;
    }

    /**
     * Polls GLFW for both Alt keys in the client window through InputConstants, so a held Alt is
     * seen even if the event lacks the modifier. If neither is down or any step fails, Screen's
     * own Alt check decides.
     */
    private static boolean hasAltDown() {
        try {
            java.lang.reflect.Method mIsKeyDown = SearchHandler.findMethod(Class.forName("com.mojang.blaze3d.platform.InputConstants"), "isKeyDown", "m_84830_");
            if (mIsKeyDown != null) {
                mIsKeyDown.setAccessible(true);
                java.lang.reflect.Method mGetInstance = SearchHandler.findMethod(Class.forName("net.minecraft.client.Minecraft"), "getInstance", "m_91087_");
                if (mGetInstance != null) {
                    mGetInstance.setAccessible(true);
                    Object mc = mGetInstance.invoke(null);
                    if (mc != null) {
                        java.lang.reflect.Method mGetWindow = SearchHandler.findMethod(mc.getClass(), "getWindow", "m_91268_");
                        if (mGetWindow != null) {
                            mGetWindow.setAccessible(true);
                            Object window = mGetWindow.invoke(mc);
                            if (window != null) {
                                java.lang.reflect.Method mGetWindowHandle = SearchHandler.findMethod(window.getClass(), "getWindow", "m_85439_");
                                if (mGetWindowHandle != null) {
                                    mGetWindowHandle.setAccessible(true);
                                    // The window wrapper's getWindow returns the raw GLFW handle
                                    // as a long, which isKeyDown takes with a key code.
                                    long handle = (long) mGetWindowHandle.invoke(window);
                                    
                                    // Polling the window directly works even when no modifier flag
                                    // came with the event.
                                    boolean leftAlt = (boolean) mIsKeyDown.invoke(null, handle, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_ALT);
                                    boolean rightAlt = (boolean) mIsKeyDown.invoke(null, handle, org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_ALT);
                                    // Only a positive result returns here; when both keys are up,
                                    // control falls through to the second check instead of
                                    // returning false.
                                    if (leftAlt || rightAlt) return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        try {
            java.lang.reflect.Method m = SearchHandler.findMethod(Screen.class, "hasAltDown", "m_96638_");
            if (m == null) return false;
            m.setAccessible(true);
            return Boolean.TRUE.equals(m.invoke(null));
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * True only when the screen has a focused child and that child's isFocused returns true; any
     * focused widget with that method counts, not just text boxes.
     */
    private static boolean isTextInputFocused(Screen screen) {
        try {
            java.lang.reflect.Method m = SearchHandler.findMethod(screen.getClass(), "getFocused", "m_7222_");
            if (m == null) return false;
            m.setAccessible(true);
            Object focused = m.invoke(screen);
            if (focused == null) return false;
            java.lang.reflect.Method mIsFocused = SearchHandler.findMethod(focused.getClass(), "isFocused", "m_93696_");
            if (mIsFocused == null) return false;
            mIsFocused.setAccessible(true);
            return Boolean.TRUE.equals(mIsFocused.invoke(focused));
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Normalising null to "" lets callers test isEmpty on either field without null checks; a
     * target is empty only when both fields are empty.
     */
    public static class HoverTarget {
        public final String modId;
        public final String name;
        public HoverTarget(String modId, String name) {
            this.modId = modId != null ? modId : "";
            this.name = name != null ? name : "";
        }
        public boolean isEmpty() { return modId.isEmpty() && name.isEmpty(); }
    }

    /**
     * Sources are tried in order: EMI's hovered stack, JEI's ingredient list, JEI's bookmarks,
     * then the vanilla slot under the mouse. The first non-empty result wins, and an empty target
     * comes back otherwise, so the method never returns null.
     */
    private static HoverTarget getHoverTarget(Screen screen) {
        try {
            Class<?> emiApiCls = Class.forName("dev.emi.emi.api.EmiApi");
            // The one-parameter getHoveredStack is preferred and called with true; the
            // zero-parameter form is used only when that lookup fails.
            java.lang.reflect.Method mGetHoveredStack = SearchHandler.findMethodWithParamCount(emiApiCls, "getHoveredStack", 1);
            Object emiHoveredStack = null;
            if (mGetHoveredStack != null) {
                mGetHoveredStack.setAccessible(true);
                emiHoveredStack = mGetHoveredStack.invoke(null, true);
            } else {
                mGetHoveredStack = SearchHandler.findMethodWithParamCount(emiApiCls, "getHoveredStack", 0);
                if (mGetHoveredStack != null) {
                    mGetHoveredStack.setAccessible(true);
                    emiHoveredStack = mGetHoveredStack.invoke(null);
                }
            }

            if (emiHoveredStack != null) {
                java.lang.reflect.Method mIsEmpty = SearchHandler.findMethod(emiHoveredStack.getClass(), "isEmpty");
                // The hovered stack must report non-empty; a missing isEmpty method skips the EMI
                // source entirely.
                if (mIsEmpty != null && !Boolean.TRUE.equals(mIsEmpty.invoke(emiHoveredStack))) {
                    java.lang.reflect.Method mGetStack = SearchHandler.findMethod(emiHoveredStack.getClass(), "getStack");
                    if (mGetStack != null) {
                        Object emiStackInteractionStack = mGetStack.invoke(emiHoveredStack);
                        if (emiStackInteractionStack != null) {
                            java.lang.reflect.Method mGetEmiStacks = SearchHandler.findMethod(emiStackInteractionStack.getClass(), "getEmiStacks");
                            if (mGetEmiStacks != null) {
                                Object listObj = mGetEmiStacks.invoke(emiStackInteractionStack);
                                if (listObj instanceof List) {
                                    List<?> list = (List<?>) listObj;
                                    if (!list.isEmpty()) {
                                        // Only the first of the interaction's EMI stacks is used.
                                        Object emiStack = list.get(0);
                                        if (emiStack != null) {
                                            String modId = "";
                                            java.lang.reflect.Method mGetId = SearchHandler.findMethod(emiStack.getClass(), "getId");
                                            if (mGetId != null) {
                                                Object id = mGetId.invoke(emiStack);
                                                if (id != null) {
                                                    String s = id.toString();
                                                    // The mod id is the text before the first colon of
                                                    // the id, so "minecraft:iron_ingot" gives
                                                    // "minecraft"; an id without a colon leaves it
                                                    // empty.
                                                    if (s.contains(":")) modId = s.split(":")[0];
                                                }
                                            }
                                            String fixedName = getEmiStackLocalizedName(emiStack);
                                            // An empty name, or one still holding a %s
                                            // placeholder, falls back to the backing ItemStack,
                                            // which also supplies the mod id from the item
                                            // registry if the EMI id had none.
                                            if (fixedName.isEmpty() || fixedName.contains("%s")) {
                                                java.lang.reflect.Method mGetItemStack = SearchHandler.findMethod(emiStack.getClass(), "getItemStack");
                                                if (mGetItemStack != null) {
                                                    Object itemStackObj = mGetItemStack.invoke(emiStack);
                                                    if (itemStackObj instanceof ItemStack) {
                                                        ItemStack itemStack = (ItemStack) itemStackObj;
                                                        if (!isEmptyItemStack(itemStack)) {
                                                            if (modId.isEmpty()) modId = getItemModId(itemStack);
                                                            if (fixedName.isEmpty() || fixedName.contains("%s")) {
                                                                fixedName = getItemHoverName(itemStack);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // If both parts came back empty, the method falls
                                            // through to the JEI sources.
                                            if (!modId.isEmpty() || !fixedName.isEmpty()) {
                                                return new HoverTarget(modId, fixedName);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        try {
            // The JEI runtime may come back as an Optional or as the runtime itself; both forms
            // are unwrapped to an object or null.
            java.lang.reflect.Method mGetRuntime = SearchHandler.findMethod(Class.forName("mezz.jei.common.Internal"), "getJeiRuntime");
            if (mGetRuntime != null) {
                mGetRuntime.setAccessible(true);
                Object runtimeObj = mGetRuntime.invoke(null);
                if (runtimeObj instanceof java.util.Optional) runtimeObj = ((java.util.Optional<?>) runtimeObj).orElse(null);
                
                if (runtimeObj != null) {
                    java.lang.reflect.Method mGetOverlay = SearchHandler.findMethod(runtimeObj.getClass(), "getIngredientListOverlay");
                    if (mGetOverlay != null) {
                        mGetOverlay.setAccessible(true);
                        Object overlay = mGetOverlay.invoke(runtimeObj);
                        if (overlay != null) {
                            java.lang.reflect.Method mGetIngredient = SearchHandler.findMethod(overlay.getClass(), "getIngredientUnderMouse");
                            if (mGetIngredient != null) {
                                mGetIngredient.setAccessible(true);
                                Object opt = mGetIngredient.invoke(overlay);
                                if (opt instanceof java.util.Optional) opt = ((java.util.Optional<?>) opt).orElse(null);
                                if (opt != null) {
                                    HoverTarget target = extractTargetFromJeiIngredient(opt);
                                    if (target != null && !target.isEmpty()) return target;
                                }
                            }
                        }
                    }

                    // Bookmarks are consulted only when the ingredient list gave no usable target.
                    java.lang.reflect.Method mGetBookmarkOverlay = SearchHandler.findMethod(runtimeObj.getClass(), "getBookmarkOverlay");
                    if (mGetBookmarkOverlay != null) {
                        mGetBookmarkOverlay.setAccessible(true);
                        Object bookmarkOverlay = mGetBookmarkOverlay.invoke(runtimeObj);
                        if (bookmarkOverlay != null) {
                            java.lang.reflect.Method mGetBookmarkIngredient = SearchHandler.findMethod(bookmarkOverlay.getClass(), "getIngredientUnderMouse");
                            if (mGetBookmarkIngredient != null) {
                                mGetBookmarkIngredient.setAccessible(true);
                                Object opt = mGetBookmarkIngredient.invoke(bookmarkOverlay);
                                if (opt instanceof java.util.Optional) opt = ((java.util.Optional<?>) opt).orElse(null);
                                if (opt != null) {
                                    HoverTarget target = extractTargetFromJeiIngredient(opt);
                                    if (target != null && !target.isEmpty()) return target;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        try {
            // A non-empty vanilla slot item returns a target even if its mod id and name both
            // resolve empty.
            java.lang.reflect.Method mGetSlot = SearchHandler.findMethod(screen.getClass(), "getSlotUnderMouse", "m_41767_");
            if (mGetSlot != null) {
                mGetSlot.setAccessible(true);
                Object slot = mGetSlot.invoke(screen);
                if (slot != null) {
                    java.lang.reflect.Method mGetItem = SearchHandler.findMethod(slot.getClass(), "getItem", "m_7993_");
                    if (mGetItem != null) {
                        mGetItem.setAccessible(true);
                        Object itemStackObj = mGetItem.invoke(slot);
                        if (itemStackObj instanceof ItemStack) {
                            ItemStack itemStack = (ItemStack) itemStackObj;
                            if (!isEmptyItemStack(itemStack)) {
                                String modId = getItemModId(itemStack);
                                String name = getItemHoverName(itemStack);
                                return new HoverTarget(modId, name);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        return new HoverTarget("", "");
    }

    /**
     * Tries getItemStack first (unwrapping an Optional), then getIngredient. A non-empty ItemStack
     * is resolved through the registry and hover name; otherwise the value's toString gives the
     * mod id before its first colon and, after cleanAndTranslate, the name. A value printing as
     * "abc:def" gives mod id "abc" and, having no dot, the name "abc:def" unchanged.
     */
    private static HoverTarget extractTargetFromJeiIngredient(Object slotView) {
        if (slotView == null) return null;
        try {
            java.lang.reflect.Method mGetItemStack = SearchHandler.findMethod(slotView.getClass(), "getItemStack");
            if (mGetItemStack != null) {
                mGetItemStack.setAccessible(true);
                Object opt = mGetItemStack.invoke(slotView);
                if (opt instanceof java.util.Optional) opt = ((java.util.Optional<?>) opt).orElse(null);
                if (opt instanceof ItemStack) {
                    ItemStack itemStack = (ItemStack) opt;
                    if (!isEmptyItemStack(itemStack)) return new HoverTarget(getItemModId(itemStack), getItemHoverName(itemStack));
                }
            }
            java.lang.reflect.Method mGetIngredient = SearchHandler.findMethod(slotView.getClass(), "getIngredient");
            if (mGetIngredient == null) return null;
            mGetIngredient.setAccessible(true);
            Object value = mGetIngredient.invoke(slotView);
            if (value instanceof ItemStack) {
                ItemStack itemStack = (ItemStack) value;
                if (!isEmptyItemStack(itemStack)) return new HoverTarget(getItemModId(itemStack), getItemHoverName(itemStack));
            }
            // A null ingredient yields null, which getHoverTarget treats as no target from this
            // overlay.
            if (value == null) return null;
            String s = value.toString();
            String modId = "";
            if (s.contains(":")) modId = s.split(":")[0];
            return new HoverTarget(modId, cleanAndTranslate(s));
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Null counts as empty; if isEmpty cannot be found the stack is treated as non-empty.
     */
    private static boolean isEmptyItemStack(ItemStack itemStack) {
        if (itemStack == null) return true;
        try {
            java.lang.reflect.Method mIsEmpty = SearchHandler.findMethod(itemStack.getClass(), "isEmpty", "m_41619_");
            if (mIsEmpty == null) return false;
            mIsEmpty.setAccessible(true);
            return Boolean.TRUE.equals(mIsEmpty.invoke(itemStack));
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Three tiers: the stack's hover-name component, the name EMI gives for the same stack, then a
     * manual translation of the description id. Each result is accepted only when non-empty, not a
     * raw key and free of %s; if none qualifies the result is "".
     */
    private static String getItemHoverName(ItemStack itemStack) {
        if (itemStack == null || isEmptyItemStack(itemStack)) return "";

        // 优先通过 ItemStack 原生方法获取
        try {
            java.lang.reflect.Method mGetHoverName = SearchHandler.findMethod(itemStack.getClass(), "getHoverName", "m_41786_");
            if (mGetHoverName != null) {
                mGetHoverName.setAccessible(true);
                Object nameComp = mGetHoverName.invoke(itemStack);
                if (nameComp != null) {
                    String fixed = cleanAndTranslate(getComponentString(nameComp));
                    if (fixed != null && !fixed.isEmpty() && !isRawKey(fixed) && !fixed.contains("%s")) return fixed;
                }
            }
        } catch (Throwable ignored) {}

        // 次优先使用 EmiStack.of(itemStack)
        try {
            java.lang.reflect.Method mEmiStackOf = SearchHandler.findMethod(Class.forName("dev.emi.emi.api.stack.EmiStack"), "of");
            if (mEmiStackOf != null) {
                mEmiStackOf.setAccessible(true);
                Object emiStack = mEmiStackOf.invoke(null, itemStack);
                if (emiStack != null) {
                    // The flag makes getEmiStackLocalizedName skip its ItemStack step, which would
                    // call back into this method for the same stack; because that method catches
                    // all its own exceptions, the reset on the next line always runs.
                    resolvingEmiStackItemName = true;
                    String name = getEmiStackLocalizedName(emiStack);
                    resolvingEmiStackItemName = false;
                    if (name != null && !name.isEmpty() && !isRawKey(name) && !name.contains("%s")) return name;
                }
            }
        } catch (Throwable ignored) {}

        // 兜底：手动翻译
        try {
            String translationKey = getItemDescriptionId(itemStack);
            if (translationKey == null || translationKey.isEmpty()) return "";
            String translated = translateKey(translationKey);
            // A translation equal to its key means no entry was found and is rejected.
            if (translated != null && !translated.isEmpty() && !translated.equals(translationKey) && !translated.contains("%s")) return translated;
        } catch (Throwable ignored) {}
        return "";
    }

    // Set while getItemHoverName asks getEmiStackLocalizedName for the name of the same stack.
    private static boolean resolvingEmiStackItemName = false;

    /**
     * Tries the stack's getName component, then the first entry of getTooltipText or getTooltip,
     * then the backing ItemStack via getItemHoverName, applying the same acceptance test each
     * time; "" if all fail.
     */
    private static String getEmiStackLocalizedName(Object emiStack) {
        if (emiStack == null) return "";
        
        try {
            java.lang.reflect.Method mGetName = SearchHandler.findMethod(emiStack.getClass(), "getName");
            if (mGetName != null) {
                mGetName.setAccessible(true);
                Object nameComp = mGetName.invoke(emiStack);
                if (nameComp != null) {
                    String fixed = cleanAndTranslate(getComponentString(nameComp));
                    if (fixed != null && !fixed.isEmpty() && !isRawKey(fixed) && !fixed.contains("%s")) return fixed;
                }
            }
        } catch (Throwable ignored) {}

        // Only the first tooltip entry is considered, and getTooltip is tried only when
        // getTooltipText is missing or gives nothing usable.
        for (String methodName : new String[]{"getTooltipText", "getTooltip"}) {
            try {
                java.lang.reflect.Method mGetTooltip = SearchHandler.findMethod(emiStack.getClass(), methodName);
                if (mGetTooltip == null) continue;
                mGetTooltip.setAccessible(true);
                Object listObj = mGetTooltip.invoke(emiStack);
                if (listObj instanceof List) {
                    List<?> list = (List<?>) listObj;
                    if (!list.isEmpty()) {
                        Object first = list.get(0);
                        if (first != null) {
                            String fixed = cleanAndTranslate(getComponentString(first));
                            if (fixed != null && !fixed.isEmpty() && !isRawKey(fixed) && !fixed.contains("%s")) return fixed;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        
        // This calls getItemHoverName, whose second step calls back into this method. That call
        // skips this step, since it would ask getItemHoverName about the same stack again, so the
        // two stop after one round when no name is found.
        try {
            java.lang.reflect.Method mGetItemStack = SearchHandler.findMethod(emiStack.getClass(), "getItemStack");
            if (mGetItemStack != null && !resolvingEmiStackItemName) {
                mGetItemStack.setAccessible(true);
                Object itemStackObj = mGetItemStack.invoke(emiStack);
                if (itemStackObj instanceof ItemStack) {
                    ItemStack itemStack = (ItemStack) itemStackObj;
                    if (!isEmptyItemStack(itemStack)) {
                        return getItemHoverName(itemStack);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return "";
    }

    /** 判断字符串是否为未翻译的原始键（item.xxx / block.xxx / tile.xxx） */
    private static boolean isRawKey(String s) {
        if (s == null) return true;
        // Besides the three prefixes, any string with a dot and no space counts, so
        // "minecraft.iron" is a key, while "Iron Ingot" is not; a one-word name that contains a
        // dot is also treated as a key.
        return s.startsWith("item.") || s.startsWith("block.") || s.startsWith("tile.") || (s.contains(".") && !s.contains(" "));
    }

    /**
     * Prefers the stack's own getDescriptionId and falls back to the item's; "" when neither can
     * be reached.
     */
    private static String getItemDescriptionId(ItemStack itemStack) {
        try {
            java.lang.reflect.Method mGetDescId = SearchHandler.findMethod(itemStack.getClass(), "getDescriptionId", "m_41655_");
            if (mGetDescId != null) {
                mGetDescId.setAccessible(true);
                return (String) mGetDescId.invoke(itemStack);
            }
            java.lang.reflect.Method mGetItem = SearchHandler.findMethod(itemStack.getClass(), "getItem", "m_41620_");
            if (mGetItem == null) return "";
            mGetItem.setAccessible(true);
            Object item = mGetItem.invoke(itemStack);
            if (item == null) return "";
            java.lang.reflect.Method mGetItemDescId = SearchHandler.findMethod(item.getClass(), "getDescriptionId", "m_5524_");
            if (mGetItemDescId == null) return "";
            mGetItemDescId.setAccessible(true);
            return (String) mGetItemDescId.invoke(item);
        } catch (Throwable ignored) {}
        return "";
    }

    /** 清理颜色代码、替换占位符%s、解析Component和调试格式并返回纯净文本 */
    private static String cleanAndTranslate(String text) {
        // Blank or whitespace-only input gives "". For example "§aIron Ingot" loses its colour
        // code and, having a space, skips translation, ending as "Iron Ingot".
        if (text == null || text.trim().isEmpty()) return "";
        // 1. 去除 Minecraft 颜色代码
        String clean = text.replaceAll("§[0-9a-fk-or]", "");
        // 2. 去除 Format error 前缀
        if (clean.contains("Format error: ")) clean = clean.replace("Format error: ", "");
        
        // 3. 解析 TranslatableComponent 或 JEI Ingredient 转换出来的调试格式字符串
        if (clean.contains("translation{key=") || clean.contains("translatable{")) {
            clean = resolveRawTranslationDebug(clean);
        }

        // 4. 如果仍是原始键，尝试翻译
        if (isRawKey(clean)) {
            String trans = translateKey(clean);
            // A translation equal to its input means no entry exists, so the text is kept as it
            // was.
            if (trans != null && !trans.equals(clean)) {
                clean = trans;
            }
        }
        
        // 5. 再次去除可能存在的错误前缀
        if (clean.contains("Format error: ")) clean = clean.replace("Format error: ", "");
        // 6. 去除占位符残留
        clean = clean.replaceAll("%[0-9$]*s", "").trim();
        // The preceding step strips placeholders such as %s and %1$s, so "Bucket of %1$s" ends as
        // "Bucket of" once trimmed.
        return clean;
    }

    /** Component 转 String */
    private static String getComponentString(Object component) {
        // Uses getString when it gives a non-empty, non-key, non-debug string. Otherwise it reads
        // the translation key and arguments from getContents, resolves each argument recursively
        // and formats them itself; failing both, it returns toString.
        if (component == null) return "";
        try {
            // 尝试首选方法
            java.lang.reflect.Method getStringMethod = SearchHandler.findMethod(component.getClass(), "getString", "m_8062_", "m_130675_");
            if (getStringMethod != null) {
                getStringMethod.setAccessible(true);
                String res = (String) getStringMethod.invoke(component);
                if (res != null && !res.isEmpty() && !isRawKey(res) && !res.contains("translation{key=")) {
                    return res;
                }
            }
            
            // 如果 getString() 失败或返回了原始键，手动解析其翻译键和参数并执行 I18n 翻译
            java.lang.reflect.Method getContentsMethod = SearchHandler.findMethod(component.getClass(), "getContents", "m_214077_");
            if (getContentsMethod != null) {
                getContentsMethod.setAccessible(true);
                Object contents = getContentsMethod.invoke(component);
                if (contents != null) {
                    java.lang.reflect.Method getKeyMethod = SearchHandler.findMethod(contents.getClass(), "getKey", "m_237508_");
                    if (getKeyMethod != null) {
                        getKeyMethod.setAccessible(true);
                        String key = (String) getKeyMethod.invoke(contents);
                        if (key != null && !key.isEmpty()) {
                            // 提取翻译参数
                            java.lang.reflect.Method getArgsMethod = SearchHandler.findMethod(contents.getClass(), "getArgs", "m_237511_");
                            // Without a getArgs method, or when it returns no array, the key is
                            // translated with no arguments.
                            Object[] args = new Object[0];
                            if (getArgsMethod != null) {
                                getArgsMethod.setAccessible(true);
                                Object res = getArgsMethod.invoke(contents);
                                if (res instanceof Object[]) {
                                    Object[] rawArgs = (Object[]) res;
                                    args = new Object[rawArgs.length];
                                    for (int i = 0; i < rawArgs.length; i++) {
                                        // 递归将参数进行翻译或提取字符串
                                        args[i] = cleanAndTranslate(getComponentString(rawArgs[i]));
                                    }
                                }
                            }
                            // 翻译并返回
                            return translateKeyWithArgs(key, args);
                        }
                    }
                } 
            }
        } catch (Throwable ignored) {}
        
        // The toString form may be a debug string containing translation{key= or translatable{,
        // which cleanAndTranslate then parses with KEY_PATTERN.
        return component.toString();
    }

    /** 将调试格式字符串解析并翻译为玩家语言 */
    private static String resolveRawTranslationDebug(String text) {
        // Collects every key='...' in order of appearance. With two or more, the first is the
        // format and the translated second fills its placeholder; keys after the second are
        // ignored. So keys "a.b" and "c.d" give translateKeyWithArgs("a.b", translateKey("c.d")).
        // Without any key the text comes back as it was.
        if (text == null || text.isEmpty()) return "";
        // 使用正则逐个查找 key='...'
        java.util.regex.Matcher m = KEY_PATTERN.matcher(text);
        List<String> keys = new java.util.ArrayList<>();
        while (m.find()) {
            keys.add(m.group(1));
        }

        if (keys.isEmpty()) return text;

        if (keys.size() >= 2) {
            // 父翻译 (%s) 和 参数翻译
            String parentKey = keys.get(0);
            String childKey = translateKey(keys.get(1));
            String formatted = translateKeyWithArgs(parentKey, childKey);
            if (formatted.startsWith("Format error: ")) formatted = formatted.substring("Format error: ".length());
            return formatted;
        } else {
            // 单个翻译
            String formatted = translateKey(keys.get(0));
            if (formatted.startsWith("Format error: ")) formatted = formatted.substring("Format error: ".length());
            return formatted;
        }
    }

    /** 语言翻译基础方法 */
    private static String translateKey(String text) {
        // Translates with an empty argument list.
        return translateKeyWithArgs(text);
    }

    /** 语言翻译带参数方法：先用 I18n，失败时回退到 Language */
    private static String translateKeyWithArgs(String text, Object... args) {
        // I18n.get is tried first with the arguments; its result counts only when non-empty and
        // different from the key. Otherwise Language.getOrDefault is tried with the key alone, and
        // if that also fails the key itself is returned, so callers detect failure by comparing
        // with the key.
        if (text == null || text.isEmpty()) return "";
        try {
            Class<?> i18nCls = Class.forName("net.minecraft.client.resources.language.I18n");
            java.lang.reflect.Method i18nMethod = SearchHandler.findMethod(i18nCls, "get", "m_118938_");
            if (i18nMethod != null) {
                i18nMethod.setAccessible(true);
                // The args array is passed as the varargs parameter of get.
                String res = (String) i18nMethod.invoke(null, text, args);
                if (res != null && !res.isEmpty() && !res.equals(text)) {
                    if (res.startsWith("Format error: ")) res = res.substring("Format error: ".length());
                    return res;
                }
            }
        } catch (Throwable ignored) {}
        try {
            Class<?> langCls = Class.forName("net.minecraft.locale.Language");
            java.lang.reflect.Method getInstanceMethod = SearchHandler.findMethod(langCls, "getInstance", "m_128169_");
            if (getInstanceMethod == null) return text;
            getInstanceMethod.setAccessible(true);
            Object language = getInstanceMethod.invoke(null);
            if (language == null) return text;
            // getOrDefault(String) 仅支持单参数回退
            java.lang.reflect.Method getOrDefault = SearchHandler.findMethod(language.getClass(), "getOrDefault", "m_6834_");
            if (getOrDefault == null) return text;
            getOrDefault.setAccessible(true);
            String res = (String) getOrDefault.invoke(language, text);
            if (res != null && !res.isEmpty() && !res.equals(text)) {
                if (res.startsWith("Format error: ")) res = res.substring("Format error: ".length());
                return res;
            }
            return text;
        } catch (Throwable ignored) { }
        return text;
    }

    /**
     * Looks up the item's key in the built-in item registry and keeps the part before the colon,
     * so "minecraft:stone" gives "minecraft"; a key without a colon or any failure gives "".
     */
    private static String getItemModId(ItemStack itemStack) {
        try {
            java.lang.reflect.Method mGetItem = SearchHandler.findMethod(itemStack.getClass(), "getItem", "m_41620_");
            if (mGetItem == null) return "";
            mGetItem.setAccessible(true);
            Object item = mGetItem.invoke(itemStack);
            if (item == null) return "";
            
            java.lang.reflect.Field itemRegistryField = SearchHandler.findField(Class.forName("net.minecraft.core.registries.BuiltInRegistries"), "ITEM", "f_256914_");
            if (itemRegistryField == null) return "";
            itemRegistryField.setAccessible(true);
            Object itemRegistry = itemRegistryField.get(null);
            
            // A null registry value would make getClass throw here, and that is caught, giving "".
            java.lang.reflect.Method mGetKey = SearchHandler.findMethod(itemRegistry.getClass(), "getKey", "m_7981_");
            if (mGetKey == null) return "";
            mGetKey.setAccessible(true);
            Object key = mGetKey.invoke(itemRegistry, item);
            if (key == null) return "";
            String keyStr = key.toString();
            if (keyStr.contains(":")) return keyStr.split(":")[0];
            return "";
        } catch (Throwable ignored) {}
        return "";
    }
}
