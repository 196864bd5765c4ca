import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int refreshMode;
    public static long frameTime = 0L;
    public static long blinkTick = 0L;
    public static int frameCounter = 0;
    public static boolean active = true;
    private static Graphics screenGraphics;
    public static boolean animating;
    public static boolean paused;
    public static String[] strings;
    public static int loadStep;
    public static byte[][] tileData;
    public static int[][] intTables;
    public static short[][] shortTables;
    private static int cursorRow2;
    private static int colStart;
    public static int inputMode;
    public static int counter;
    private static int listStart;
    private static int listEnd;
    private static int[] selectedCells = new int[4];
    private static byte[] menuItemsA;
    private static byte[] menuItemsB;
    public static int currentScreen;
    public static int defaultKey = 101;
    private static boolean confirmPending;
    private static boolean confirmDone;
    private static int dialogVariant;
    private static boolean isAdvanced;
    private static int highlightedItem;
    private static int setupMode;
    public static int cursorLevel = 0;
    public static int menuCount = 0;
    private static Image backgroundImage2;
    private static Image background;
    private static Image boardImage;
    private static Hud assets;
    private static Image boxImage;
    private static Image cursorImage2;
    private static Image buttonImage3;
    private static Image buttonImage4;
    private static Image barBackground;
    private static Image imageCursor;
    private static Image borderImage;
    private static Image ballImage;
    private static Image goalImage;
    private static Image imageBadge;
    private static Image fieldImage;
    public static Image altSprite;
    public static Graphics overlayGraphics;
    private static boolean showFullHelp = false;
    private static int pendingKey = 101;
    public static int selectedSlot = -1;
    public static boolean hasError;
    public static byte[] cellOwners;
    public static byte[] freeCounts = {3, 3};
    public static byte[] cellInitial;
    private static int scrollY = 0;
    private static boolean clipEnabled = false;
    public static int clipRight;
    private static int hintIndex;
    private static boolean confirmPending2;
    public static int textClipBottom = 0;
    private static boolean firstRun = true;
    private static boolean pendingReset = false;
    public static int animStep = 0;
    public static byte byteZero = 0;
    public static int boardOffsetX = 0;
    public static int boardOffsetY = 0;
    public static int gameState;
    public static final byte[] indexTable = {4, 1, 2, 3, 5, 6, 9, 7, 8, 1};
    public static boolean autoMode2;
    private static int animFrame3;
    private static int activeSlot;
    private static int heldValue;
    private static int rowOffset;
    private static int firstVisibleRow;
    private static int bookmarkLevel = 1;
    private static int activeSide = 0;
    private static int[] currentIds = new int[2];
    private static int currentPlayer = 0;
    public static boolean isBusy = false;
    private static int levelIndex = 0;
    public static int focusedSlot;
    private static int boardSize = 2;
    public static int gridWidth = 5;
    public static int gridHeight = 5;
    public static String[] labels = new String[2];
    public static boolean autoPlay = false;
    public static boolean isLoading = false;
    private static int bonusMode = 0;
    private static boolean isDirty = false;
    private static int[] choiceIds;
    public static int marginX = 16;
    public static int difficulty;
    private static boolean hasAlert;
    public static int cursorX;
    public static int cursorY;
    public static Image logoImage;
    public static boolean forceRedraw;
    public static int actionMode = 3;
    public static int cameraMode = 2;
    public static int colorC = 3;
    public static int colorD = 4;
    public static int countLimit = 5;
    public static boolean needsReload;
    public static int menuPage;
    public static boolean showHud = true;
    private static boolean optionSlotB = true;
    private static boolean autoSave = true;
    public static int cellSize;
    public static int cursorStep;
    public static int timerValue;
    public static int cursorTargetX;
    public static int cursorTargetY;
    public static int cursorHeight;
    public static byte[] charHeights;
    public static byte[] charWidths;
    public static int animId;
    public static int draws;
    public static int frameIndex;
    public static boolean blinkOn;
    private static long[] keyTimes;
    public static int keysDown;
    public static int gameMode;
    public static int colorBottom;
    public static int indexTop;
    public static int indexBottom;
    public static short[][] hitCounts;
    private static int callCount;
    private static byte[] cardStates;
    public static byte[] dataTypeTwo;
    public static byte[] dataTypeThree;
    private static String[] unitNames;
    private static String[] itemNames;
    public static String[] playerNames;
    public static String[][] slotNames;
    public static byte[][] adjustments;
    public static byte[] cardInfo;
    private static boolean choiceFlag;
    public static int cursorStep2;
    private static byte[] levelNames;
    private static short[] cardTypes;
    private static int stage;
    private static int unlockCount;
    private static int homeIndex;
    private static int cellCount;
    private static int competitionType;
    private static boolean isPlaying;
    private static boolean isSecondaryView;
    private static boolean isCardView;
    private static int cardSide;
    private static int baseScore;
    private static int levelIndex2;
    private static int stageIndex;
    private static boolean canAdvance;
    private static final int[] boardSizes;
    public static boolean flipLayout;
    private static boolean canSelect;
    private static byte[] statData;
    private static byte[] paletteData;
    private static int challengeIndex;
    public static boolean canConfirm;
    public static int idleTicks;
    private static int activeSideIndex;
    private static final int[] pairIndices;
    private static int cmpResult;
    private static int rankLevel;
    private static int[] bonusTable;

    /**
     * Draws the current screen for one frame. Some cases also read keys and change screens. Cases
     * that rebuild on isDirty draw their static parts only once and repaint only changing parts on
     * later frames.
     */
    private static void renderScreen() {
        switch (currentScreen) {
            case 3:
                {
                    final boolean isSpecial = difficulty == 99;
                    final boolean shortMenu = isSpecial || Match.matchType != 0 || gameMode == 2 || gameMode == 6
                            || (Match.matchType == 9 && isRestrictedMatch());
                    // The short menu drops the last two entries of menuItemsA; for example, 7
                    // entries become 5. itemCount comes from the arrays, but the ids come from the
                    // choiceIds lists below, so each list must have itemCount entries.
                    final int itemCount = isLoading ? menuItemsB.length : (shortMenu ? (menuItemsA.length - 2) : menuItemsA.length);
                    // Rebuilt only once after isDirty is raised. Loading re-applies the packet,
                    // and otherwise the paused view is redrawn at the cursor.
                    if (isDirty) {
                        if (isLoading) {
                            applyPacket();
                        }
                        else {
                            redrawView(cursorX, cursorY);
                            refreshPauseView();
                            prepareOverlay();
                        }
                        beginScreen(true, true);
                        isDirty = false;
                    }
                    if (isLoading) {
                        // The loading menu has 3 entries, so menuItemsB is expected to have 3 as
                        // well.
                        choiceIds = new int[] { 194, 199, 200 };
                    }
                    else if (shortMenu) {
                        choiceIds = new int[] { 194, 197, 198, 199, 200 };
                    }
                    else {
                        choiceIds = new int[] { 194, 196, 197, 195, 198, 199, 200 };
                    }
                    drawMenu(screenGraphics, 30, 52, itemCount, activeSlot, choiceIds, 0, false);
                    final String score = playerNames[0] + " " + Match.homeTeam.goals + " :" + Match.awayTeam.goals + " " + playerNames[1];
                    if (gameMode == 0) {
                        drawInfoBar(score, 0, 27, 176, charHeights[2] + 5, 4766212);
                    }
                    drawSoftkeys(strings[252], !isLoading, true);
                    activeSlot = moveSelection(1, 16, activeSlot, itemCount, true);
                    // The short menu hides two entries, so map the cursor back to the full list index.
                    int option = activeSlot;
                    // Visible rows map to full-list rows as 0→0, 1→2, 2→4, 3→5 and 4→6. Full rows
                    // 1 and 3 can never be chosen from the short menu, so the short choiceIds list
                    // above must list the full list's ids without its entries at positions 1 and
                    // 3, in the same order. While loading, option is used as-is.
                    if (shortMenu && !isLoading) {
                        if (option > 1) {
                            option += 2;
                        }
                        else if (option == 1) {
                            option = 2;
                        }
                    }
                    if (isKeyPressed(8448)) {
                        // Resuming (option 0, not loading) selects state 4. Every other choice
                        // selects state 2.
                        setScreenState((option != 0 || isLoading) ? 2 : 4);
                        if (option == 0) {
                            if (isLoading) {
                                applyPacket();
                                changeScreen(50);
                                isLoading = false;
                                break;
                            }
                            autoPlay = false;
                            break;
                        }
                        changeScreen(isLoading ? menuItemsB[option] : menuItemsA[option]);
                        // Full-list options 5 and 6 choose bonusMode 0 and 1. While loading,
                        // options 1 and 2 choose bonusMode 0 and 1 instead.
                        if (option == 5 || option == 6) {
                            bonusMode = option - 5;
                        }
                        if (isLoading) {
                            bonusMode = option - 1;
                        }
                        break;
                    }
                    // The other key leaves the menu directly, but not while loading.
                    if (isKeyPressed(4096) && !isLoading) {
                        setScreenState(4);
                        autoPlay = false;
                    }
                    break;
                }
            case 50:
                {
                    readPacket();
                    // Particles are re-initialised once per request, then the flag is cleared.
                    if (needsReload) {
                        initParticles();
                        needsReload = false;
                    }
                    // Only actionMode 1 and 2 advance the replay here. Other modes show the bar
                    // without updating.
                    if (actionMode == 2) {
                        updateReplayModeTwo();
                    }
                    else if (actionMode == 1) {
                        updateReplayModeOne();
                    }
                    // blinkOn selects the indicator drawn below: two bars when true, a triangle
                    // when false.
                    if (isKeyPressed(256)) {
                        blinkOn = !blinkOn;
                    }
                    // The replay closes on key 4096 at any time, or on key 256 once the last frame
                    // is reached. Before that point, key 256 only toggles blinkOn.
                    if (isKeyPressed(4096) || (frameIndex == draws && isKeyPressed(256))) {
                        blinkOn = true;
                        forceRedraw = true;
                        Match.replayDone = true;
                        // Goes to the results path only when canConfirm is set and the comparison
                        // is a loss, or a win in the final round. computeRank runs only for a win,
                        // before prepareResults. Any other outcome returns with state 4.
                        if (canConfirm && (cmpResult < 0 || (cmpResult > 0 && isFinalRound()))) {
                            if (cmpResult > 0) {
                                computeRank();
                            }
                            prepareResults();
                            // 136 matches the results case of this switch, which reads cmpResult
                            // and rankLevel.
                            defaultKey = 136;
                            break;
                        }
                        setScreenState(4);
                        break;
                    }
                    // Places the control bar one font line plus 2 pixels above the 220-pixel
                    // bottom edge.
                    final int barY = 220 - (charHeights[2] + 2);
                    drawCommandBar(224, false);
                    // animFrame3 % 10 < 5 shows the caption on 5 of every 10 frames.
                    if (animFrame3 % 10 < 5) {
                        drawText(screenGraphics, strings[455], 5, 12, 0, 17, 0);
                    }
                    for (int i = 0; i < 2; ++i) {
                        // Key 64 lights the first arrow and key 4 the second, whether pressed this
                        // frame or held. Either key also clears blinkOn, so the triangle shows.
                        if ((isKeyPressed(64) || isKeyDown(64)) && i == 0) {
                            screenGraphics.setColor(251, 207, 2);
                            blinkOn = false;
                        }
                        else if ((isKeyPressed(4) || isKeyDown(4)) && i == 1) {
                            screenGraphics.setColor(251, 207, 2);
                            blinkOn = false;
                        }
                        else {
                            screenGraphics.setColor(16777215);
                        }
                        drawText(screenGraphics, (i == 0) ? "4" : "6", ((i == 0) ? 3 : 75) + marginX, 220, 2, 9, 0);
                        // The fills below rely on a full-screen clip being set after the label
                        // text is drawn.
                        screenGraphics.setClip(0, 0, 176, 220);
                        screenGraphics.fillRect(((i == 0) ? 21 : 62) + marginX, barY, 2, 9);
                        screenGraphics.fillTriangle(((i == 0) ? 21 : 64) + marginX, barY, ((i == 0) ? 13 : 72) + marginX, barY + 4,
                                ((i == 0) ? 21 : 64) + marginX, barY + 4 + 4 + 1);
                    }
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawRect(24 + marginX, barY + 1, 36, 5);
                    screenGraphics.setColor(228, 140, 6);
                    // Frame positions wrap at 2580. If the replay start animId is ahead of the
                    // current or last frame, add 2580 to get the distance. For example, with
                    // animId 2500, frameIndex 20 and draws 100: elapsed = 20 + 2580 - 2500 = 100
                    // and total = 100 + 2580 - 2500 = 180, so the bar fills 35 * 100 / 180 = 19
                    // pixels.
                    int elapsed = frameIndex - animId;
                    int total = draws - animId;
                    if (elapsed < 0) {
                        elapsed = frameIndex + 2580 - animId;
                    }
                    // total is tested with <= rather than <, so draws == animId counts as a full
                    // wrap of 2580 frames. This also keeps the division below from being by zero.
                    if (total <= 0) {
                        total = draws + 2580 - animId;
                    }
                    screenGraphics.fillRect(25 + marginX, barY + 2, 35 * elapsed / total, 4);
                    screenGraphics.setColor(16711680);
                    // On the last frame, the indicator is a solid square. Otherwise it blinks,
                    // shown on 5 of every 10 frames.
                    if (frameIndex == draws) {
                        screenGraphics.fillRect(90 + marginX, barY + 1, 8, 8);
                    }
                    else if (animFrame3 % 10 < 5) {
                        if (blinkOn) {
                            screenGraphics.fillRect(90 + marginX, barY + 1, 4, 8);
                            screenGraphics.fillRect(96 + marginX, barY + 1, 4, 8);
                        }
                        else {
                            screenGraphics.fillTriangle(91 + marginX, barY, 99 + marginX, barY + 4, 91 + marginX, barY + 4 + 4);
                        }
                    }
                    drawText(screenGraphics, "5", 105 + marginX, 220, 2, 9, 0);
                    break;
                }
            case 51:
                if (isDirty) {
                    beginScreen(!autoPlay, autoPlay);
                    prepareOverlay();
                    isDirty = false;
                    byteZero = 0;
                    // selectedSlot -1 means there is no second card, so no stat bit is set.
                    if (selectedSlot != -1) {
                        // cardInfo holds one 14-byte record per slot, so slot 2 starts at byte 28.
                        // dataTypeThree picks the byte of each of the 6 compared stats. Bit n of
                        // byteZero is set when the active card's stat n is lower than the selected
                        // card's. With selectedSlot -1 there is no second card, and the mask stays
                        // 0.
                        final int firstBase = 0 + activeSlot * 14;
                        final int secondBase = 0 + selectedSlot * 14;
                        for (int stat = 0; stat < 6; ++stat) {
                            if (cardInfo[firstBase + dataTypeThree[stat]] < cardInfo[secondBase + dataTypeThree[stat]]) {
                                byteZero |= (byte)(1 << stat);
                            }
                        }
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                else {
                    // Between full redraws, only these three small rectangles get their background
                    // restored before drawStatComparison paints over them.
                    screenGraphics.setClip(159, 121, 8, 11);
                    drawBackground();
                    screenGraphics.setClip(47, 38, 11, 10);
                    drawBackground();
                    screenGraphics.setClip(47, 202, 11, 10);
                    drawBackground();
                }
                drawStatComparison();
                drawSoftkeys(strings[12], true, !autoPlay);
                flushFrame();
                break;
            case 101:
                // The menu track is started on the second frame of the screen. With choiceFlag
                // set, active is cleared so it does not start again.
                if (animFrame3 == 1 && active) {
                    playTrack(12);
                    if (choiceFlag) {
                        active = false;
                    }
                }
                if (isDirty) {
                    beginScreen(true, false);
                    if (!autoPlay) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    final GameApp menuActor = GameApp.menuActor;
                    GameApp.menuActor.sprite.draw(screenGraphics, 134, 194, false, false, GameApp.menuActor.frame, 0);
                    GameApp.menuActor.update();
                    if (menuActor.finished) {
                        onMenuAnimationDone();
                    }
                    if (autoMode2 && menuActor.animation >= 9 && menuActor.step == 4) {
                        // A failed capture is ignored, and the message and sound still follow.
                        try {
                            captureScreen();
                        }
                        catch (Exception ex) {}
                        System.out.println("shooting");
                        playTrack(6);
                    }
                    choiceIds = new int[] { 27, 37, 30, 38, 32, 34, 33, 35, 36 };
                    drawMenu(screenGraphics, 18, 34, 7, activeSlot, choiceIds, 0, false);
                    int firstArrow = 0;
                    int arrows = 0;
                    // cursorLevel 0 passes arrow style 6 and level 2 passes style 5. Any other
                    // level passes 0.
                    if (cursorLevel == 0) {
                        arrows = 6;
                    }
                    else if (cursorLevel == 2) {
                        arrows = 5;
                    }
                    drawScrollArrows(63, 106, 79, arrows);
                }
                drawInfoBar(strings[283], 0, 192, 176, charHeights[2] + 5, 4766212);
                drawSoftkeys(strings[0], false, true);
                flushFrame();
                updateMainMenu();
                break;
            case 102:
                {
                    if (isDirty) {
                        beginScreen(true, false);
                        isDirty = false;
                    }
                    if (!autoPlay) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    // Only competitionType 0 shows all 9 settings. Other types, or arriving with
                    // pendingKey 120, show the first 2.
                    int rows = (competitionType == 0) ? 9 : 2;
                    if (pendingKey == 120) {
                        rows = 2;
                    }
                    choiceIds = new int[] { 129, 130, 131, 132, 133, 134, 135, 136, 137 };
                    // Vertically centres the panel. With 9 rows: 94 - 10 * 14 / 2 + 10 = 34. With
                    // 2 rows: 94 - 21 + 10 = 83.
                    final int top = 94 - (rows + 1) * 14 / 2 + 10;
                    fillPanel(8, top, 159, ((competitionType == 0 && pendingKey != 120) ? 7 : 2) * 19 + 6, 3, 7104883);
                    drawPanelFrame(8, top, 159, ((competitionType == 0 && pendingKey != 120) ? 7 : 2) * 19 + 6, 3, 16777215, true);
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    for (int row = (competitionType == 0 && pendingKey != 120) ? menuCount : 0; row < ((competitionType == 0 && pendingKey != 120) ? (7 + menuCount) : rows); ++row) {
                        final int rowY = top + 8 + (row - menuCount) * 19;
                        if (row == activeSlot) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, frameCounter % frames, 18, rowY, 0, 0);
                        }
                        else {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 15, 0, 18, rowY, 0, 0);
                        }
                        GameApp.uiSprites.sprite.drawFrame(screenGraphics, 12, 0, 101, rowY + 2, 0, 0);
                        if (row == activeSlot) {
                            drawSelectionArrows(127, rowY + 3, 28, 1, 0);
                        }
                        final int textY = rowY + (charHeights[1] / 2 + 2);
                        drawText(screenGraphics, strings[choiceIds[row]], 23, textY, 1, 17, (row == activeSlot) ? 1 : 5);
                        String value = "";
                        switch (row) {
                            case 0: {
                                value = levelNames[bookmarkLevel] + " " + strings[115];
                                break;
                            }
                            case 1: {
                                value = strings[146 + cursorStep2];
                                break;
                            }
                            case 2: {
                                value = strings[238 + levelIndex];
                                break;
                            }
                            case 3: {
                                // In each setting, its highest value shows the shared strings[138]
                                // label instead of an indexed one. These are colorC 3, actionMode
                                // 3, cameraMode 2, colorD 4 and countLimit 5, matching the value
                                // counts passed to moveSelection below.
                                value = strings[(colorC == 3) ? 138 : (140 + colorC)];
                                break;
                            }
                            case 4: {
                                value = strings[(actionMode == 3) ? 138 : (152 + actionMode)];
                                break;
                            }
                            case 5: {
                                value = strings[(cameraMode == 2) ? 138 : (155 + cameraMode)];
                                break;
                            }
                            case 6: {
                                value = strings[(colorD == 4) ? 138 : (157 + colorD)];
                                break;
                            }
                            case 7: {
                                value = strings[253 + (showHud ? 0 : 1)];
                                break;
                            }
                            case 8: {
                                // countLimit 4 has its own label, strings[159]. Values 0–3 read
                                // strings[161..164].
                                if (countLimit == 4) {
                                    value = strings[159];
                                    break;
                                }
                                value = strings[(countLimit == 5) ? 138 : (161 + countLimit)];
                                break;
                            }
                            default:
                                break;
                        }
                        drawText(screenGraphics, value, 127, textY + 1, 1, 18, 4);
                    }
                    if (pendingKey != 120) {
                        drawInfoBar(strings[17] + " - " + strings[14], 0, 192, 176, charHeights[2] + 5, 4766212);
                    }
                    drawSoftkeys(strings[1], true, pendingKey != 120);
                    if (competitionType != 0 || (competitionType == 0 && pendingKey == 120)) {
                        activeSlot = moveSelection(1, 16, activeSlot, rows, true);
                    }
                    else if (isKeyPressed(16)) {
                        // The 9-row list shows 7 rows from menuCount. Moving past the last visible
                        // row shifts the window by one until it reaches rows - 7. The cursor stops
                        // at the ends rather than wrapping, because it only moves while it is
                        // inside 0..rows-1.
                        if (activeSlot == menuCount + 7 - 1 && menuCount != rows - 7) {
                            ++menuCount;
                        }
                        if (activeSlot < rows - 1) {
                            activeSlot = wrapIndex(++activeSlot, rows);
                        }
                    }
                    else if (isKeyPressed(1)) {
                        // Mirror of the downward case: the window scrolls up only while menuCount
                        // is above 0.
                        if (activeSlot == menuCount && menuCount != 0) {
                            --menuCount;
                        }
                        if (activeSlot > 0) {
                            activeSlot = wrapIndex(--activeSlot, rows);
                        }
                    }
                    if (activeSlot == 0) {
                        // The value counts given here bound the string lookups above. For example,
                        // cursorStep2 takes 6 values, read as strings[146..151].
                        bookmarkLevel = moveSelection(64, 4, bookmarkLevel, 5, false);
                    }
                    if (activeSlot == 1) {
                        cursorStep2 = moveSelection(64, 4, cursorStep2, 6, false);
                    }
                    else if (activeSlot == 2) {
                        levelIndex = moveSelection(64, 4, levelIndex, 2, false);
                    }
                    else if (activeSlot == 3) {
                        colorC = moveSelection(64, 4, colorC, 4, false);
                    }
                    else if (activeSlot == 4) {
                        // Changing actionMode also resets countLimit: mode 0 gives 0, mode 1 gives
                        // 4, and any other mode gives 5.
                        actionMode = moveSelection(64, 4, actionMode, 4, true);
                        if (actionMode == 0) {
                            countLimit = 0;
                        }
                        else if (actionMode == 1) {
                            countLimit = 4;
                        }
                        else {
                            countLimit = 5;
                        }
                    }
                    else if (activeSlot == 5) {
                        cameraMode = moveSelection(64, 4, cameraMode, 3, false);
                    }
                    else if (activeSlot == 6) {
                        colorD = moveSelection(64, 4, colorD, 5, false);
                    }
                    else if (activeSlot == 7) {
                        if (isKeyPressed(64) || isKeyPressed(4)) {
                            showHud = !showHud;
                        }
                    }
                    else if (activeSlot == 8) {
                        countLimit = moveSelection(64, 4, countLimit, 6, false);
                    }
                    final int arrowsY = top + 1 + 70;
                    // Arrow style 6 is used at the top of the list and 5 at the bottom; 0 is used
                    // while scrolled in between.
                    if (competitionType == 0) {
                        int arrows = 0;
                        if (menuCount == 0) {
                            arrows = 6;
                        }
                        else if (menuCount == rows - 7) {
                            arrows = 5;
                        }
                        drawScrollArrows(88, arrowsY, 4 + 7 * (charHeights[1] + 2), arrows);
                    }
                    flushFrame();
                    break;
                }
            case 103:
                {
                    hintIndex = -1;
                    String statLine = "";
                    if (isDirty) {
                        beginScreen(true, false);
                        byteZero = 0;
                        if (!autoPlay) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        if (activeSide > 0 && competitionType == 0) {
                            for (int stat = 0; stat < 6; ++stat) {
                                if (adjustments[0][dataTypeTwo[stat]] > adjustments[1][dataTypeTwo[stat]]) {
                                    byteZero += 1 << stat;
                                }
                            }
                        }
                    }
                    if (isPlaying) {
                        if (activeSlot == 7 && competitionType == 4) {
                            fillPanel(5, 38, 162, 113, 4, 7104883);
                            drawPanelFrame(5, 38, 162, 93, 4, 13816534, true);
                            drawTitle(13, 137, strings[431], 1, 4, 2, true);
                            drawSelectionArrows(88, 141, 61, 1, 0);
                            drawText(screenGraphics, strings[244], 76, 51, 2, 2, 5);
                            drawText(screenGraphics, strings[449], 136, 51, 2, 2, 5);
                            for (int row = firstVisibleRow; row < 2 + firstVisibleRow; ++row) {
                                // In this view, groups have 8 entries and only 2 rows show at a
                                // time.
                                final int entry = row % 8 + 8 * activeSlot;
                                int color = 5;
                                // rowOffset is the cursor within the group. heldValue is also
                                // highlighted, in another colour, while isSecondaryView is set.
                                if (entry % 8 == rowOffset || (entry == heldValue && isSecondaryView)) {
                                    screenGraphics.setColor((entry % 8 == rowOffset) ? 16739340 : 4766212);
                                    screenGraphics.fillRect(33, 65 + (row - firstVisibleRow) * 15, 134, 10);
                                    color = (entry % 8 == rowOffset) ? 1 : 3;
                                }
                                // The home entry's flag blinks, shown on 5 of every 10 frames.
                                if (entry != homeIndex || animFrame3 % 10 < 5) {
                                    // A cardTypes value of -1 is an empty entry. It is drawn as a
                                    // grey box and labelled strings[468].
                                    if (cardTypes[entry] != -1) {
                                        drawTeamFlag(screenGraphics, cardTypes[entry], 20, 65 + (row - firstVisibleRow) * 15);
                                    }
                                    else {
                                        screenGraphics.setClip(0, 0, 176, 220);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(20, 65 + (row - firstVisibleRow) * 15, 13, 10);
                                    }
                                    drawFlagBorder(screenGraphics, 20, 65 + (row - firstVisibleRow) * 15);
                                }
                                drawText(screenGraphics, "" + ((cardTypes[entry] != -1) ? itemNames[entry] : strings[468]), 76, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                                drawText(screenGraphics, "" + ((entry == homeIndex) ? strings[450] : strings[451]), 136, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                            }
                        }
                        else {
                            fillPanel(5, 38, 162, 113, 4, 7104883);
                            drawPanelFrame(5, 38, 162, 93, 4, 13816534, true);
                            // 65 is 'A', so the title names the group as a letter: A for
                            // activeSlot 0, B for 1, and so on.
                            drawTitle(13, 137, strings[(stageIndex > 3 && stageIndex < 6) ? 29 : 209] + " " + (char)(65 + activeSlot), 1, 4, 2, true);
                            hintIndex = 298;
                            drawText(screenGraphics, strings[244], 76, 51, 1, 2, 5);
                            drawText(screenGraphics, strings[449], 136, 51, 1, 2, 5);
                            int groupSize;
                            // Group size depends on stageIndex: 4 up to stage 3, half of cellCount
                            // at stage 4, boardSizes[levelIndex2] at stage 5, and 8 beyond.
                            if (stageIndex <= 3) {
                                groupSize = 4;
                            }
                            else if (stageIndex < 5) {
                                groupSize = cellCount >> 1;
                            }
                            else if (stageIndex == 5) {
                                groupSize = boardSizes[levelIndex2];
                            }
                            else {
                                groupSize = 8;
                            }
                            for (int row = firstVisibleRow; row < 4 + firstVisibleRow; ++row) {
                                int color = 5;
                                // Entries are numbered group by group, so group 2 with 4 entries
                                // per group starts at entry 8. row % groupSize keeps the visible
                                // window inside the active group.
                                final int entry = row % groupSize + groupSize * activeSlot;
                                if (entry % groupSize == rowOffset || (entry == heldValue && isSecondaryView)) {
                                    screenGraphics.setColor((entry % groupSize == rowOffset) ? 16739340 : 4766212);
                                    screenGraphics.fillRect(33, 65 + (row - firstVisibleRow) * 15, 134, 10);
                                    color = (entry % groupSize == rowOffset) ? 1 : 3;
                                }
                                if (entry != homeIndex || animFrame3 % 10 < 5) {
                                    if (cardTypes[entry] != -1) {
                                        drawTeamFlag(screenGraphics, cardTypes[entry], 20, 65 + (row - firstVisibleRow) * 15);
                                    }
                                    else {
                                        screenGraphics.setClip(0, 0, 176, 220);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(20, 65 + (row - firstVisibleRow) * 15, 13, 10);
                                    }
                                    drawFlagBorder(screenGraphics, 20, 65 + (row - firstVisibleRow) * 15);
                                }
                                drawText(screenGraphics, "" + ((cardTypes[entry] != -1) ? itemNames[entry] : strings[468]), 76, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                                drawText(screenGraphics, "" + ((entry == homeIndex) ? strings[450] : strings[451]), 136, 66 + (row - firstVisibleRow) * 15, 2, 2, color);
                            }
                            if (groupSize != 4 || (boardSizes[levelIndex2] != 4 && stageIndex == 5)) {
                                drawScrollArrows(88, 86, 42, 0);
                            }
                            if (stageIndex != 5) {
                                drawSelectionArrows(88, 141, 61, 1, 0);
                            }
                        }
                    }
                    else {
                        screenGraphics.setClip(0, 0, 176, 220);
                        // colStart counts columns across all pages of 8. For example, column 19 is
                        // on page 2, at column 3 within it. Page labels wrap after 16, so page 17
                        // reuses strings[435].
                        final int page = colStart >> 3;
                        if (isDirty) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            screenGraphics.setColor(15132394);
                            screenGraphics.fillRect(5, 42, 165, 10);
                            fillPanel(4, 24, 162, 78, 4, 7170676);
                            drawPanelFrame(4, 24, 162, 78, 4, 13816534, true);
                            screenGraphics.setColor(15394538);
                            screenGraphics.fillRect(5, 41, 162, 11);
                            screenGraphics.setColor(7170676);
                            screenGraphics.drawLine(4, 41, 170, 41);
                            screenGraphics.drawLine(4, 52, 170, 52);
                            screenGraphics.drawLine(86, 24, 86, 106);
                            screenGraphics.drawLine(87, 24, 87, 106);
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 17, 0, 71, 25, 0, 0);
                            for (int side = 0; side < ((competitionType == 0) ? 2 : 1); ++side) {
                                if (activeSide == 0 && side == 1) {
                                    screenGraphics.fillRect(129, 29, 13, 10);
                                }
                                else {
                                    // Hidden teams are drawn with flag id -1 rather than their own
                                    // id.
                                    drawTeamFlag(screenGraphics, isHiddenTeam(currentIds[side]) ? -1 : currentIds[side], (side == 0) ? 34 : 129, 29);
                                }
                                drawFlagBorder(screenGraphics, (side == 0) ? 34 : 129, 29);
                                screenGraphics.setClip(0, 0, 176, 220);
                                drawText(screenGraphics, (activeSide == 0 && side == 1) ? strings[469] : playerNames[side], 40 + side * 98, 44, 2, 2, 4);
                            }
                            drawRadarGrid(46, 78, 16, false);
                            if (competitionType == 0) {
                                drawRadarValues(46, 78, 1, adjustments[0], 0, 1, 16777215);
                                if (activeSide > 0) {
                                    drawRadarGrid(134, 78, 16, false);
                                    drawRadarValues(134, 78, 1, adjustments[1], 0, 2, 16777215);
                                }
                            }
                            if (competitionType == 1 || competitionType == 2 || competitionType == 4) {
                                drawRadarValues(46, 78, 1, adjustments[0], 0, 1, 16777215);
                            }
                            fillPanel(4, 110, 162, 75, 4, 7170676);
                            drawPanelFrame(4, 110, 162, 75, 4, 13816534, true);
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 43, 115, 0, 0);
                            drawText(screenGraphics, strings[434 + ((page > 15) ? (page - 16) : page)], 88, 116, 1, 2, 4);
                            if (listEnd - listStart > 7) {
                                drawScrollArrows(88, 115, 56, 2);
                            }
                        }
                        else {
                            screenGraphics.setColor(13816534);
                            screenGraphics.fillRect(9, 126, 159, 56);
                        }
                        for (int row = 0; row < 4; ++row) {
                            for (int col = 0; col < 8; ++col) {
                                final short cellTeam;
                                // A -1 in shortTables marks an empty grid cell, and nothing is
                                // drawn there.
                                if ((cellTeam = shortTables[row][page * 8 + col]) != -1) {
                                    drawTeamFlag(screenGraphics, isHiddenTeam(cellTeam) ? -1 : cellTeam, 13 + col * 20, 131 + row * 14);
                                    drawFlagBorder(screenGraphics, 13 + col * 20, 131 + row * 14);
                                }
                            }
                        }
                        screenGraphics.setClip(0, 0, 176, 220);
                        screenGraphics.setColor(16777215);
                        for (int side = 0; side < 2; ++side) {
                            if (activeSide > side && selectedCells[1] / 8 == colStart / 8) {
                                // selectedCells stores a (row, column) pair per side: index side*2
                                // is the row and side*2+1 is the column. A side's frame is drawn
                                // only after that side has picked, that is, when activeSide >
                                // side.
                                screenGraphics.drawRect(13 + selectedCells[side * 2 + 1] % 8 * 20 - 1, 131 + selectedCells[side * 2] % 8 * 14 - 1, 14, 11);
                                screenGraphics.drawRect(13 + selectedCells[side * 2 + 1] % 8 * 20 - 2, 131 + selectedCells[side * 2] % 8 * 14 - 2, 16, 13);
                            }
                        }
                        final int cursorFrames = GameApp.uiSprites.sprite.frameCount(32);
                        // The pick cursor is drawn only while a side is still choosing (activeSide
                        // below 2) and is hidden 1 frame in 7.
                        if (activeSide < 2 && animFrame3 % 7 < 6) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, (activeSide == 0) ? 32 : 33, animFrame3 % cursorFrames, 11 + colStart % 8 * 20 - 1, 127 + cursorRow2 * 14 + 1, 0, 0);
                        }
                    }
                    final short cursorTeam = shortTables[cursorRow2][colStart];
                    if (competitionType == 0 || stageIndex == 0) {
                        statLine = statLine + playerNames[activeSide] + ":" + strings[457];
                        for (int stat = 0; stat < 3; ++stat) {
                            // statData holds 3 bytes per team. Negative bytes get 256 added so
                            // values up to 255 print unsigned; for example, -56 prints as 200.
                            statLine = statLine + (statData[3 * cursorTeam + stat] + ((statData[3 * cursorTeam + stat] < 0) ? 256 : 0)) + strings[457] + strings[275 + stat] + strings[458];
                        }
                    }
                    String footer;
                    if (inputMode == 40) {
                        if (isHiddenTeam(currentIds[activeSide])) {
                            footer = playerNames[activeSide] + strings[402] + "    " + strings[284];
                        }
                        else {
                            footer = statLine + strings[284] + "   " + ((hintIndex != -1) ? strings[hintIndex] : "");
                        }
                    }
                    else if (confirmPending2) {
                        footer = statLine + strings[(stageIndex == 5) ? 283 : 284] + "   " + ((hintIndex != -1) ? strings[hintIndex] : "");
                    }
                    else if (isPlaying) {
                        footer = ((hintIndex != -1) ? strings[hintIndex] : "") + statLine;
                    }
                    else if (stageIndex == 5) {
                        footer = strings[283];
                    }
                    else {
                        footer = strings[(stageIndex == 5) ? 283 : 284] + "   " + ((hintIndex != -1) ? strings[hintIndex] : "") + statLine;
                    }
                    drawInfoBar(footer, 0, 192, 176, charHeights[2] + 5, 4766212);
                    // isDirty is cleared only here because this case tests it several times in one
                    // frame. Clearing it earlier would skip the panel, the grid frame or the
                    // softkeys.
                    if (isDirty) {
                        drawSoftkeys(strings[2], true, true);
                        isDirty = false;
                    }
                    flushFrame();
                    handleTeamSelection();
                    break;
                }
            case 104:
                {
                    if (isDirty) {
                        beginScreen(true, false);
                        if (!autoPlay) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        fillPanel(4, 32, 162, 78, 4, 7170676);
                        screenGraphics.setColor(7170676);
                        screenGraphics.drawLine(4, 61, 170, 61);
                        screenGraphics.drawLine(4, 62, 170, 62);
                        screenGraphics.drawLine(86, 32, 86, 162);
                        screenGraphics.drawLine(87, 32, 87, 162);
                        GameApp.uiSprites.sprite.drawFrame(screenGraphics, 17, 0, 71, 25, 0, 0);
                        drawText(screenGraphics, playerNames[Match.homeSide], 43, 51, 2, 2, 4);
                        drawText(screenGraphics, playerNames[1 - Match.homeSide], 133, 51, 2, 2, 4);
                        drawTeamFlag(screenGraphics, (competitionType == 0) ? currentIds[Match.homeSide] : cardTypes[currentIds[Match.homeSide]], 36, 37);
                        drawTeamFlag(screenGraphics, (competitionType == 0) ? currentIds[1 - Match.homeSide] : cardTypes[currentIds[1 - Match.homeSide]], 127, 37);
                        drawFlagBorder(screenGraphics, 36, 37);
                        drawFlagBorder(screenGraphics, 127, 37);
                        fillPanel(4, 115, 162, 44, 4, 7104883);
                        // textClipBottom is set before the wrapped rating lines are drawn, and
                        // they start at y 143.
                        textClipBottom = 143;
                        for (int side = 0; side < 2; ++side) {
                            // (side * 2 - 1) * 41 puts side 0 at x 47 and side 1 at x 129, either
                            // side of the centre line at 88.
                            drawText(screenGraphics, strings[116], 88 + (side * 2 - 1) * 41, 119, 1, 2, 4);
                            drawText(screenGraphics, strings[117 + statRating(adjustments[side][6], 6)], 88 + (side * 2 - 1) * 41 - 1, 133, 2, 2, 4);
                            drawWrappedText(wrapToWidth(strings[121 + statRating(adjustments[side][7], 7)], 77), 88 + (side * 2 - 1) * 41, 143, 10, 2, 4, 2, false, true);
                        }
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, frameCounter % frames, 13, 172, 0, 0);
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 41, 174, 0, 0);
                    drawSelectionArrows(88, 175, 50, 1, 0);
                    // focusedSlot packs two choices read as /2 and %2. For focusedSlot 2 without
                    // flipLayout, the left label is strings[181] and the right is strings[182].
                    // flipLayout swaps the two halves between the sides.
                    drawText(screenGraphics, strings[181 + (flipLayout ? (focusedSlot / 2) : (focusedSlot % 2))], 62, 178, 2, 18, 4);
                    drawText(screenGraphics, strings[181 + (flipLayout ? (focusedSlot % 2) : (focusedSlot / 2))], 114, 178, 2, 18, 4);
                    screenGraphics.drawImage(background, 44 - (background.getWidth() >> 1), 92, 6);
                    screenGraphics.drawImage(background, 132 - (background.getWidth() >> 1), 92, 6);
                    GameApp.celebrationActor.looping = true;
                    GameApp.celebrationActor.update();
                    GameApp.celebrationActor.setAnimation(274, false);
                    GameApp.celebrationActor.sprite.draw(screenGraphics, 44, 106, GameApp.celebrationActor.flipped, GameApp.celebrationActor.mirrored, GameApp.celebrationActor.frame, Match.homeSide);
                    // The away copy is drawn with the opposite facing.
                    GameApp.celebrationActor.sprite.draw(screenGraphics, 132, 106, !GameApp.celebrationActor.flipped, GameApp.celebrationActor.mirrored, GameApp.celebrationActor.frame, Match.awaySide);
                    drawInfoBar(strings[16] + " - " + strings[14], 0, 192, 176, charHeights[2] + 5, 4766212);
                    if (isDirty) {
                        drawSoftkeys(strings[3], true, true);
                        isDirty = false;
                    }
                    flushFrame();
                    break;
                }
            case 105:
                {
                    if (isDirty) {
                        beginScreen(!autoPlay, autoPlay);
                        prepareOverlay();
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                        fillPanel(6, 33, 162, 58, 4, 7104883);
                        drawPanelFrame(6, 33, 162, 58, 4, 13816534, true);
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(84, 36, 2, 55);
                        screenGraphics.fillRect(84, 63, 86, 4);
                        screenGraphics.drawImage(boardImage, 17, 62, 6);
                        // Multiplying by 352 and shifting by 8 scales by 1.375, and 281 >> 8
                        // scales by about 1.098. A 64×40 board image gives pitch lines of 88×43,
                        // centred horizontally on the image.
                        final int fieldWidth = boardImage.getWidth() * 352 >> 8;
                        final int fieldHeight = boardImage.getHeight() * 281 >> 8;
                        drawPitchLines(17 - (fieldWidth - boardImage.getWidth()) / 2, 62 - fieldHeight + boardImage.getHeight() / 2 + 2, fieldWidth, fieldHeight);
                        for (int index = 0; index < 11; ++index) {
                            final Slot player = Match.teams[0].players[index];
                            final int role = player.role;
                            // Shifts bind looser than arithmetic, so this is -((-16 + (posX + 16)
                            // / 2) << 5). For posX 40: (56 / 2) - 16 = 12, shifted to 384, passed
                            // as -384. posY is only scaled by 32. The projected point comes back
                            // in boardOffsetX/boardOffsetY.
                            projectToBoard(0, -(-16 + (player.posX + 16) / 2 << 5), player.posY << 5);
                            if (Match.homeTeam.players[index].state == 0) {
                                drawPlayerMarker(boardOffsetX - 3, boardOffsetY - 3, role, false);
                            }
                        }
                        fillPanel(6, 116, 162, 64, 4, 7104883);
                        drawPanelFrame(6, 116, 162, 64, 4, 16777215, true);
                        fillPanel(6, 33, 162, 58, 4, 7104883);
                        drawPanelFrame(6, 33, 162, 58, 4, 13816534, true);
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(84, 36, 2, 55);
                        screenGraphics.fillRect(84, 63, 86, 4);
                        screenGraphics.drawImage(boardImage, 17, 62, 6);
                        final int fieldWidth2 = boardImage.getWidth() * 352 >> 8;
                        final int fieldHeight2 = boardImage.getHeight() * 281 >> 8;
                        drawPitchLines(17 - (fieldWidth2 - boardImage.getWidth()) / 2, 62 - fieldHeight2 + boardImage.getHeight() / 2 + 2, fieldWidth2, fieldHeight2);
                        for (int index = 0; index < 11; ++index) {
                            final Slot player = Match.teams[0].players[index];
                            final int role = player.role;
                            projectToBoard(0, -(-16 + (player.posX + 16) / 2 << 5), player.posY << 5);
                            if (Match.homeTeam.players[index].state == 0) {
                                drawPlayerMarker(boardOffsetX - 3, boardOffsetY - 3, role, false);
                            }
                        }
                        fillPanel(6, 116, 162, 64, 4, 7104883);
                        drawPanelFrame(6, 116, 162, 64, 4, 16777215, true);
                    }
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    for (int item = 0; item < 2; ++item) {
                        if (isDirty || item == activeSlot) {
                            final int itemY = 132 + 31 * item;
                            if (item == activeSlot) {
                                GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, frameCounter % frames, 16, itemY, 0, 0);
                            }
                            else {
                                GameApp.uiSprites.sprite.drawFrame(screenGraphics, 15, 0, 17, itemY, 0, 0);
                            }
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 14, 0, 42, itemY + 2, 0, 0);
                            if (item == activeSlot) {
                                drawSelectionArrows(88, itemY + charHeights[1] / 2 - 2, 48, 1, 0);
                            }
                            drawText(screenGraphics, strings[(item == 0) ? 12 : 13], 88, 120 + item * 31, 1, 2, 4);
                        }
                    }
                    if (isDirty) {
                        int labelIndex = 0;
                        drawText(screenGraphics, labels[0], 90, 139, 1, 18, 4);
                        drawText(screenGraphics, strings[185 + boardSize], 90, 170, 1, 18, 4);
                        drawSlider(92, 53, 1, gridWidth);
                        drawText(screenGraphics, strings[183], 128, 40, 1, 2, 5);
                        drawText(screenGraphics, "" + gridWidth * 10, 161, 51, 1, 2, 5);
                        drawSlider(92, 84, 0, gridHeight);
                        drawText(screenGraphics, strings[184], 128, 71, 1, 2, 5);
                        drawText(screenGraphics, "" + gridHeight * 10, 161, 82, 1, 2, 5);
                        drawInfoBar(strings[18] + (autoPlay ? "" : (" - " + strings[14])), 0, 192, 176, charHeights[2] + 5, 4766212);
                        drawSoftkeys(strings[193], true, !autoPlay);
                    }
                    flushFrame();
                    break;
                }
            case 106:
                hintIndex = -1;
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                screenGraphics.setClip(0, 0, 176, 220);
                fillPanel(5, 82, 162, 100, 4, 7104883);
                drawPanelFrame(5, 82, 162, 100, 4, 15394538, true);
                if (!isBusy) {
                    hintIndex = 297;
                }
                if (isCardView) {
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, 63, 62, 0, 0);
                    drawText(screenGraphics, playerNames[cardSide], 118, 65, 1, 2, 1);
                    drawTeamCrest(cardSide, 70, 64);
                    drawSelectionArrows(88, 65, 71, 4, 0);
                    --scrollY;
                    // freeCounts starts at 3 per side, giving 11 lines. Lines from 11 onward show
                    // strings[464] and baseScore instead of a player's role and value.
                    final int lineCount = 14 - freeCounts[cardSide];
                    // The list scrolls up one pixel per frame. Once its last 13-pixel line has
                    // passed y 84, it restarts just above the bottom of the panel. Only lines
                    // between y 92 and that bottom are drawn.
                    if (scrollY + lineCount * 13 < 84) {
                        scrollY = 182 - charHeights[2] - 2;
                    }
                    // Starts as the identity over 21 name slots. Each used pair in cellOwners
                    // (entries side*6 + k and side*6 + k + 3, for k = 0..2) swaps two slots, so
                    // the lineup lists names in their swapped order. A -1 entry leaves the pair
                    // untouched.
                    final byte[] order = new byte[21];
                    for (int index = 0; index < 21; ++index) {
                        order[index] = (byte)index;
                    }
                    for (int swap = 0; swap < 3; ++swap) {
                        if (cellOwners[cardSide * 6 + swap] != -1) {
                            final byte saved = order[cellOwners[cardSide * 6 + swap]];
                            order[cellOwners[cardSide * 6 + swap]] = order[cellOwners[cardSide * 6 + swap + 3]];
                            order[cellOwners[cardSide * 6 + swap + 3]] = saved;
                        }
                    }
                    for (int line = 0; line < lineCount; ++line) {
                        if (scrollY + line * 13 >= 92 && scrollY + line * 13 <= 182 - charHeights[2] - 2) {
                            drawText(screenGraphics, "" + (line + 1), 28, scrollY + line * 13 + 3, 2, 1, 5);
                            drawText(screenGraphics, (line < 11) ? strings[225 + Match.teams[cardSide].players[line].role] : strings[464], 48, scrollY + line * 13 + 3, 2, 1, 5);
                            drawText(screenGraphics, slotNames[cardSide][order[line]], 98, scrollY + line * 13 + 3, 2, 2, 5);
                            drawText(screenGraphics, "" + ((line < 11) ? Match.teams[cardSide].players[line].value : baseScore) + strings[465], 148, scrollY + line * 13 + 3, 2, 4, 5);
                        }
                    }
                }
                else {
                    // competitionType 0 stores team ids in currentIds directly. Other types store
                    // entry indices that go through cardTypes.
                    final int homeFlag = (competitionType == 0) ? currentIds[Match.homeSide] : cardTypes[currentIds[Match.homeSide]];
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, -49, 56, 0, 0);
                    GameApp.uiSprites.sprite.drawFrame(screenGraphics, 31, 0, 115, 56, 0, 0);
                    drawTeamFlag(screenGraphics, homeFlag, 32, 58);
                    drawFlagBorder(screenGraphics, 32, 58);
                    drawText(screenGraphics, unitNames[homeFlag], 6, 59 + charWidths[1] - 3, 1, 1, 1);
                    final int awayFlag = (competitionType == 0) ? currentIds[Match.awaySide] : cardTypes[currentIds[Match.awaySide]];
                    drawTeamFlag(screenGraphics, awayFlag, 131, 58);
                    drawFlagBorder(screenGraphics, 131, 58);
                    drawText(screenGraphics, unitNames[awayFlag], 170, 59 + charWidths[1] - 3, 1, 4, 1);
                    drawText(screenGraphics, "" + (flipLayout ? Match.homeTeam.goals : Match.awayTeam.goals) + strings[459] + (flipLayout ? Match.awayTeam.goals : Match.homeTeam.goals), 88, 69 + charWidths[0], 0, 10, 0);
                    int lineCount;
                    // difficulty 100 shows only the 10 stat rows. Otherwise the event lines come
                    // first, one per call, followed by the stats. isBusy drops 10 lines from the
                    // end.
                    if (difficulty == 100) {
                        lineCount = 10;
                    }
                    else if (Match.homeTeam.goals + Match.awayTeam.goals > 100) {
                        lineCount = 110;
                    }
                    else {
                        lineCount = 10 + callCount;
                    }
                    if (isBusy) {
                        lineCount -= 10;
                    }
                    final int eventCount = callCount;
                    --scrollY;
                    if (scrollY + lineCount * 13 < 84) {
                        scrollY = 182 - charHeights[2] - 2;
                    }
                    for (int line = 0; line < lineCount; ++line) {
                        // Negative for event lines. Their text is replaced before use, so only
                        // stat lines read strings[265 + statIndex].
                        final int statIndex = line - eventCount;
                        if (scrollY + line * 13 >= 92 && scrollY + line * 13 <= 182 - charHeights[2] - 2) {
                            String text = strings[265 + statIndex];
                            screenGraphics.setColor(16777215);
                            screenGraphics.fillRect(9, scrollY + line * 13 - 1, 158, 9);
                            if (line < eventCount) {
                                text = "";
                                // Each event uses 6 bytes of cardStates. Bytes 0 and 2 differing
                                // adds the strings[428] prefix. Byte 2 equal to 0 means a home
                                // player, found by matching byte 1 against byte 8 of each home
                                // record; otherwise byte 1 indexes the away names directly. Byte 3
                                // is a minute, or -1 for strings[219], or -2 for nothing.
                                if (cardStates[line * 6] != cardStates[line * 6 + 2]) {
                                    text += strings[428];
                                }
                                if (cardStates[line * 6 + 2] == 0) {
                                    for (int slot = 0; slot < 21; ++slot) {
                                        if (cardStates[line * 6 + 1] == cardInfo[0 + slot * 14 + 8]) {
                                            text += slotNames[0][slot] + " ";
                                            break;
                                        }
                                    }
                                }
                                else {
                                    text += slotNames[1][cardStates[line * 6 + 1]] + " ";
                                }
                                if (cardStates[line * 6 + 3] == -1) {
                                    text += strings[219];
                                }
                                else if (cardStates[line * 6 + 3] != -2) {
                                    text = text + " " + cardStates[line * 6 + 3] + "'";
                                }
                            }
                            if (line > eventCount - 1) {
                                int homeValue = hitCounts[Match.homeSide][statIndex];
                                int awayValue = hitCounts[Match.awaySide][statIndex];
                                if (statIndex == 8 || statIndex == 9) {
                                    // Stats 8 and 9 are shown as percentages of the counter two
                                    // places further on. For example, 6 of 8 shows 75 %. A zero
                                    // denominator shows 0 rather than dividing. Every stat index
                                    // above 7 gets the " %" suffix.
                                    homeValue = (hitCounts[Match.homeSide][statIndex + 2] == 0) ? 0 : (100 * hitCounts[Match.homeSide][statIndex] / hitCounts[Match.homeSide][statIndex + 2]);
                                    awayValue = (hitCounts[Match.awaySide][statIndex + 2] == 0) ? 0 : (100 * hitCounts[Match.awaySide][statIndex] / hitCounts[Match.awaySide][statIndex + 2]);
                                }
                                // The higher value is drawn in colour 7. Equal values both use
                                // colour 4.
                                drawText(screenGraphics, "" + homeValue + ((statIndex > 7) ? " %" : " "), 14, scrollY + line * 13, 2, 1, (homeValue > awayValue) ? 7 : 4);
                                drawText(screenGraphics, "" + awayValue + ((statIndex > 7) ? " %" : " "), 164, scrollY + line * 13, 2, 4, (homeValue < awayValue) ? 7 : 4);
                            }
                            drawText(screenGraphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }
                drawInfoBar(strings[(hintIndex != -1) ? hintIndex : 14], 0, 192, 176, charHeights[2] + 5, 4766212);
                drawSoftkeys(strings[8], false, true);
                flushFrame();
                break;
            case 107:
                forceRedraw = true;
                // Restarts the replay from its first frame and resets both effects to animation 0
                // before going back to screen 50.
                frameIndex = animId;
                changeScreen(50);
                if (GameApp.firstEffect.animation != 0) {
                    GameApp.firstEffect.setAnimation(0, false);
                }
                if (GameApp.secondEffect.animation != 0) {
                    GameApp.secondEffect.setAnimation(0, false);
                }
                break;
            case 108:
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                choiceIds = new int[] { 191, 192, 193, 0 };
                drawMenu(screenGraphics, 28, 55, 4, activeSlot, choiceIds, 0, false);
                drawSoftkeys(strings[11], true, true);
                flushFrame();
                break;
            case 109:
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                // Clearing the mask means drawStatComparison highlights no stat on this screen.
                byteZero = 0;
                drawStatComparison();
                drawSoftkeys(strings[10], true, true);
                flushFrame();
                break;
            case 110:
                if (isDirty) {
                    beginScreen(true, false);
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                if (isDirty) {
                    fillPanel(7, 110, 162, 73, 4, 7104883);
                    drawPanelFrame(7, 110, 162, 73, 4, 13816534, true);
                    if (activeSlot == 0) {
                        // The index adds 2 during stages 4 and 5, reading strings[258] instead of
                        // strings[256].
                        drawText(screenGraphics, strings[256 + ((stageIndex > 3 && stageIndex <= 5) ? 1 : 0) * 2], 88, 120, 2, 2, 5);
                        drawText(screenGraphics, strings[260], 88, 138, 2, 2, 5);
                        drawParagraph(wrapToWidth(strings[261], 142), 88, 156, 9, 1, 2, 5, -1);
                    }
                    else if (canSelect && stage >= 0) {
                        drawTeamFlag(screenGraphics, cardTypes[currentIds[0]], 55, 129 + charHeights[2] - charWidths[2] - 10);
                        prepareFlag(0, cardTypes[currentIds[0]], 0);
                        drawText(screenGraphics, playerNames[0], 84, 129, 2, 1, 5);
                    }
                    else {
                        drawParagraph(wrapToWidth(strings[257 + ((stageIndex > 3 && stageIndex <= 5) ? 1 : 0) * 2], 142), 88, 130, 9, 1, 2, 5, -1);
                    }
                }
                choiceIds = new int[] { 201, 202 };
                drawMenu(screenGraphics, 30, 60, 2, activeSlot, choiceIds, 0, false);
                // The second softkey works on slot 0, or when a stage is chosen and selection is
                // allowed.
                drawSoftkeys(strings[202], true, (stage != -1 && canSelect) || activeSlot == 0);
                flushFrame();
                break;
            case 111:
            case 122:
                flushFrame();
                break;
            case 112:
                {
                    drawBackground();
                    ++gameState;
                    final byte[] wobble = { 0, 1, 2, 1, 0, -1, -2, -1 };
                    drawSoftkeys(strings[241], false, true);
                    // gameState advances once per frame. The text shifts every 4 frames through
                    // the 8 wobble offsets, a cycle of 32 frames swinging between -2 and +2
                    // pixels.
                    drawParagraph(strings[470] + strings[39 + stageIndex - 1] + strings[471], 88 + wobble[gameState / 4 % 8], 70, 20, 1, 2, 4, -1);
                    flushFrame();
                    break;
                }
            case 113:
                screenGraphics.setClip(0, 0, 176, 220);
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                drawBackground();
                if (confirmPending && confirmDone) {
                    final String message = wrapToWidth(strings[347], 120);
                    final int lineCount = countLines(message);
                    // Centres the dialog on y 110. With a 10-pixel font and 3 lines: 10 * 7 / 2 +
                    // 20 = 55, so the panel spans y 55 to 165.
                    final int halfHeight = charHeights[2] * (lineCount + 4) / 2 + 20;
                    fillPanel(20, 110 - halfHeight, 136, halfHeight << 1, 4, 7104883);
                    drawPanelFrame(20, 110 - halfHeight, 136, halfHeight << 1, 4, 13816534, true);
                    drawTitle(13, 137, strings[240], 1, 1, 2, false);
                    drawWrappedText(message, 88, 110 - halfHeight + 6, charHeights[2] + 2, 2, 0, -1, false, true);
                    screenGraphics.setClip(0, 0, 176, 220);
                    prepareFlag(1, highlightedItem, 0);
                    // The box fits the name plus 25 pixels for the flag and padding. The name is
                    // right-aligned 2 pixels inside the box, and the flag is placed 4 pixels in
                    // from its left edge.
                    final int boxWidth = textWidth(playerNames[1], 2) + 13 + 4 + 2 + 6;
                    final int boxY = 110 + halfHeight - 4 - 4 - 10 - 28;
                    screenGraphics.setColor(0);
                    // Subtraction binds before the shift, so this is (176 - boxWidth) / 2, the
                    // left edge of a box centred on the 176-pixel screen.
                    screenGraphics.fillRect(176 - boxWidth >> 1, boxY - 10, boxWidth, 20);
                    screenGraphics.setColor(16753664);
                    screenGraphics.fillRect((176 - boxWidth >> 1) + 1, boxY - 10 + 1, boxWidth - 1, 19);
                    drawText(screenGraphics, playerNames[1], (176 + boxWidth >> 1) - 2, boxY, 2, 20, 1);
                    drawFlagIcon(screenGraphics, highlightedItem, (176 - boxWidth >> 1) + 4, boxY - 5);
                }
                else {
                    drawCupResult();
                }
                drawSoftkeys(strings[107], false, true);
                flushFrame();
                break;
            case 114:
            case 126:
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                hintIndex = -1;
                drawBackground();
                // The unlock screen takes priority, then the reward screen, then the summary.
                // Screen 126 never shows the reward screen, and its first softkey is disabled.
                if (unlockCount > 0 && (stage > 0 || canAdvance)) {
                    drawUnlockScreen();
                }
                else if (stage >= 3 && competitionType != 2 && currentScreen != 126 && (competitionType != 4 || stage >= 18)) {
                    drawRewardScreen();
                }
                else {
                    drawSummaryScreen();
                }
                drawInfoBar(strings[14] + " " + ((hintIndex != -1) ? strings[hintIndex] : ""), 0, 192, 176, charHeights[2] + 5, 4766212);
                drawSoftkeys(strings[5 + ((stageIndex > 3 && stageIndex <= 5) ? 2 : 0)], currentScreen == 114, true);
                flushFrame();
                break;
            case 115:
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                if (competitionType != 1 && competitionType != 2) {
                    drawStandings();
                }
                else {
                    drawBracket();
                }
                drawInfoBar(strings[14], 0, 192, 176, charHeights[2] + 5, 4766212);
                drawSoftkeys(strings[9], false, true);
                flushFrame();
                break;
            case 116:
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                if (competitionType != 1 && competitionType != 2) {
                    drawStandings();
                }
                else {
                    drawBracket();
                }
                drawSoftkeys(strings[6 + ((stageIndex > 3 && stageIndex <= 5) ? 1 : 0)], true, true);
                flushFrame();
                break;
            case 119:
                if (isDirty) {
                    beginScreen(true, false);
                    isDirty = false;
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                drawInfoText(strings[317]);
                drawSoftkeys(strings[35], true, false);
                flushFrame();
                break;
            case 120:
                {
                    if (isDirty) {
                        beginScreen(!autoPlay, autoPlay);
                        prepareOverlay();
                        isDirty = false;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                    final boolean limited = gameMode == 2 || gameMode == 6;
                    final int itemCount = autoPlay ? (limited ? 2 : 5) : 7;
                    choiceIds = new int[itemCount];
                    for (int item = 0; item < itemCount; ++item) {
                        // Ids start at 102. The limited menu skips the first 3 and starts at 105.
                        choiceIds[item] = 102 + item + (limited ? 3 : 0);
                    }
                    // Centres the option panel around y 96. With 7 items: 96 - 7 * 19 / 2 = 30.
                    final int top = 96 - itemCount * 19 / 2;
                    fillPanel(8, top, 155, itemCount * 19 + 6, 4, 7104883);
                    drawPanelFrame(8, top, 155, itemCount * 19 + 6, 4, 16777215, true);
                    final int frames = GameApp.uiSprites.sprite.frameCount(16);
                    for (int item = 0; item < itemCount; ++item) {
                        int itemY = top + 8 + item * 19;
                        if (item == activeSlot) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 16, frameCounter % frames, 16, itemY, 0, 0);
                        }
                        else {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 15, 0, 16, itemY, 0, 0);
                        }
                        // Only the first 4 rows (1 when limited) are on/off toggles and get the
                        // value box and arrows.
                        if (item < (limited ? 1 : 4)) {
                            GameApp.uiSprites.sprite.drawFrame(screenGraphics, 12, 0, 101, itemY + 2, 0, 0);
                            if (item == activeSlot) {
                                drawSelectionArrows(127, itemY + 3, 28, 1, 0);
                            }
                        }
                        itemY += 8;
                        drawText(screenGraphics, strings[choiceIds[item]], 20, itemY - 2, 1, 17, (item == activeSlot) ? 1 : 4);
                        if (item < (limited ? 1 : 4)) {
                            // Row 0 reflects choiceFlag in limited mode and showHud otherwise.
                            final boolean enabled = (item == 0 && (limited ? choiceFlag : showHud)) || (item == 1 && optionSlotB)
                                    || (item == 2 && autoSave) || (item == 3 && choiceFlag);
                            drawText(screenGraphics, strings[253 + (enabled ? 0 : 1)], 127, itemY - 1, 1, 18, 4);
                        }
                    }
                    // The second softkey is enabled only when the cursor is below the toggle rows.
                    drawSoftkeys(strings[33], true, activeSlot > (limited ? 0 : 3) + 0);
                    flushFrame();
                    break;
                }
            case 121:
                if (isDirty) {
                    beginScreen(!autoPlay, autoPlay);
                    isDirty = false;
                }
                if (!autoPlay) {
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                }
                drawInfoText(strings[346]);
                drawSoftkeys(strings[106], true, false);
                flushFrame();
                break;
            case 123:
                {
                    // Offset added to the help text index: stage 0 gives 0, stages 1–4 give 0–3,
                    // stage 5 gives 4 + levelIndex2, and stages 6 and 7 give 9 and 10. The short
                    // help ignores it and always uses strings[304 + dialogVariant].
                    int stageOffset = 0;
                    switch (stageIndex) {
                        case 0: {
                            stageOffset = stageIndex;
                            break;
                        }
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            stageOffset = stageIndex - 1;
                            break;
                        }
                        case 5: {
                            stageOffset = stageIndex - 1 + levelIndex2;
                            break;
                        }
                        case 6:
                        case 7: {
                            stageOffset = stageIndex - 1 + 4;
                            break;
                        }
                        default:
                            break;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    if (isDirty) {
                        beginScreen(true, false);
                        isDirty = false;
                    }
                    drawBackground();
                    fillPanel(10, 45, 152, (!isAdvanced && !showFullHelp) ? 130 : 146, 4, 7104883);
                    drawPanelFrame(10, 45, 152, (!isAdvanced && !showFullHelp) ? 130 : 146, 4, 13816534, true);
                    if (!isAdvanced && !showFullHelp) {
                        drawWrappedText(strings[304 + dialogVariant], 88, 60, charHeights[2] + 2, 3, 4, -1, false, true);
                    }
                    else {
                        drawWrappedText(strings[304 + dialogVariant + stageOffset], 10 + ((!isAdvanced && !showFullHelp) ? 5 : 12), 32, charHeights[2] + 2, 1, 4, -1, false, true);
                    }
                    drawSoftkeys(strings[301 + ((!isAdvanced && !showFullHelp) ? 0 : 1)], true, true);
                    if (isKeyPressed(8448)) {
                        // Confirm goes to screen 122 from the short help and to 102 from the full
                        // help. Back returns to pendingKey.
                        changeScreen((!isAdvanced && !showFullHelp) ? 122 : 102);
                        break;
                    }
                    if (isKeyPressed(4096)) {
                        changeScreen(pendingKey);
                    }
                    break;
                }
            case 124:
                // While loading, the packet is re-applied and the screen restarted on every frame,
                // not only when isDirty is set.
                if (isLoading) {
                    applyPacket();
                    beginScreen(true, true);
                }
                else {
                    if (isDirty) {
                        beginScreen(!autoPlay, autoPlay);
                        prepareOverlay();
                        isDirty = false;
                    }
                    if (!autoPlay) {
                        drawBackground();
                    }
                }
                choiceIds = new int[] { 238, 239 };
                drawMenu(screenGraphics, 28, 55, 2, activeSlot, choiceIds, 0, false);
                drawSoftkeys(strings[199 + bonusMode], false, true);
                flushFrame();
                break;
            case 125:
                {
                    // Maps the 10 cursor positions to title slots: 0–3 stay 0–3, 4–8 become 7–11,
                    // and 9 becomes 5. Titles above 6 come from strings[440 + n - 7] and the rest
                    // from strings[39 + n]. So position 5 reads strings[441] and position 9 reads
                    // strings[44].
                    int trophyIndex = 0;
                    switch (currentPlayer) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            trophyIndex = currentPlayer;
                            break;
                        }
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            trophyIndex = currentPlayer + 3;
                            break;
                        }
                        case 9: {
                            trophyIndex = currentPlayer - 4;
                            break;
                        }
                        default:
                            break;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    if (isDirty) {
                        beginScreen(true, false);
                        isDirty = false;
                    }
                    if (!autoPlay) {
                        drawBackground();
                    }
                    fillPanel(8, 43, 156, 145, 4, 7104883);
                    drawPanelFrame(8, 43, 156, 121, 4, 13816534, true);
                    int titleOffset = 0;
                    drawTitle(16, 173, strings[(trophyIndex > 6) ? (440 + (trophyIndex - 7)) : (39 + trophyIndex)], 2, 4, 2, true);
                    drawSelectionArrows(88, 176, 61, 1, 0);
                    scrollY = 59;
                    // Entries whose byte 0 is not 1 are locked and show strings[255] instead of
                    // the winner.
                    final int locked = (paletteData[currentPlayer * 3] == 1) ? 0 : 1;
                    // Bytes 1 and 2 of each 3-byte paletteData entry form a little-endian 16-bit
                    // id. Byte 1 is masked to undo sign extension. For example, 0x2C and 0x01 give
                    // 44 + 256 = 300. Byte 0 equal to 1 marks the entry as unlocked.
                    final int winner = (paletteData[currentPlayer * 3 + 1] & 0xFF) | (paletteData[currentPlayer * 3 + 2] << 8 & 0xFF00);
                    if (locked == 1) {
                        screenGraphics.setColor(16777215);
                        drawParagraph(wrapToWidth(strings[255], 144), 88, 53, 10, 1, 2, 5, -1);
                    }
                    else {
                        prepareFlag(0, winner, 0);
                        final String caption = playerNames[0] + " " + strings[114];
                        drawTeamFlag(screenGraphics, winner, 81, 53);
                        drawText(screenGraphics, caption, 88, 67, 1, 2, 5);
                    }
                    drawTrophy(indexTable[currentPlayer], locked);
                    if (isKeyPressed(64) || isKeyPressed(4)) {
                        // The cursor cycles through the 10 entries that indexTable and the title
                        // mapping cover.
                        currentPlayer = moveSelection(64, 4, currentPlayer, 10, true);
                    }
                    drawSoftkeys(strings[107], true, false);
                    flushFrame();
                    break;
                }
            case 129:
                {
                    int entryOffset = 0;
                    // Any other setupMode keeps whatever choiceIds the previous frame left.
                    switch (setupMode) {
                        case 0: {
                            choiceIds = new int[] { 39, 40, 41 };
                            break;
                        }
                        case 1: {
                            choiceIds = new int[] { 42, 43 };
                            break;
                        }
                        case 9: {
                            choiceIds = new int[] { 45, 46 };
                            break;
                        }
                        default:
                            break;
                    }
                    if (isDirty) {
                        beginScreen(true, false);
                        if (!autoPlay) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        drawMenu(screenGraphics, 18, 73, choiceIds.length, activeSlot, choiceIds, 0, false);
                    }
                    drawSoftkeys(strings[28 + setupMode], true, true);
                    drawInfoBar(strings[15], 0, 192, 176, charHeights[2] + 5, 4766212);
                    flushFrame();
                    break;
                }
            case 131:
                if (isDirty) {
                    beginScreen(!autoPlay, autoPlay);
                    isDirty = false;
                }
                if (!autoPlay) {
                    drawBackground();
                }
                choiceIds = new int[] { 109, 110, 111 };
                drawMenu(screenGraphics, 18, 73, 3, activeSlot, choiceIds, 0, false);
                drawSoftkeys(strings[32], true, true);
                flushFrame();
                activeSlot = moveSelection(1, 16, activeSlot, 3, true);
                break;
            case 132:
                {
                    int key = 0;
                    if (isKeyPressed(8448)) {
                        key = 25;
                    }
                    else if (isKeyPressed(1)) {
                        key = 21;
                    }
                    else if (isKeyPressed(16)) {
                        key = 32;
                    }
                    else if (isKeyPressed(64)) {
                        key = 23;
                    }
                    else if (isKeyPressed(4)) {
                        key = 24;
                    }
                    else if (isKeyPressed(4096)) {
                        key = 26;
                    }
                    // Key presses are translated into the codes HelpPanel.handleKey expects. A
                    // true result returns to screen 101.
                    if (HelpPanel.handleKey(key)) {
                        changeScreen(101);
                    }
                    HelpPanel.draw(screenGraphics);
                    break;
                }
            case 134:
                if (isDirty) {
                    beginScreen(true, false);
                    if (!autoPlay) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    fillPanel(11, 50, 150, 130, 4, 7170676);
                    drawPanelFrame(11, 50, 150, 130, 4, 13816534, true);
                    drawText(screenGraphics, strings[56 + activeSlot], 88, 80, 1, 2, 5);
                    // Holds one goal type per challenge, so activeSlot must stay below 14.
                    final int[] goalTypes = { 0, 1, 2, 2, 0, 0, 2, 4, 0, 0, 2, 0, 2, 5 };
                    drawText(screenGraphics, strings[50 + goalTypes[activeSlot]], 88, 100, 2, 2, 5);
                    drawText(screenGraphics, challengeGoalText(), 88, 115, 2, 2, 5);
                    drawText(screenGraphics, (activeSlot == 4) ? ("" + strings[49]) : "", 88, 128, 2, 2, 5);
                    final char[] grades = { 'S', 'A', 'B', 'C', 'D' };
                    // pairIndices holds 12 ints per challenge. Index 8 is the target shown here;
                    // indices 3, 4 and 5 are read on the challenge briefing screen.
                    final int target = pairIndices[12 * activeSlot + 8];
                    final String spacer = " ";
                    drawText(screenGraphics, strings[130] + spacer + ": " + target, 88, 155, 1, 2, 5);
                    // Grades 0–4 print as the letters S to D. Grade 5 prints strings[476] instead.
                    final int grade = bonusTable[activeSlot];
                    drawText(screenGraphics, strings[243] + spacer + ": " + ((grade != 5) ? (grades[grade] + "") : strings[476]), 88, 168, 1, 2, 5);
                    drawSoftkeys(strings[47], true, true);
                    isDirty = false;
                }
                drawTitle(13, 30, strings[100] + " " + (activeSlot + 1), 1, 4, 2, true);
                drawSelectionArrows(88, 30 + charHeights[2] / 2 - 1, 50, 1, 0);
                drawInfoBar(strings[19] + " - " + strings[15], 0, 192, 176, charHeights[2] + 5, 4766212);
                drawSoftkeys(strings[47], true, true);
                flushFrame();
                break;
            case 135:
                {
                    if (isDirty) {
                        beginScreen(true, false);
                        if (!autoPlay) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        GameApp.boardActor.sprite.drawFrame(screenGraphics, 0, 0, 1, 18, 0, 0);
                        drawText(screenGraphics, playerNames[0] + " " + strings[429] + " " + truncate(playerNames[1], 9), 5, 24, 1, 1, 5);
                        drawText(screenGraphics, strings[56 + challengeIndex], 12, 33, 2, 1, 5);
                        // Reads two score values and then the minutes from offsets 3, 4 and 5 of
                        // the challenge's 12-int entry.
                        int dataIndex = 12 * challengeIndex + 3;
                        drawText(screenGraphics, strings[250] + " " + pairIndices[dataIndex++] + ":" + pairIndices[dataIndex++], 88, 46, 2, 4, 5);
                        final int minutes = pairIndices[dataIndex];
                        // Pads single-digit minutes, so 7 shows as "07".
                        final String minuteText = (minutes < 10) ? ("0" + minutes) : (minutes + "");
                        drawText(screenGraphics, strings[129] + minuteText, 7, 46, 2, 1, 5);
                        drawText(screenGraphics, strings[133], 114, 48, 2, 1, 5);
                        GameApp.formationActor.sprite.drawModule(screenGraphics, 4 + actionMode, 125, 57, 0);
                        isDirty = false;
                    }
                    else {
                        screenGraphics.setClip(7, 169, 85, 63);
                        GameApp.boardActor.sprite.drawRegion(screenGraphics, 0, 1, 18, 0, 0, 0);
                        screenGraphics.setClip(155, 190, 8, 10);
                        GameApp.boardActor.sprite.drawRegion(screenGraphics, 0, 1, 18, 0, 0, 0);
                        drawSmallFlag(screenGraphics, currentIds[activeSideIndex], 97, 79);
                        drawText(screenGraphics, playerNames[activeSideIndex], 109, 79, 2, 1, 7);
                        for (int index = 0; index < 11; ++index) {
                            // Each side has 21 records of 14 bytes, so the second side's block
                            // starts at 21 * 14 = 294. Byte 13 of each record is printed beside
                            // the name.
                            drawText(screenGraphics, cardInfo[((activeSideIndex == 0) ? 0 : 294) + index * 14 + 13] + "", 100, 79 + (index + 1) * 9, 2, 2, 5);
                            // Players whose state is not 0 are listed in colour 7 instead of 5.
                            final int available = (((activeSideIndex == 0) ? Match.homeTeam.players[index].state : Match.awayTeam.players[index].state) == 0) ? 1 : 0;
                            drawText(screenGraphics, slotNames[activeSideIndex][index], 109, 79 + (index + 1) * 9, 2, 1, (available != 0) ? 5 : 7);
                        }
                        GameApp.refereeActor.setAnimation(27, false);
                        GameApp.refereeActor.update();
                        GameApp.refereeActor.sprite.draw(screenGraphics, 155, 190, false, false, GameApp.refereeActor.frame, 0);
                    }
                    if (Match.demoRunning) {
                        screenGraphics.setClip(9, 58, 80, 108);
                        drawDemoScene();
                    }
                    else if (idleTicks == 0) {
                        drawDemoIntro();
                        // The demo starts only from challenge 0, on a frame where animFrame3 is a
                        // multiple of 30. Raising idleTicks keeps this branch from starting it
                        // again.
                        if (animFrame3 % 30 == 0 && challengeIndex == 0) {
                            Match.startDemo(0);
                            ++idleTicks;
                        }
                    }
                    else {
                        drawDemoPlay(false);
                    }
                    textClipBottom = 172;
                    final int lineCount = drawWrappedText(strings[70] + "^" + wrapToWidth("  " + strings[72 + challengeIndex], 83) + "^^" + strings[71] + "^"
                            + wrapToWidth("  " + strings[86 + challengeIndex], 83), 7, scrollY, 10, 1, 4, 3, false, true);
                    --scrollY;
                    // The briefing text scrolls up one pixel per frame. When its last 10-pixel
                    // line has passed y 162, it restarts at y 209.
                    if (scrollY + lineCount * 10 < 162) {
                        scrollY = 209;
                    }
                    drawSoftkeys(strings[48], true, true);
                    flushFrame();
                    break;
                }
            case 136:
                if (isDirty) {
                    beginScreen(true, false);
                    if (!autoPlay) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    final char[] grades = { 'S', 'A', 'B', 'C', 'D' };
                    fillPanel(7, 37, 162, 68, 4, 7104883);
                    drawPanelFrame(7, 37, 162, 68, 4, 13816534, true);
                    if (cmpResult > 0) {
                        drawText(screenGraphics, strings[242] + ": ", 17, 42, 2, 1, 5);
                        // The grade letter is placed right after the measured label width.
                        final int labelWidth = drawText(screenGraphics, strings[242] + " : ", 17, 42, 2, 1, 5);
                        drawText(screenGraphics, grades[rankLevel] + "", 17 + labelWidth, 42, 2, 1, 7);
                    }
                    final String title = strings[(cmpResult > 0) ? 101 : 471];
                    title.substring(1, title.length());
                    drawText(screenGraphics, strings[(cmpResult > 0) ? 101 : 471], 88, 70, 1, 2, 5);
                    fillPanel(7, 119, 162, 66, 4, 7104883);
                    drawPanelFrame(7, 119, 162, 66, 4, 13816534, true);
                    screenGraphics.drawImage(background, 33, 150, 20);
                    screenGraphics.drawImage(background, 76, 150, 20);
                    GameApp.celebrationActor.setAnimation((cmpResult > 0) ? 263 : 264, false);
                    GameApp.celebrationActor.looping = true;
                    GameApp.celebrationActor.update();
                    // The dancers change facing once per animation cycle, when step 0 comes round
                    // on cycle 1.
                    if (GameApp.celebrationActor.step == 0 && GameApp.celebrationActor.cycle == 1) {
                        GameApp.celebrationActor.flipped = !GameApp.celebrationActor.flipped;
                    }
                    if (cmpResult > 0) {
                        drawRankBadge();
                    }
                    for (int index = 0; index < 5; ++index) {
                        GameApp.celebrationActor.sprite.draw(screenGraphics, 50 + index * 20, 166, GameApp.celebrationActor.flipped, GameApp.celebrationActor.mirrored, GameApp.celebrationActor.frame, 0);
                    }
                }
                drawInfoBar(strings[14], 0, 192, 176, charHeights[2] + 5, 4766212);
                drawSoftkeys(strings[(cmpResult > 0) ? 101 : 241], false, true);
                flushFrame();
                break;
            case 137:
                if (isDirty) {
                    beginScreen(true, false);
                    if (!autoPlay) {
                        screenGraphics.setClip(0, 0, 176, 220);
                        drawBackground();
                    }
                    isDirty = false;
                }
                choiceIds = new int[] { 28, 29, 31 };
                drawMenu(screenGraphics, 18, 73, choiceIds.length, activeSlot, choiceIds, 0, false);
                drawInfoBar(strings[15], 0, 192, 176, charHeights[2] + 5, 4766212);
                drawSoftkeys(strings[38], true, true);
                flushFrame();
                break;
            case 138:
                {
                    int entryOffset = 0;
                    choiceIds = new int[] { 440, 441, 442, 443, 444 };
                    if (isDirty) {
                        beginScreen(true, false);
                        if (!autoPlay) {
                            screenGraphics.setClip(0, 0, 176, 220);
                            drawBackground();
                        }
                        drawMenu(screenGraphics, 18, 73, choiceIds.length, activeSlot, choiceIds, 0, false);
                    }
                    drawSoftkeys(strings[43], true, true);
                    flushFrame();
                    break;
                }
            case 139:
                {
                    if (isDirty) {
                        beginScreen(true, false);
                        isDirty = false;
                    }
                    screenGraphics.setClip(0, 0, 176, 220);
                    drawBackground();
                    choiceIds = new int[] { 238, 239 };
                    drawMenu(screenGraphics, 28, 55, 2, activeSlot, choiceIds, 0, false);
                    drawSoftkeys(strings[433], false, true);
                    fillPanel(7, 110, 162, 73, 4, 7104883);
                    drawPanelFrame(7, 110, 162, 73, 4, 13816534, true);
                    drawParagraph(wrapToWidth(strings[432], 142), 88, 120, 9, 1, 2, 4, -1);
                    flushFrame();
                    break;
                }
            default:
                break;
        }
        // Advances once per call after every case, including early breaks. The blink and scroll
        // timings above count in these calls.
        ++animFrame3;
    }
}
