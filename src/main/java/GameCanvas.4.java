import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int screenState = 1;
    public static int gameMode = 0;
    private static Graphics screenGraphics;
    public static String[] UI_STRINGS;
    public static int previousScreen;
    public static int currentScreen;
    private static Image currentMap;
    private static SpriteSet spriteSet;
    private static Image winPanelSprites;
    private static Image backgroundImage;
    private static Image frameImage;
    private static Image iconImage;
    private static Image overlayImage;
    public static boolean canScroll = true;
    public static boolean compactView = false;
    public static int selectedSlot = -1;
    public static int firstVisibleSlot;
    private static StringBuffer tempBuffer = new StringBuffer();
    public static final int[] STAT_LETTERS = {60, 65, 70, 75, 80, 85, 90, 95};
    public static int lastMoveGroup = -1;
    public static byte[] tempInts;
    public static byte[] tempBytes;
    public static byte[] freeCounts = {3, 3};
    public static byte[] highlightIds = new byte[6];
    public static byte[] formationOrder;
    private static int pageRowCount = 0;
    private static int pageScroll = 0;
    private static int pageRowY = 0;
    private static boolean hasProfile = false;
    public static String statusText;
    private static int pauseTimer = 0;
    private static int textWidth2 = 0;
    private static boolean clipEnabled = false;
    public static int clipLeft;
    public static int clipRight;
    public static int boardOffsetX = 0;
    public static int boardOffsetY = 0;
    private static int counter;
    private static int activeSlot;
    private static int[] currentIds = new int[2];
    public static boolean canMove = false;
    private static boolean cutscene = false;
    public static int minutes;
    private static boolean hasAlert;
    public static byte[] charWidths;
    public static byte[] dataTypeThree;
    private static String[] unitNames;
    public static String[] playerNames;
    public static String[][] squadNames;
    public static byte[] statTable;
    private static short[] cardTypes;
    private static int stageIndex;
    private static short[] pageEntries;
    private static int cellCount;
    private static int boardMode;
    private static int matchType;
    private static boolean canAdvance;

    private static void drawMainScreen() {
        drawBevelFilled(25, 26, 70, 6, 4, 13816534, false);
        if (winPanelSprites != null) {
            drawGlyph(screenGraphics, boardMode == 0 ? currentIds[0] : (int) cardTypes[currentIds[0]], 9, 26);
        } else {
            drawDefaultGlyph(0, 9, 26);
        }
        drawTextLine(screenGraphics, playerNames[0], 60, 27, 1, 2, 5);
        int unusedRow = 0;
        int rowY = 56;
        drawBevelOutline(2, 51, 90, 143, 4, 7104883);
        screenGraphics.setColor(15132394);
        screenGraphics.fillRect(6, 54, 87, 141);
        int percentWidth = measureText("99%", 2);
        // Eleven rows are visible, starting at firstVisibleSlot.
        for (int slot = firstVisibleSlot; slot < firstVisibleSlot + 11; slot++) {
            screenGraphics.setClip(0, 0, 176, 220);
            // Rows past 10 are bench players and get a shaded background.
            if (slot > 10) {
                screenGraphics.setColor(10855847);
                screenGraphics.setColor(10855847);
                screenGraphics.fillRect(5, rowY - 3, 87, 12);
            } else if (Board.currentBoard.slots[slot].state == 1) {
                screenGraphics.setColor(7566195);
                screenGraphics.fillRect(5, rowY - 3, 87, 12);
            }
            if (currentScreen == 51) {
                int fillColor = 0;
                int bottomColor = 0;
                int topColor = 0;
                if (slot == selectedSlot) {
                    topColor = 16731754;
                    bottomColor = 7667731;
                    fillColor = 14745636;
                } else if (slot == activeSlot && (!canScroll || canMove)) {
                    topColor = 16687203;
                    bottomColor = 9714690;
                    fillColor = 16739340;
                }
                if (fillColor != 0) {
                    screenGraphics.setColor(topColor);
                    screenGraphics.drawLine(5, rowY - 3, 91, rowY - 3);
                    screenGraphics.setColor(bottomColor);
                    screenGraphics.drawLine(5, rowY - 3 + 13 - 2, 91, rowY - 3 + 13 - 2);
                    screenGraphics.setColor(fillColor);
                    screenGraphics.fillRect(5, rowY - 2, 87, 10);
                }
            }
            // Entries of 42 and above are reduced modulo 42 back to a unit index. A spent bench
            // entry of 53+k therefore still names unit 11+k; for example, 53 % 42 = 11.
            int unitId = tempInts[slot] % 42;
            String role = "";
            if (slot >= 11) {
                // bench players: first position flag set in the unit's stat record
                for (int bit = 0; bit < 4; bit++) {
                    if ((statTable[0 + slot * 14 + 7] & 7) == 0 && bit == 0) {
                        role = UI_STRINGS[225];
                        break;
                    }
                    // Shift binds looser than minus, so this tests 1 << (bit - 1). For bits 1..3
                    // that is flags 1, 2 and 4; bit 0 was handled by the check above.
                    if ((statTable[0 + slot * 14 + 7] & 1 << bit - 1) != 0) {
                        role = UI_STRINGS[225 + bit];
                        break;
                    }
                }
            } else {
                role = UI_STRINGS[225 + Board.boards[0].slots[slot].roleId];
            }
            int textColor = 5;
            if (slot == selectedSlot) {
                textColor = 2;
            } else if (slot == activeSlot && (!canScroll || canMove)) {
                textColor = 1;
            } else if (slot > 10) {
                textColor = 6;
            } else if (Board.currentBoard.slots[slot].state == 1) {
                textColor = 0;
            }
            drawTextLine(screenGraphics, role, 7, rowY - 1, 2, 1, textColor);
            // Only the highlighted row scrolls, and only when the name is wider than the 33-pixel
            // column.
            if (slot == activeSlot && (!canScroll || canMove) && measureText(squadNames[0][unitId], 2) > 33) {
                // scrolling marquee for a name that does not fit
                clipLeft = 27;
                clipRight = 66;
                clipEnabled = true;
                textWidth2 = drawTextLine(screenGraphics, squadNames[0][unitId], pauseTimer, rowY - 1, 2, 1, textColor);
                pauseTimer -= 3;
                clipEnabled = false;
                // The name scrolls left 3 pixels per frame. Once its right end passes x 30 it
                // restarts at the clip's right edge and raises hasAlert.
                if (pauseTimer + textWidth2 < 30) {
                    pauseTimer = clipRight;
                    hasAlert = true;
                }
            } else {
                clipLeft = 23;
                clipRight = 61;
                clipEnabled = true;
                drawTextLine(screenGraphics, squadNames[0][unitId], 26, rowY - 1, 2, 1, textColor);
                clipEnabled = false;
            }
            tempBuffer.delete(0, tempBuffer.length());
            if (slot < 11) {
                int fitness;
                // Only a starter still holding its own unit shows fitness from its score: 99 minus
                // half the score clamped to 0..99, for example score 40 gives 79%. A substituted
                // slot shows 99%.
                if ((fitness = 99 - (tempInts[slot] > 10 ? 0 : clamp(Board.currentBoard.slots[slot].score, 0, 99) >> 1)) < 10) {
                    tempBuffer.append('0');
                }
                tempBuffer.append(fitness);
                tempBuffer.append("%");
            } else if (canMove) {
                tempBuffer.append("--%");
            } else {
                tempBuffer.append("99%");
            }
            drawTextLine(screenGraphics, tempBuffer.toString(), 91, rowY - 1, 2, 4, textColor);
            int iconX = 93 - percentWidth - 6 - 9;
            rowY--;
            // The 9x9 clip shows one cell of a vertical strip of 9-pixel icons; the negative y
            // offset picks the row. Rank above 1 uses row 5, rank 1 uses row 4, otherwise iconType
            // 0..3 uses rows 0..3. The rowY decrement moves the cell up one pixel and is undone
            // below.
            screenGraphics.setClip(iconX, rowY, 9, 9);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(iconX, rowY, 9, 9);
            byte iconType = statTable[0 + unitId * 14 + 4];
            if (slot < 11 && tempInts[slot] < 11 && Board.currentBoard.slots[slot].rank > 0) {
                screenGraphics.drawImage(iconImage, iconX, rowY - 9 * (Board.currentBoard.slots[slot].rank > 1 ? 5 : 4), 20);
            } else if (iconType == 0) {
                screenGraphics.drawImage(iconImage, iconX, rowY, 20);
            } else if (iconType == 1) {
                screenGraphics.drawImage(iconImage, iconX, rowY - 9, 20);
            } else if (iconType == 2) {
                screenGraphics.drawImage(iconImage, iconX, rowY - 18, 20);
            } else {
                screenGraphics.drawImage(iconImage, iconX, rowY - 27, 20);
            }
            rowY++;
            screenGraphics.setClip(0, 0, 176, 220);
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(5, rowY + 13 - 4, 92, rowY + 13 - 4);
            rowY += 13;
        }
        screenGraphics.setColor(16777215);
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.drawLine(24, 55, 24, 195);
        // These two dividers border the 9-pixel icon column computed from percentWidth in the loop
        // above.
        int iconLeft = 93 - percentWidth - 7 - 9;
        screenGraphics.drawLine(iconLeft, 55, iconLeft, 195);
        int iconRight = 93 - percentWidth - 6;
        screenGraphics.drawLine(iconRight, 55, iconRight, 195);
        screenGraphics.setClip(0, 0, 176, 220);
        drawBevelOutline(98, 51, 71, 143, 4, 7104883);
        if (!compactView) {
            drawBevelFilled(102, 55, 63, currentMap.getHeight(), 4, 15394538, false);
        } else {
            drawBevelFilled(102, 55, 63, 135, 4, 15394538, false);
        }
        // The map is scaled by 352/256 and 281/256; a 64-pixel width becomes 88, giving a left
        // edge of (275-88)/2 = 93.
        int mapWidth = currentMap.getWidth() * 352 >> 8;
        int mapHeight = currentMap.getHeight() * 281 >> 8;
        setBounds((275 - mapWidth) / 2, 58 - mapHeight + currentMap.getHeight() + 2, mapWidth, mapHeight);
        // Anchor 17 is TOP|HCENTER, so the map is centred on x 137. Anchor 20 used elsewhere is
        // TOP|LEFT.
        screenGraphics.drawImage(currentMap, 137, 58, 17);
        for (int index = 0; index < 11; index++) {
            Slot slot;
            int role = (slot = Board.boards[0].slots[index]).roleId;
            computePoint(0, -(-16 + (slot.spriteW + 16) / 2 << 5), slot.spriteH << 5);
            if (Board.currentBoard.slots[index].state == 0) {
                drawMenuEntry(boardOffsetX - 3, boardOffsetY - 3, role, index == activeSlot && !canScroll);
            }
        }
        String traits = "";
        int activeUnit = tempInts[activeSlot] % 42;
        if (!cutscene) {
            screenGraphics.setClip(117, 1, 32, 40);
            drawPortraitBackdrop();
        }
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(13816534);
        screenGraphics.fillArc(117, 33, 32, 16, 0, 360);
        Animation.portrait.visible = true;
        Animation.portrait.reset();
        // idle sway: frames 0..4 then back, mirrored on the way back
        int pose;
        // The 400-tick cycle has 8 steps of 50 ticks. Steps 5..7 fold back to poses 3..1 with the
        // sprite flipped, and the +200 offset makes counter 0 start at pose 4.
        if ((pose = (counter + 200) % 400 / 50) > 4) {
            pose = 8 - pose;
            Animation.portrait.flipped = true;
        } else {
            Animation.portrait.flipped = false;
        }
        Animation.portrait.setAnimation(79 + pose, false);
        byte kit;
        if (canScroll) {
            kit = 0;
        } else if ((statTable[0 + activeUnit * 14 + 7] & 7) == 0) {
            kit = 2;
        } else {
            kit = statTable[activeUnit * 14 + 9];
        }
        Animation.portrait.sprites.draw(screenGraphics, 133, 41, Animation.portrait.flipped, Animation.portrait.mirrored,
                Animation.portrait.frame, kit);
        for (int bit = 0; bit < 8; bit++) {
            if ((statTable[activeUnit * 14 + 6] & 1 << bit) != 0) {
                traits = new StringBuffer().append(traits).append("  | ").append(UI_STRINGS[230 + bit]).append(UI_STRINGS[457]).toString();
            }
        }
        int statOffset = 0 + activeUnit * 14;
        if (!compactView) {
            drawBevelFilled(102, 154, 63, 32, 4, 15394538, false);
            if (!traits.equals("")) {
                drawTitleBox(traits.trim(), 110, 175, 56, 13);
            }
            drawHexagon(138, 126, 16, activeSlot == 0 || activeSlot == 11);
            drawShapeFromTable(138, 126, 1, statTable, statOffset, 1, 16777215);
            int frames = Animation.panelAnim.sprites.frameCount(34);
            Animation.panelAnim.sprites.drawFrame(screenGraphics, 34, counter % frames, 161, 121, 0, 0);
            if (selectedSlot != -1) {
                int selectedOffset = 0 + tempInts[selectedSlot] % 42 * 14;
                int sameSlot = activeSlot == selectedSlot ? 1 : 0;
                drawShapeFromTableColored(138, 126, 1, statTable, selectedOffset, 2, 16777215, 49139);
                if (sameSlot == 0) {
                    drawBlendedRow(138, 126, 1, statTable, statTable, selectedOffset, statOffset);
                }
            }
            String positions = "";
            for (int bit = 0; bit < 4; bit++) {
                if ((statTable[0 + activeUnit * 14 + 7] & 7) == 0 && bit == 0) {
                    positions = new StringBuffer().append(positions).append(UI_STRINGS[225]).toString();
                } else if ((statTable[0 + activeUnit * 14 + 7] & 1 << bit - 1) != 0) {
                    if (positions != UI_STRINGS[466]) {
                        positions = new StringBuffer().append(positions).append(' ').toString();
                    }
                    positions = new StringBuffer().append(positions).append(UI_STRINGS[225 + bit]).toString();
                }
            }
            drawTextLine(screenGraphics, positions, 133, 158, 2, 2, 5);
            byte injury;
            if ((injury = statTable[0 + activeUnit * 14 + 12]) != 0) {
                drawTextLine(screenGraphics, UI_STRINGS[125 + injury - 1], 136, 168, 2, 2, 7);
            }
        } else {
            drawStatsTable(statTable, statOffset, activeSlot == 0 || activeSlot == 11);
        }
        drawCenteredUnit(47, 125, 85, 0);
    }

    private static void drawStatsTable(byte[] stats, int offset, boolean isKeeper) {
        Object placeholder = null;
        byte[] statIndices = dataTypeThree;
        // The keeper variant swaps labels 175 and 178 for 177 and 174.
        int[] labels = {175 + (isKeeper ? 2 : 0), 176, 174 + (isKeeper ? 0 : 4), 173, 180, 179};
        int compareOffset = offset;
        if (selectedSlot != -1) {
            compareOffset = 0 + tempInts[selectedSlot] % 42 * 14;
        }
        for (int row = 0; row < 6; row++) {
            drawTextLine(screenGraphics, UI_STRINGS[labels[row]], 136, 100 + row * 16, 2, 2, 4);
            if (selectedSlot != -1) {
                int ownColor = 4;
                int otherColor = 4;
                // Colour 7 marks whichever side has the lower stored value, which means the higher
                // displayed number.
                if (stats[statIndices[row] + offset] < stats[statIndices[row] + compareOffset]) {
                    ownColor = 7;
                } else if (stats[statIndices[row] + offset] > stats[statIndices[row] + compareOffset]) {
                    otherColor = 7;
                }
                // STAT_LETTERS only has indices 0..7, so a stored stat must stay within 0..7. A
                // lower stored value shows a higher number: 0 shows 95 and 7 shows 60.
                drawTextLine(screenGraphics, new StringBuffer().append("").append(STAT_LETTERS[7 - stats[statIndices[row] + compareOffset]]).toString(), 103,
                        110 + row * 16 - 2, 2, 1, otherColor);
                drawTextLine(screenGraphics, new StringBuffer().append("").append(STAT_LETTERS[7 - stats[statIndices[row] + offset]]).toString(), 169,
                        110 + row * 16 - 2, 2, 4, ownColor);
                // Adding 3 to each value keeps the divisor in drawRatioBar at 6 or more for stats
                // in 0..7. For example, stats 2 and 5 give 5*41/13 = 15 pixels of the first
                // colour.
                drawRatioBar(116, 110 + row * 16, 3 + stats[statIndices[row] + offset], 3 + stats[statIndices[row] + compareOffset]);
            } else {
                drawTextLine(screenGraphics, new StringBuffer().append("").append(STAT_LETTERS[7 - stats[statIndices[row] + compareOffset]]).toString(), 103,
                        110 + row * 16 - 2, 2, 1, 4);
                // Stat 0 fills all 10 segments and stat 7 fills 3.
                drawSegmentBar(116, 110 + row * 16, 1, 10 - stats[statIndices[row] + offset]);
            }
        }
    }

    private static void drawSegmentBar(int barX, int barY, int colorMode, int progress) {
        int color = colorMode == 0 ? 255 : 16776960;
        int step = colorMode == 0 ? 6144 : -6144;
        screenGraphics.setClip(barX - 1, barY - 1, 43, 6);
        for (int segment = 0; segment < 10; segment++) {
            if (segment < progress) {
                // 6144 raises or lowers only the green byte by 24 per segment. Mode 0 runs from
                // pure blue to 216 green at segment 9; mode 1 runs from yellow down to 39 green.
                screenGraphics.setColor(color + segment * step);
                screenGraphics.fillRect(barX + segment * 4, barY, 4, 4);
            }
            screenGraphics.setColor(0);
            screenGraphics.drawLine(barX + segment * 4, barY, barX + segment * 4, barY + 4 - 1);
        }
        screenGraphics.setColor(0);
        screenGraphics.drawLine(barX + 41 - 1, barY - 1, barX + 41 - 1, barY + 4);
        screenGraphics.drawRect(barX, barY - 1, 40, 5);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawRatioBar(int barX, int barY, int currentVal, int maxVal) {
        // This splits the 41-pixel bar in proportion; the first value takes the left part and the
        // rest takes the remainder. The sum must not be zero.
        int split = currentVal * 41 / (currentVal + maxVal);
        screenGraphics.setClip(barX - 1, barY - 1, 43, 6);
        screenGraphics.setColor(16711680);
        screenGraphics.fillRect(barX, barY, split, 4);
        screenGraphics.setColor(65280);
        screenGraphics.fillRect(barX + split, barY, 41 - split, 4);
        screenGraphics.setColor(0);
        screenGraphics.drawLine(barX + split, barY - 1, barX + split, barY + 4);
        screenGraphics.drawRect(barX, barY - 1, 40, 5);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    public static void moveSlot(int team, int from, int to) {
        // Stat records are 14 bytes per unit and 21 units per team, so a team's block is 294
        // bytes. Name and stat swaps must stay in step with each other.
        int fromOffset = team * 294 + from * 14;
        int toOffset = team * 294 + to * 14;
        // Only moves out of a starting slot do anything; a move from bench index 11 or above is
        // ignored.
        if (from < 11) {
            Slot slot = Board.boards[team].slots[from];
            if (to < 11) {
                Board.swap(slot, Board.boards[team].slots[to]);
            } else {
                for (int k = 0; k < 14; k++) {
                    byte tmp = statTable[fromOffset + k];
                    statTable[fromOffset + k] = statTable[toOffset + k];
                    statTable[toOffset + k] = tmp;
                }
                String name = squadNames[team][from];
                squadNames[team][from] = squadNames[team][to];
                squadNames[team][to] = name;
                byte fromIndex = -1;
                byte toIndex = -1;
                if (screenState != 2 || canMove) {
                    for (byte k = 0; k < 21; k++) {
                        if (formationOrder[team * 21 + k] == from) {
                            fromIndex = k;
                        }
                        if (formationOrder[team * 21 + k] == to) {
                            toIndex = k;
                        }
                    }
                    byte tmp = formationOrder[team * 21 + fromIndex];
                    formationOrder[team * 21 + fromIndex] = formationOrder[team * 21 + toIndex];
                    formationOrder[team * 21 + toIndex] = tmp;
                }
                // A starter replaced from the bench loses its rank, and its stats are recomputed
                // for the current minute.
                slot.rank = 0;
                slot.refreshStats(minutes);
            }
            slot.turnFlag = minutes - 1;
            slot.refreshTurn(minutes);
        }
    }

    public static void trySwapSlots(int team, int first, int second) {
        if (first != second && (first < 11 || second < 11)) {
            if (first > second) {
                int tmp = first;
                first = second;
                second = tmp;
            }
            int base = 21 * team;
            // A bench move needs a substitution left, a bench entry not already spent (42 or
            // above), and the starter's slot in state 0.
            if (second >= 11 && (freeCounts[team] == 0 || tempInts[base + second] >= 42 || Board.boards[team].slots[first].state != 0)) {
                return;
            }
            // This rejects any pairing that moves a starter into or out of index 0 or 11 unless
            // the other index is also 0 or 11. For example, 0 and 5 give (11*16)%121 = 55 and are
            // refused, while 0 and 11 give (11*22)%121 = 0 and are allowed.
            if (first * second % 11 == 0 && (first + 11) * (second + 11) % 121 != 0) {
                return;
            }
            // Outside live play, team 0 swaps straight away with no substitution bookkeeping.
            if (team != 1 && !canMove) {
                moveSlot(team, first, second);
                return;
            }
            // In play, two starter slots swap places. Any bench entry that points at either slot
            // is redirected, so the links between the two lists stay both ways.
            if (team != 1 && second < 11) {
                byte firstValue = tempInts[first];
                byte secondValue = tempInts[second];
                moveSlot(0, first, second);
                if (firstValue >= 11) {
                    tempInts[firstValue] = (byte) second;
                    tempInts[second] = firstValue;
                    tempInts[first] = secondValue >= 11 ? secondValue : (byte) first;
                }
                if (secondValue >= 11) {
                    tempInts[secondValue] = (byte) first;
                    tempInts[first] = secondValue;
                    tempInts[second] = firstValue >= 11 ? firstValue : (byte) second;
                }
                Board.currentBoard.slots[first].resetSlot();
                Board.currentBoard.slots[second].resetSlot();
                return;
            }
            // This counts bench entries that are linked to a starter (below 11) or spent (42 and
            // above), stopping at 3. At 3, a new pairing of an unlinked starter with a bench unit
            // is refused.
            byte freeSlots = 0;
            for (int k = 0; k < 10; k++) {
                if (tempInts[base + 11 + k] < 11 || tempInts[base + 11 + k] >= 42) {
                    freeSlots++;
                }
                if (freeSlots > 2) {
                    break;
                }
            }
            if (freeSlots > 2 && tempInts[base + first] < 11 && tempInts[base + second] > 10) {
                return;
            }
            byte target;
            if ((target = tempInts[base + first]) > 10 && target != second) {
                tempInts[base + first] = tempInts[base + target];
                tempInts[base + target] = target;
            }
            if (target != second && tempInts[base + second] < 11) {
                moveSlot(team, tempInts[base + first], tempInts[base + second]);
            } else {
                byte tmp = tempInts[base + first];
                tempInts[base + first] = tempInts[base + second];
                tempInts[base + second] = tmp;
            }
            lastMoveGroup = team;
            return;
        }
    }

    public static void assignSlots(int team) {
        int remaining = freeCounts[team];
        int base = 21 * team;
        for (int k = 0; k < 10; k++) {
            if (tempInts[base + 11 + k] < 11) {
                // Committed substitutions fill three entries per team in order. With freeCounts at
                // 3 the first goes to 3*team+0, then +1 and +2. In tempBytes the outgoing ids use
                // 6*team+3..5 and the incoming ids use 6*team+0..2.
                highlightIds[3 * team + 3 - freeCounts[team]] = tempInts[base + 11 + k];
                tempBytes[6 * team + 6 - freeCounts[team]] = tempInts[base + 11 + k];
                freeCounts[team]--;
                // This marks the bench entry as spent: any value of 42 or more fails the check in
                // trySwapSlots, and 53+k % 42 still gives this bench unit's own index 11+k.
                tempInts[base + 11 + k] = (byte) (53 + k);
            } else if (tempInts[base + 11 + k] < 42) {
                tempInts[base + 11 + k] = (byte) (11 + k);
            }
        }
        // Starter entries above 10 record which unit came on, then every starter entry resets to
        // its own index.
        for (int k = 0; k < 11; k++) {
            if (tempInts[base + k] > 10) {
                tempBytes[6 * team + 3 - remaining] = tempInts[base + k];
                remaining--;
            }
            tempInts[base + k] = (byte) k;
        }
    }

    private static void drawPageList() {
        screenGraphics.setClip(0, 0, 176, 220);
        drawBevelOutline(5, 38, 162, 113, 4, 7104883);
        drawBevelFilled(5, 56, 162, 93, 4, 13816534, true);
        String title;
        if (boardMode == 1) {
            int unusedIndex = 0;
            int firstStage;
            if (currentScreen == 115 && (matchType != 3 || !canAdvance)) {
                firstStage = 4;
            } else {
                firstStage = 3;
            }
            if (!hasProfile) {
                title = UI_STRINGS[210];
            } else {
                title = UI_STRINGS[211 + stageIndex - firstStage];
            }
        } else {
            title = UI_STRINGS[29];
        }
        drawButton(13, 40, title, 1, 1, 2, false);
        pageRowCount = 0;
        // Each entry is 4 shorts: two ids at 0..1 and two scores at 2..3. The list ends at a -1 id
        // or at cellCount/2 rows, whichever comes first.
        while (pageRowCount < cellCount >> 1 && pageEntries[pageRowCount * 4] != -1) {
            pageRowCount++;
        }
        pageRowY = pageScroll;
        for (int row = 0; row < pageRowCount; row++) {
            // Without a profile in mode 1, every pair of rows gets a group header lettered A, B
            // and so on, which adds 28 pixels.
            if (row % 2 == 0 && !hasProfile && boardMode == 1) {
                pageRowY += 24;
                if (pageRowY > 55 + charWidths[2] && pageRowY < 138 - charWidths[2]) {
                    drawTextLine(screenGraphics, new StringBuffer().append(UI_STRINGS[209]).append(" ").append((char) (65 + (row >> 1))).toString(), 25,
                            pageRowY + 3, 2, 1, 5);
                }
                pageRowY += 4;
            }
            pageRowY += 15;
            // Rows are drawn only inside the visible band 67..138.
            if (pageRowY > 67 && pageRowY < 138) {
                // which of the two entries is drawn on the left
                int side = 0;
                if (matchType == 3) {
                    if (currentScreen == 115) {
                        // side picks which of the two entries goes on the left; its score is taken
                        // from 2+side and the other entry's score from 3-side.
                        side = canAdvance && stageIndex >= 3 || stageIndex == 1 && !canAdvance || stageIndex == 2 || stageIndex == 7 ? 0 : 1;
                    } else {
                        side = canAdvance && stageIndex < 6 ? 1 : 0;
                    }
                }
                // The entry matching currentIds[0] blinks, shown for 5 ticks and hidden for 5.
                if (pageEntries[row * 4 + side] != currentIds[0] || counter % 10 < 5) {
                    drawGlyph(screenGraphics, cardTypes[pageEntries[row * 4 + side]], 25, pageRowY);
                    drawBoxFrame(screenGraphics, 25, pageRowY);
                }
                drawTextLine(screenGraphics, unitNames[cardTypes[pageEntries[row * 4 + side]]], 44, pageRowY + 3, 2, 1, 5);
                if (pageEntries[row * 4 + (1 - side)] != currentIds[0] || counter % 10 < 5) {
                    drawGlyph(screenGraphics, cardTypes[pageEntries[row * 4 + (1 - side)]], 138, pageRowY);
                    drawBoxFrame(screenGraphics, 138, pageRowY);
                }
                drawTextLine(screenGraphics, unitNames[cardTypes[pageEntries[row * 4 + (1 - side)]]], 132, pageRowY + 3, 2, 4, 5);
                if (currentScreen == 115) {
                    drawTextLine(screenGraphics, new StringBuffer().append(pageEntries[row * 4 + 2 + side]).append(UI_STRINGS[462]).append(pageEntries[row * 4 + 3 - side])
                            .toString(), 89, pageRowY + 3, 2, 2, 5);
                } else {
                    drawTextLine(screenGraphics, UI_STRINGS[463], 88, pageRowY + 3, 2, 2, 5);
                }
            }
        }
        // The list scrolls up one pixel per frame. It restarts at 120 once its estimated height
        // has passed y 31; for example, 4 rows without headers span 72, so it restarts below -41.
        pageScroll--;
        if (pageScroll + pageRowCount * (!hasProfile && boardMode == 1 ? 3 : 2) * 18 / 2 < 31) {
            pageScroll = 120;
        }
    }
}
