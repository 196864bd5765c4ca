import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cursorX3;
    public static int cursorY2;
    public static long lastFrameTime = 0L;
    public static int screenState = 1;
    public static int tickCount = 0;
    private static Graphics screenGraphics;
    public static boolean confirmed;
    public static String[] strings;
    public static byte[][] tileData;
    public static int[] tileCounts;
    public static int cursorX4;
    public static int currentScreen;
    public static int nextScreen = 101;
    public static int cursorLevel = 0;
    public static int menuCount = 0;
    private static Image cursorImage2;
    private static Image buttonImage3;
    private static Image buttonImage;
    public static Graphics overlayGraphics;
    public static int frameCount;
    public static byte[] byteArrayA;
    public static byte[] cellInitial;
    private static boolean firstRun = true;
    private static boolean returnPending = false;
    public static byte[][][] levelData2;
    public static int[][] scoreTable = new int[3][6];
    public static int gameState;
    private static int animFrame3;
    private static int activeSlot;
    public static boolean autoPlay = false;
    public static boolean isLoading = false;
    private static boolean isDirty = false;
    public static int difficulty;
    public static Graphics bufferGraphics;
    public static Image bufferImage;
    private static boolean needsBlit = true;
    public static int timerValue;
    private static long[] keyTimes;
    public static int keysDown;
    public static int bestTime;
    public static int bonus2;
    public static int indexBottom;
    public static int mapHeight;
    public static byte[] packedData;
    public static byte[] rosterData;
    public static String[][] slotNames;
    public static byte[] cardInfo;
    private static boolean choiceFlag;
    public static int currentTrack;
    public static int nextTrack;
    private static int flagBits2;
    public static boolean autoMode;
    private static final int[] pairIndices;
    private static final int[] itemIndices;
    private static int cheatIndex;
    public static boolean cheatActive;
    private static boolean debugMenuOpen;
    private static int[] cheatSequence;
    public static int tabIndex;
    private static int comboStep;
    private static boolean comboDone;
    private static boolean hidden;
    public boolean resumeNeeded = false;
    public int savedMode;
    public static int delayFrames;

    // Reads the 11 entries of one side from the roster data into the names and card info tables.
    private static void loadCells(int side, int squad) {
        for (int slot = 0; slot < 11; slot++) {
            if (slot >= 11) {
                slotNames[side][slot] = slotNames[side][slot - 4];
            } else {
                // Each side holds 21 slots of 14 bytes (stride 294), and only the first 11 are
                // filled here; for example, side 1, slot 2 starts at 294 + 28 = 322.
                int infoOffset = side * 294 + (slot * 14);
                // Side 0 records are 10 bytes and side 1 records are 5, with side 1 squads
                // numbered from 14. For example, side 0, squad 2, slot 3 gives 308 + 10 * 25 =
                // 558, and side 1, squad 14, slot 0 gives 1848.
                int offset = side == 0 ? 308 + 10 * (squad * 11 + slot) : 1848 + 5 * ((squad - 14) * 11 + slot);
                // The mask makes the name offset unsigned, so offsets up to 65535 stay positive.
                int nameOffset = readShort(rosterData, offset) & 65535;
                int lengthPos = offset + 2;
                // The high nibble is the name length (0 to 15), and the low nibble is kept in
                // cardInfo slot 7.
                int packed = rosterData[lengthPos] & 255;
                int nameLength = packed >> 4;
                int pos = lengthPos + 1;
                slotNames[side][slot] = readString2(nameOffset, nameLength);
                if (side == 0) {
                    // Nibble values are stored inverted as 7 - n, so a raw 0 becomes 7 and a raw
                    // 15 becomes -8.
                    cardInfo[infoOffset + 2] = (byte) (7 - (((rosterData[pos] >> 4) & 15) & 15));
                    cardInfo[infoOffset + 3] = (byte) (7 - (rosterData[pos] & 15));
                    int secondPos = pos + 1;
                    cardInfo[infoOffset + 1] = (byte) (7 - (((rosterData[secondPos] >> 4) & 15) & 15));
                    cardInfo[infoOffset + 0] = (byte) (7 - (rosterData[secondPos] & 15));
                    int thirdPos = secondPos + 1;
                    cardInfo[infoOffset + 10] = (byte) (7 - (((rosterData[thirdPos] >> 4) & 15) & 15));
                    cardInfo[infoOffset + 11] = (byte) (7 - (rosterData[thirdPos] & 15));
                    int fourthPos = thirdPos + 1;
                    // This byte feeds two fields: its value mod 8 and its low nibble.
                    cardInfo[infoOffset + 12] = (byte) ((rosterData[fourthPos] & 255) % 8);
                    cardInfo[infoOffset + 5] = (byte) (rosterData[fourthPos] & 15);
                    pos = fourthPos + 1;
                    cardInfo[infoOffset + 6] = rosterData[pos];
                    pos++;
                } else {
                    // Side 1 records carry no attribute bytes, so fixed values stand in and pos
                    // still points just past the length byte.
                    cardInfo[infoOffset + 2] = 5;
                    cardInfo[infoOffset + 3] = 5;
                    cardInfo[infoOffset + 1] = 5;
                    cardInfo[infoOffset + 0] = 5;
                    cardInfo[infoOffset + 10] = 5;
                    cardInfo[infoOffset + 11] = 5;
                    cardInfo[infoOffset + 12] = 0;
                    cardInfo[infoOffset + 13] = 0;
                    cardInfo[infoOffset + 5] = 0;
                    cardInfo[infoOffset + 6] = 0;
                }
                cardInfo[infoOffset + 7] = (byte) (packed & 15);
                cardInfo[infoOffset + 8] = (byte) slot;
                // On both sides the last two record bytes sit at pos and pos + 1, so pos must
                // already be past any side 0 attribute bytes.
                cardInfo[infoOffset + 9] = rosterData[pos];
                cardInfo[infoOffset + 13] = rosterData[pos + 1];
                // This runs after every field of the slot is written.
                randomizeStance(side, slot);
            }
        }
    }

    /**
     * Names start at byte 2618 of the roster data, one byte per char (0 to 255). A length of 0
     * gives an empty string.
     */
    private static String readString2(int offset, int length) {
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            chars[i] = (char) (rosterData[i + 2618 + offset] & 255);
            i++;
        }
        return new String(chars, 0, i);
    }

    private static String buildTitleLine() {
        // Each active slot owns 12 pair entries, and only the first two are read here.
        int base = 12 * activeSlot;
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            int pairIndex = pairIndices[base + i];
            // Item records are 15 bytes from byte 208: a 2-byte name offset, then the name length.
            int offset = 208 + itemIndices[pairIndex] * 15;
            short nameOffset = readShort(packedData, offset);
            int lengthPos = offset + 2;
            names[i] = readString(nameOffset, packedData[lengthPos]);
        }
        return new StringBuffer().append(names[0]).append(" ").append(strings[429]).append(" ").append(names[1]).toString();
    }

    private static void updateCheatMode() {
        if (!cheatActive) {
            // Progress restarts on the frame where animFrame3 is 1.
            if (animFrame3 == 1) {
                cheatIndex = 0;
            }
            // A correct key advances by one step, and any other new key press resets. The
            // completion check below runs before the next read, so cheatIndex never indexes past
            // the sequence.
            if (isKeyPressed(cheatSequence[cheatIndex])) {
                cheatIndex++;
            } else if (hasNewKeyPress()) {
                cheatIndex = 0;
            }
            // Once set, the flag is never cleared in this method, so the banner is drawn every
            // later frame.
            if (cheatIndex == cheatSequence.length) {
                cheatActive = true;
            }
        }
        if (cheatActive) {
            screenGraphics.setClip(0, 0, 176, 220);
            screenGraphics.setColor(16711680);
            screenGraphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    private static void updateDebugMenu() {
        // The debug menu only works while GameState.mode is 0.
        if (GameState.mode != 0) {
            return;
        }
        if (isKeyPressed(4096)) {
            debugMenuOpen = !debugMenuOpen;
            if (!debugMenuOpen) {
                // Closing the menu asks for a full redraw so its text does not stay on screen.
                needsBlit = true;
            }
        }
        if (debugMenuOpen) {
            fillScreen(0);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString(strings[477], 0, 0, 0);
            screenGraphics.drawString(strings[478], 0, 24, 0);
            screenGraphics.drawString(strings[479], 0, 36, 0);
            screenGraphics.drawString(strings[480], 0, 48, 0);
            screenGraphics.drawString(strings[481], 0, 60, 0);
            screenGraphics.drawString(strings[487], 0, 72, 0);
            screenGraphics.drawString(strings[488], 0, 84, 0);
            screenGraphics.drawString(strings[489], 0, 120, 0);
            screenGraphics.drawString(strings[490], 0, 96, 0);
            screenGraphics.drawString(strings[491], 0, 108, 0);
            if (isKeyPressed(64)) {
                GameState.homeTeam.score = 3;
                GameState.awayTeam.score = 0;
                difficulty = 99;
                advancePhase();
                debugMenuOpen = false;
            } else if (isKeyPressed(256)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 0;
                difficulty = 99;
                advancePhase();
                debugMenuOpen = false;
            } else if (isKeyPressed(4)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 3;
                difficulty = 99;
                advancePhase();
                debugMenuOpen = false;
            } else if (isKeyPressed(1)) {
                GameState.homeTeam.score++;
                if (autoMode) {
                    evaluateRule();
                }
                GameState.triggerEvent(1, 1, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(16)) {
                GameState.awayTeam.score++;
                if (autoMode) {
                    evaluateRule();
                }
                GameState.triggerEvent(1, 0, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(128)) {
                // selectedPlayer must be set before triggerEvent, which is called after it.
                GameState.selectedPlayer = GameState.awayTeam.players[6];
                if (randomRange(0, 4) == 1) {
                    // This is the same object as selectedPlayer, so both fields land on one
                    // player.
                    Player player = GameState.selectedPlayer;
                    GameState.selectedPlayer.foulState = 1;
                    player.cardState = 1;
                }
                GameState.triggerEvent(7, GameState.homeTeam.teamId, GameApp.ball.x, GameApp.ball.y);
                // projectToScreen fills cursorX3 and cursorY2, which the following
                // setTargetPosition call reads, so the order matters.
                projectToScreen(GameApp.ball.x, GameApp.ball.y, 0);
                setTargetPosition(false, cursorX3, cursorY2, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(2)) {
                GameState.selectedPlayer = GameState.homeTeam.players[6];
                GameState.triggerEvent(7, GameState.awayTeam.teamId, GameApp.ball.x, GameApp.ball.y);
                projectToScreen(GameApp.ball.x, GameApp.ball.y, 0);
                setTargetPosition(false, cursorX3, cursorY2, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(32)) {
                GameState.triggerEvent(5, GameState.homeTeam.teamId, GameState.awayTeam.facingLeft ? -134400 : 134400, GameApp.ball.y <= 0 ? -85248 : 85248);
                GameState.pendingAction = 4;
                projectToScreen(GameApp.ball.x, GameApp.ball.y, 0);
                setTargetPosition(false, cursorX3, cursorY2, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(8)) {
                GameState.triggerEvent(4, GameState.homeTeam.teamId, GameState.awayTeam.facingLeft ? 119296 : -119296, GameApp.ball.y > 0 ? 10240 : -10240);
                GameState.pendingAction = 4;
                projectToScreen(GameApp.ball.x, GameApp.ball.y, 0);
                setTargetPosition(false, cursorX3, cursorY2, 1, -1);
                debugMenuOpen = false;
            }
            // Any option that closed the menu also forces a redraw.
            if (!debugMenuOpen) {
                needsBlit = true;
            }
            drawTabBar();
        }
    }

    private static void drawTabBar() {
        screenGraphics.setClip(0, 0, 176, 220);
        for (int i = 0; i < 9; i++) {
            // Draws one page of 9 icons at x 88, with y running from 17 to 153. The page number
            // selects frames 0 to 8 or 9 to 17.
            GameApp.hud.iconSheet.drawFrame(screenGraphics, i + (tabIndex * 9), 88, (i * 17) + 17, 0, 0, 0);
        }
        // The page switch is seen only on the next frame, because drawing happens first. Past page
        // 1 it wraps to 0.
        if (isKeyPressed(2048)) {
            tabIndex++;
        }
        if (tabIndex > 1) {
            tabIndex = 0;
        }
    }

    private static void updateComboUnlock() {
        if (!comboDone) {
            if (animFrame3 == 1) {
                comboStep = 0;
            }
            // The sequence is 1024, 128, 2, 1024. Only one step can advance per call.
            if ((comboStep == 0 && isKeyPressed(1024)) || ((comboStep == 1 && isKeyPressed(128)) || ((comboStep == 2 && isKeyPressed(2)) || (comboStep == 3 && isKeyPressed(1024))))) {
                comboStep++;
            } else if (hasNewKeyPress()) {
                comboStep = 0;
            }
            if (comboStep == 4) {
                comboDone = true;
                // Finishing the combo clears every flag bit.
                flagBits2 = 0;
            }
        }
        if (comboDone) {
            screenGraphics.setClip(0, 0, 176, 220);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString(strings[486], 0, 180, 0);
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    public final void hideNotify() {
        hidden = true;
        // Keys held while hidden would otherwise stay down after the canvas returns.
        keysDown = 0;
        if (screenState == 4 || (screenState == 2 && currentScreen == 50)) {
            if (screenState == 2 && currentScreen == 50) {
                isLoading = true;
            } else {
                // Play screens fall back to state 2 and screen 3 with autoPlay, while screen 50 in
                // state 2 is only marked as loading.
                setScreenState(2);
            }
            changeScreen(3);
            autoPlay = true;
        }
        try {
            // Only these tracks are remembered for resuming when shown again.
            if (currentTrack == 12 || currentTrack == 0 || currentTrack == 10 || currentTrack == 10) {
                resumeNeeded = true;
                savedMode = currentTrack;
            }
            // Exceptions from stopping playback are swallowed so hiding always completes.
            stopTrack();
        } catch (Exception e) {
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    public final void showNotify() {
        hidden = false;
        menuCount = 0;
        isDirty = true;
        if (screenState == 5 && !firstRun) {
            returnPending = true;
        }
        // activeSlot is recomputed on every show and picks which 12 pair entries buildTitleLine
        // reads.
        activeSlot = 0;
        if (currentScreen == 101) {
            cursorLevel = 0;
        }
        frameCount = 0;
        if (screenState == 1) {
            activeSlot = 1;
        }
        if ((screenState == 2 && (currentScreen == 124 || currentScreen == 53) && activeSlot == 0) || screenState == 9) {
            activeSlot = 1;
        }
        if (choiceFlag && resumeNeeded) {
            // Only track 12 is replayed, but the resume request is dropped in every case.
            if (savedMode == 12 && screenState != 6 && currentScreen != 3) {
                playTrack(savedMode);
            }
            resumeNeeded = false;
        }
        // Waits 3 frames after being shown.
        delayFrames = 3;
    }
}
