import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All state is static and shared by every screen; drawing assumes a fixed 176x220 area.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static long frameTime = 0L;
    public static int gameMode = 1;
    public static int loadProgress = 0;
    public static boolean active = true;
    private static Graphics graphics;
    public static boolean needsRepaint;
    public static String[] strings;
    public static int screenState;
    private static byte[] resourceData;
    private static byte[] spriteData;
    public static int currentScreen;
    private static boolean messageShown;
    private static boolean messageConfirmed;
    private static Image backgroundImage;
    private static SpriteActor splashSprite;
    private static Animation activeAnimation;
    private static Image titleImage;
    private static Image menuImage;
    private static Image scanlineImage;
    private static Image toggleOnImage;
    private static Image toggleOffImage;
    private static Image iconImage;
    public static int playCount = 0;
    public static byte[] tableData;
    private static int rowCount = 0;
    private static int scrollY = 0;
    private static int rowY = 0;
    private static boolean knockoutPhase = false;
    public static String goalText;
    public static int goalSide = -1;
    private static int clipWidth;
    private static int clipHeight;
    private static int tickerX = 0;
    private static int textWidth = 0;
    private static String tickerText;
    private static boolean clipEnabled = false;
    public static int clipLeft;
    public static int clipRight;
    private static int altScrollX = 0;
    public static int scrollTop = 0;
    private static boolean firstRun = true;
    private static boolean resetPending = false;
    public static byte[][][] levelInfo;
    private static int[] hintIndex = new int[1];
    private static int blinkCounter;
    private static int menuSelection;
    private static int[] highlightedSlots = new int[2];
    public static boolean matchActive = false;
    public static boolean isLoading = false;
    private static boolean isDirty = false;
    private static int[] menuStringIds;
    private static boolean tickerWrapped;
    public static int viewX;
    public static int viewY;
    public static int countLimit = 5;
    public static String genericScorerName = null;
    public static byte[] fontMetrics;
    public static int animFrame;
    public static int loadingContext;
    private static byte[] goalEvents;
    private static String[] teamNames;
    public static String[] fixtureNames;
    public static String[][] playerNames;
    public static byte[] playerData;
    private static short[] slotTeams;
    private static int tournamentRound;
    private static short[] fixtures;
    private static int competitionType;
    private static int competitionStep;
    private static boolean stepComplete;

    private static void drawFixtures() {
        short flagTeam = -1;
        graphics.setClip(0, 0, 176, 220);
        drawBevelOutline(5, 38, 162, 113, 4, 7104883);
        drawBevelFilled(5, 56, 162, 93, 4, 13816534, true);
        if (competitionType == 4) {
            int index = 0;
            int offset;
            if (currentScreen == 115 && (competitionStep != 3 || !stepComplete)) {
                offset = 4;
            } else {
                offset = 3;
            }
            if (!knockoutPhase) {
                drawButton(13, 40, strings[210], 1, 1, 2, false);
            } else {
                // The round title index shifts with offset, so round 19 with offset 4 gives
                // strings[211].
                drawButton(13, 40, strings[211 + tournamentRound - 15 - offset], 1, 1, 2, false);
            }
        }
        rowCount = 0;
        // Rounds up to 14 list 28 fixtures and rounds 15 to 18 list 8. Later rounds stop at the
        // first row whose home slot is -1, with at most 4 rows.
        if (tournamentRound <= 14) {
            rowCount = 28;
        } else if (tournamentRound <= 18) {
            rowCount = 8;
        } else {
            while (rowCount < 4 && fixtures[rowCount * 4] != -1) {
                rowCount++;
            }
        }
        rowY = scrollY;
        for (int row = 0; row < rowCount; row++) {
            // group header before each group of fixtures
            if (row % (tournamentRound > 14 ? 2 : 4) == 0 && !knockoutPhase
                    && (competitionType == 1 || competitionType == 4)) {
                rowY += 24;
                if (rowY > 55 + fontMetrics[2] && rowY < 138 - fontMetrics[2]) {
                    drawTextLine(graphics, new StringBuffer().append(strings[209]).append(" ")
                            .append((char) (65 + (row >> (tournamentRound > 14 ? 1 : 2)))).toString(), 25, rowY + 3,
                            2, 1, 4);
                }
                rowY += 4;
            }
            rowY += 15;
            // Only rows between y 67 and 138 are drawn, but every row still advances rowY.
            if (rowY > 67 && rowY < 138) {
                // A fixture with an empty slot (-1) is remembered by its filled team. That team is
                // then drawn alone, with strings[430], on the fourth row of the group.
                if (slotTeams[fixtures[row * 4 + 1]] == -1 || slotTeams[fixtures[row * 4 + 0]] == -1) {
                    flagTeam = slotTeams[fixtures[row * 4 + 1]] == -1 ? slotTeams[fixtures[row * 4 + 0]]
                            : slotTeams[fixtures[row * 4 + 1]];
                }
                if (row % 4 == 3 && flagTeam != -1 && tournamentRound < 15) {
                    if (fixtures[row * 4 + 1] != highlightedSlots[0] && fixtures[row * 4 + 0] != highlightedSlots[0]
                            || blinkCounter % 10 < 5) {
                        drawGlyph(graphics, flagTeam, 25, rowY);
                        drawBoxFrame(graphics, 25, rowY);
                    }
                    drawTextLine(graphics, strings[430], 44, rowY + 3, 2, 1, 4);
                    flagTeam = -1;
                } else {
                    if (fixtures[row * 4 + 0] != highlightedSlots[0] || blinkCounter % 10 < 5) {
                        drawGlyph(graphics, slotTeams[fixtures[row * 4 + 0]], 25, rowY + 2);
                        drawBoxFrame(graphics, 25, rowY + 2);
                    }
                    drawTextLine(graphics, teamNames[slotTeams[fixtures[row * 4 + 0]]], 44, rowY + 3, 2, 1, 4);
                    if (fixtures[row * 4 + 1] != highlightedSlots[0] || blinkCounter % 10 < 5) {
                        drawGlyph(graphics, slotTeams[fixtures[row * 4 + 1]], 138, rowY + 2);
                        drawBoxFrame(graphics, 138, rowY + 2);
                    }
                    drawTextLine(graphics, teamNames[slotTeams[fixtures[row * 4 + 1]]], 132, rowY + 3, 2, 4, 4);
                    if (currentScreen == 115) {
                        drawTextLine(graphics, new StringBuffer().append(fixtures[row * 4 + 2 + 0]).append(strings[462])
                                .append(fixtures[row * 4 + 3 - 0]).toString(), 89, rowY + 3, 2, 2, 4);
                    } else {
                        drawTextLine(graphics, strings[463], 88, rowY + 3, 2, 2, 4);
                    }
                }
            }
        }
        scrollY--;
        // Restarts the scroll once the whole list has passed. With 28 group rows and factor 2 the
        // span is 28*2*18/2 = 504, so scrollY jumps back to 100 once it falls below -304.
        if (scrollY + rowCount * (!knockoutPhase && competitionType == 4 ? 3 : 2) * 18 / 2
                < (tournamentRound > 14 ? 55 : 200)) {
            scrollY = 100;
        }
    }

    public static void updateGoalText() {
        int goalIndex;
        // At least one goal must have been counted, because with none the index would be -1.
        // goalEvents holds up to 100 records of 6 bytes: byte 1 is the player id and byte 3 the
        // minute. Goals past the hundredth reuse record 99.
        if ((goalIndex = GameState.homeTeam.goals + GameState.awayTeam.goals - 1) > 99) {
            goalIndex = 99;
        }
        // When bytes 0 and 2 differ, the side comes from byte 2 and strings[428] is appended to
        // the name.
        if (goalEvents[goalIndex * 6] != goalEvents[goalIndex * 6 + 2]) {
            if (goalEvents[goalIndex * 6 + 2] == 0) {
                goalSide = 0;
                goalText = getScorerName(goalIndex, goalSide);
            } else {
                goalSide = 1;
                goalText = playerNames[1][goalEvents[goalIndex * 6 + 1]];
            }
            goalText = new StringBuffer().append(goalText).append(strings[428]).toString();
        } else if (goalEvents[goalIndex * 6] == 0) {
            goalSide = 0;
            goalText = getScorerName(goalIndex, goalSide);
        } else {
            goalSide = 1;
            goalText = playerNames[1][goalEvents[goalIndex * 6 + 1]];
        }
        goalText = new StringBuffer().append(goalText).append(" ").append(goalEvents[goalIndex * 6 + 3]).append("'")
                .toString();
    }

    private static String getScorerName(int goalIndex, int side) {
        for (int i = 0; i < (competitionType == 4 ? 21 : 21); i++) {
            // Player ids are matched against byte 8 of the 14-byte playerData records. Only the
            // side equal to homeTeam.side gets a real name; the other side gets genericScorerName,
            // which starts as null. If no id matches, the result is "".
            if (goalEvents[goalIndex * 6 + 1] == playerData[0 + i * 14 + 8]) {
                if (side != GameState.homeTeam.side) {
                    return genericScorerName;
                }
                return new StringBuffer().append(playerNames[side][i]).append(" ").toString();
            }
        }
        return "";
    }

    private static void drawToggle(int x, int y, int state) {
        // clipWidth and clipHeight must be set before this is called.
        graphics.setClip(x, y, clipWidth, clipHeight);
        if (state == 1) {
            graphics.drawImage(toggleOnImage, x, y, 0);
            return;
        }
        graphics.drawImage(toggleOffImage, x, y, 0);
    }

    private static void drawBackdrop(boolean skipView, boolean withScanlines) {
        graphics.setClip(0, 0, 176, 220);
        // The match view is redrawn only during an active match that is not loading.
        if (!skipView && matchActive && !isLoading) {
            redrawView(viewX, viewY);
            updateFrame();
        }
        if (withScanlines && scanlineImage != null) {
            graphics.setClip(0, 0, 176, 220);
            // A scanline on every second row takes 110 draws.
            for (int y = 0; y < 220; y += 2) {
                graphics.drawImage(scanlineImage, 0, y, 0);
            }
        }
    }

    private static void drawDialog(String title, boolean showRightKey, boolean showLeftKey) {
        drawLogo(0, 0);
        resetClip();
        String trimmed;
        measureText(trimmed = title.trim(), 0);
        drawTextLine(graphics, trimmed, 5, 3, 0, 1, 0);
        // Soft-key frames shift by 3 on screen 3, and on screen 124 during a match.
        int frameOffset = currentScreen != 3 && (currentScreen != 124 || !matchActive) ? 0 : 3;
        if (showRightKey) {
            SpriteActor.hud.sprite.paintFrame(graphics, 8 + frameOffset, 0, 0, 206, 0, 0);
            drawTextLine(graphics, strings[currentScreen == 114 ? 446 : 279], 156, 219, 1, 10, 3);
        }
        if (showLeftKey) {
            SpriteActor.hud.sprite.paintFrame(graphics, 7 + frameOffset, 0, 0, 206, 0, 0);
            drawTextLine(graphics, strings[currentScreen == 120 ? 21 : 278], 20, 219, 1, 10, 3);
        }
    }

    private static void drawLogo(int x, int y) {
        int animation = 0;
        if (currentScreen == 3 || currentScreen == 124 && matchActive || currentScreen == 121 && matchActive) {
            animation = 1;
        }
        SpriteActor.hud.setAnimation(animation, false);
        SpriteActor.hud.sprite.paint(graphics, x, y, false, false, SpriteActor.hud.frame, 0);
    }

    private static void drawScrollingTitle() {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        // A black 17 px band with a 15 px coloured strip inside leaves a 1 px border above and
        // below.
        graphics.fillRect(0, 20, 176, 17);
        graphics.setColor(gameMode == 4 ? 4766212 : 1515606);
        graphics.fillRect(0, 21, 176, 15);
        graphics.setClip(0, 21, 176, 15);
        textWidth = drawTextLine(graphics, tickerText, tickerX, 28, 2, 17, 3);
        // Moves 3 px per frame. The text restarts at the right edge once it is wholly past the
        // left edge, and tickerWrapped is set.
        tickerX -= 3;
        if (tickerX + textWidth < 0) {
            tickerX = 176;
            tickerWrapped = true;
        }
        graphics.setClip(0, 0, 176, 220);
    }

    private static void drawTitleBox(String text, int x, int y, int width, int height) {
        clipLeft = x + 1;
        clipRight = x + width - 2;
        int frame = 12;
        // Frame 12 is used up to width 72, frame 13 up to 90, and frame 14 above that.
        if (width > 72) {
            if (width > 90) {
                frame = 14;
            } else {
                frame = 13;
            }
        }
        SpriteActor.hud.sprite.paintFrame(graphics, frame, 0, x, y + 2, 0, 0);
        // clipEnabled is raised only for this one text draw.
        clipEnabled = true;
        textWidth = drawTextLine(graphics, text, tickerX, y + height / 2, 2, 17, 4);
        clipEnabled = false;
        // Shares tickerX with drawScrollingTitle. The text moves 3 px per call and restarts at
        // clipRight once its end passes x+4.
        tickerX -= 3;
        if (tickerX + textWidth < x + 4) {
            tickerX = clipRight;
            tickerWrapped = true;
        }
    }

    private static void drawLabelBox(String text, int x, int y, int width, int height, int color) {
        graphics.setClip(0, 0, 176, 220);
        clipLeft = x;
        clipRight = x + width - 2;
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        // Keeps its own altScrollX, so it scrolls apart from tickerX. Font 3 goes with the
        // gameMode 4 colour.
        int font = color == 4766212 ? 3 : 4;
        textWidth = drawTextLine(graphics, text, altScrollX, y + height / 2, 2, 17, font);
        altScrollX -= 3;
        if (altScrollX + textWidth < x) {
            altScrollX = clipRight;
            tickerWrapped = true;
        }
    }

    private static int drawWrappedText(String text, int x, int y, int lineHeight, int unusedParam, int anchor,
            int font, int maxLines) {
        // unusedParam is ignored. Lines split on '^' and the step grows by 4/3.
        return drawWrappedLines(text, x, y, lineHeight, anchor, font, maxLines, false, false);
    }

    private static int drawWrappedLines(String text, int x, int y, int lineHeight, int anchor, int font, int maxLines,
            boolean splitOnSpace, boolean exactLineHeight) {
        int width = measureMaxLineWidth(text);
        int left = x;
        if ((anchor & 4) != 0) {
            left -= width;
        } else if ((anchor & 2) != 0) {
            left -= width >> 1;
        }
        // The left edge is clamped at 14 and text wraps before 162, leaving 14 px margins on the
        // 176 px screen.
        if (left < 14) {
            left = 14;
        }
        String wrapped = fitText(text, left, 162);
        if (!exactLineHeight) {
            // Scales the step by 4/3 in integer arithmetic, so 9 becomes 12.
            lineHeight = lineHeight * 4 / 3;
        }
        if (wrapped == null) {
            return 0;
        }
        int length = wrapped.length();
        int start = 0;
        int lines = 0;
        int highlighted = 0;
        while (start < length) {
            int end;
            // '^' (94) separates lines, or space (32) when splitOnSpace is set.
            if ((end = wrapped.indexOf(splitOnSpace ? 32 : 94, start)) == -1) {
                end = length;
            }
            if (y > 0 && y < 220) {
                String line = wrapped.substring(start, end);
                if (currentScreen == 119 || currentScreen == 113 || currentScreen == -1) {
                    // In texts over 300 characters, the second line starting with '-' gets the app
                    // property named by strings[492] appended. highlighted counts the earlier '-'
                    // lines.
                    if (highlighted == 1 && wrapped.length() > 300 && line != null && !line.equals("")
                            && line.trim().charAt(0) == '-') {
                        line = new StringBuffer().append(line).append(" ")
                                .append(((MIDlet) GloftRF08.instance).getAppProperty(strings[492])).toString();
                    }
                    graphics.setColor(16777215);
                    // lines starting with '-' are drawn highlighted
                    if (line.length() != 0 && line.charAt(0) == '-') {
                        graphics.setColor(16776960);
                        line = line.substring(1, line.length());
                    }
                }
                if (currentScreen != 119 && currentScreen != 121 && currentScreen != 113 && currentScreen != -1) {
                    int style = 2;
                    if ((!messageShown || !messageConfirmed) && currentScreen == 113) {
                        style = 1;
                    }
                    if (maxLines == -1) {
                        drawTextLine(graphics, line, x, y, style, anchor, font);
                    } else if (y >= scrollTop && y <= scrollTop + lineHeight * (maxLines - 1)) {
                        drawTextLine(graphics, line, x, y, style, anchor, font);
                    }
                } else if (y >= 56 && y <= 164 - fontMetrics[2] * 2) {
                    if (currentScreen != 119 && currentScreen != 113) {
                        if (currentScreen == -1) {
                            drawTextLine(graphics, line, x, y, 2, 1, 5);
                        } else {
                            drawTextLine(graphics, line, x, y, 2, 1, 5);
                        }
                    } else {
                        drawTextLine(graphics, line, x, y, 2, 2, 5);
                    }
                }
            }
            String segment;
            if ((currentScreen == 119 || currentScreen == 121 || currentScreen == 113 || currentScreen == -1)
                    && (segment = wrapped.substring(start, end)) != null && !segment.equals("")
                    && segment.trim().charAt(0) == '-') {
                highlighted++;
            }
            y += lineHeight;
            start = end + 1;
            lines++;
        }
        // Counts every line, whether it was drawn or not.
        return lines;
    }

    private static void drawPopup() {
        if (loadProgress == 0) {
            return;
        }
        graphics.setClip(0, 0, 176, 220);
        if (firstRun) {
            fillScreen(0);
            if (splashSprite != null) {
                splashSprite.sprite.paint(graphics, 88, 110, false, false, splashSprite.frame, 0);
            }
            // The first-run bar starts 43 of 73 full, so it is full at loadProgress 30.
            drawProgressBar(58, 165, 60, loadProgress + 43, 73);
            return;
        }
        // The full-screen fill runs only once per reset.
        if (resetPending) {
            fillScreen(29238);
            resetPending = false;
        }
        drawBevelOutline(19, 99, 138, 42, 4, 7104883);
        drawBevelFilled(19, 99, 138, 42, 4, 13816534, true);
        drawTextLine(graphics, strings[318], 88, 114, 2, 18, 5);
        if (loadProgress != 0) {
            drawProgressBar(48, 128, 80, loadProgress, 30);
        }
    }

    public static void drawInfoPanel(int progress, int total) {
        if (progress == 0) {
            return;
        }
        graphics.setClip(0, 0, 176, 220);
        // The black clear runs once, then waits for isDirty to be set again.
        if (isDirty) {
            fillScreen(0);
            isDirty = false;
        }
        drawBevelOutline(19, 99, 138, 42, 4, 7104883);
        drawBevelFilled(19, 99, 138, 42, 4, 13816534, true);
        drawTextLine(graphics, strings[318], 88, 114, 2, 18, 5);
        if (progress != 0) {
            drawProgressBar(48, 128, 80, progress, total);
        }
    }

    private static void drawMainMenu() {
        drawBevelOutline(8, 74, 156, 65, 4, 7170676);
        drawBevelFilled(8, 74, 156, 65, 4, 16777215, true);
        int frameCount = SpriteActor.hud.sprite.getFrameCount(4);
        // The cursor animation advances one frame every 2 loadProgress steps and sits on the
        // selected row, at y 100 or 120. The other icon takes the other row.
        SpriteActor.hud.sprite.paintFrame(graphics, 4, (loadProgress >> 1) % frameCount, 32,
                menuSelection == 0 ? 100 : 120, 0, 0);
        SpriteActor.hud.sprite.paintFrame(graphics, 2, 0, 32, menuSelection == 0 ? 120 : 100, 0, 0);
        graphics.setColor(16777215);
        drawTextLine(graphics, strings[399 + (currentScreen == 16 ? 1 : 0)], 88, 74 + fontMetrics[2], 1, 2, 4);
        menuStringIds = new int[]{238, 239};
        drawTextLine(graphics, strings[238], 88, 100 + fontMetrics[1] / 2, 1, 2, menuSelection == 0 ? 1 : 0);
        drawTextLine(graphics, strings[239], 88, 120 + fontMetrics[1] / 2, 1, 2, menuSelection == 1 ? 1 : 0);
        drawCommandBar(21, false);
    }

    private static String fitText(String text, int x, int maxX) {
        // Wraps only when the widest line would pass maxX.
        if (x + measureMaxLineWidth(text) > maxX) {
            text = wrapToWidth(text, maxX - x);
        }
        return text;
    }

    private static int measureMaxLineWidth(String text) {
        int i = 0;
        int lineStart = 0;
        int maxWidth = 0;
        // Text without '^' is measured as a single line.
        if (text.indexOf(94) == -1) {
            return measureText(text, 2);
        }
        for (; i < text.length(); i++) {
            if (text.charAt(i) == '^' || i == text.length() - 1) {
                String line = "";
                if (lineStart < i) {
                    line = text.substring(lineStart, i);
                }
                int width = measureText(line, 2);
                if (maxWidth < width) {
                    maxWidth = width;
                }
                lineStart = i + 1;
            }
        }
        return maxWidth;
    }

    /**
     * Joins each single '^' break into the text but keeps "^^" as a paragraph break, then refills
     * lines narrower than maxWidth. When a line is full it backs up to its last space. For example
     * "one^two" becomes "one two" before refilling.
     */
    private static String wrapToWidth(String text, int maxWidth) {
        int lineStart = 0;
        int lineEnd = 1;
        String result = "";
        int i = 0;
        // drop single line breaks, keeping words apart with a space
        while (i < text.length()) {
            if (i != 0 && i != text.length() - 1 && text.charAt(i - 1) != '^' && text.charAt(i) == '^'
                    && text.charAt(i + 1) != '^') {
                String head = text.substring(0, i);
                String tail = text.substring(i + 1, text.length());
                String separator = "";
                if (text.charAt(i - 1) != ' ' && text.charAt(i + 1) != ' ') {
                    separator = " ";
                    // Steps over the inserted space, so the scan resumes at the first character of
                    // the tail.
                    i++;
                }
                text = new StringBuffer().append(head).append(separator).append(tail).toString();
                continue;
            }
            i++;
        }
        int unused = 0;
        do {
            int width;
            if ((width = measureText(text.substring(lineStart, lineEnd), 2)) < maxWidth
                    && text.charAt(lineEnd) != '^') {
                lineEnd++;
            } else {
                if (text.charAt(lineEnd) != '^') {
                    if (text.charAt(lineEnd) == ' ') {
                        lineEnd--;
                    }
                    // Backs up to the last space in the line. A line with no space is cut mid-word
                    // at the width limit instead.
                    for (; lineEnd >= 0 && text.charAt(lineEnd) != ' '
                            && text.substring(lineStart, lineEnd).indexOf(32) != -1; lineEnd--) {}
                }
                result = new StringBuffer().append(result).append(text.substring(lineStart, lineEnd)).append("^")
                        .toString();
                // The next line starts after the break character and is at least one character
                // long.
                lineEnd = (lineStart = lineEnd + 1) + 1;
            }
        } while (lineEnd < text.length());
        int length = text.length();
        String wrapped;
        return wrapped = new StringBuffer().append(result).append(text.substring(lineStart, length)).toString();
    }

    private static void drawUnitInfo() {
        if (loadProgress == 0) {
            return;
        }
        fillScreen(5133);
        drawBevelOutline(14, 32, 146, 138, 4, 7104883);
        drawBevelFilled(14, 32, 146, 138, 4, 13816534, true);
        SpriteActor.hud.sprite.paintFrame(graphics, 31, 0, 33, 42, 0, 0);
        drawTextLine(graphics, strings[251], 88, 42 + fontMetrics[1] / 2 - 2, 1, 2, 1);
        int hint = hintIndex[0];
        String hintText;
        // Fewer lines start the hint lower: 2 lines start at 80 + 4*10 = 120.
        drawWrappedText(hintText = wrapToWidth(strings[319 + hint], 138), 88, 80 + (6 - countLines(hintText)) * 10,
                9, 1, 2, 5, -1);
        if (playCount >= 1 || gameMode != 10) {
            if (loadingContext == 2) {
                drawTextLine(graphics, strings[111], 88, 152, 2, 2, 5);
            } else if (loadingContext == 6) {
                drawTextLine(graphics, strings[109 + GameState.messageIndex], 88, 152, 2, 2, 5);
            } else if (loadProgress < 7) {
                if (fixtureNames[0] != null) {
                    drawTextLine(graphics, new StringBuffer().append(fixtureNames[0]).append(" ").append(strings[429])
                            .append(" ").append(fixtureNames[1]).toString(), 88, 152, 2, 2, 5);
                }
            } else if ((loadProgress - 7) / 3 < 11) {
                drawTextLine(graphics, playerNames[0][(loadProgress - 7) / 3], 88, 152, 2, 2, 5);
            }
        }
        drawProgressBar(48, 163, 80, loadProgress, 38);
        if (levelInfo != null && hint < levelInfo.length && levelInfo[hint] != null) {
            // Level animations are painted only under hints of at most 4 lines. Each record keeps
            // the animation index in byte 0, a short at byte 1, x in byte 3, a short y at byte 4
            // (drawn 41 px higher), the flag in byte 6 and the last paint argument in byte 7.
            if (countLines(hintText) <= 4) {
                for (int i = 0; i < levelInfo[hint].length; i++) {
                    Animation.instances[levelInfo[hint][i][0]]
                            .paint(graphics, levelInfo[hint][i][3] * 176 / 176,
                            (readShort(levelInfo[hint][i], 4) - 5) * 220 / 220 + 2 - 38,
                            levelInfo[hint][i][6] == 1, false, readShort(levelInfo[hint][i], 1), levelInfo[hint][i][7]);
                }
            }
            return;
        }
    }

    private static void drawProgressBar(int x, int y, int width, int value, int maxValue) {
        graphics.setClip(0, 0, 176, 220);
        if (firstRun) {
            graphics.setColor(1515606);
            graphics.fillRect(x, y + 2, width, 1 + (firstRun ? 1 : 0));
            graphics.setColor(16742144);
            if (value > maxValue) {
                value = maxValue;
            }
            // maxValue must be nonzero. Clamping value keeps the fill within width.
            graphics.fillRect(x, y + 2, value * width / maxValue, 1 + (firstRun ? 1 : 0));
            graphics.setColor(13421772);
            graphics.drawRect(x - 2, y, width + 3, 4 + (firstRun ? 1 : 0));
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(x, y, width, 4);
        graphics.setColor(0);
        graphics.drawRect(x, y, width - 1, 3);
        graphics.setColor(16742144);
        if (value > maxValue) {
            value = maxValue;
        }
        // The fill is inset by 1 px on each side: 15 of 30 on an 80 px bar fills 38 px. At value 0
        // the width is -2 and nothing is filled.
        graphics.fillRect(x + 1, y + 1, value * width / maxValue - 2, 2);
    }

    private static void drawButton(int x, int y, String text, int style, int font, int anchor, boolean highlighted) {
        graphics.setClip(0, 0, 176, 220);
        if (highlighted) {
            SpriteActor.hud.sprite.paintFrame(graphics, 16, 1, x, y, 0, 0);
            SpriteActor.hud.sprite.paintFrame(graphics, 14, 0, x + 29, y + 2, 0, 0);
        } else {
            SpriteActor.hud.sprite.paintFrame(graphics, 31, 0, x + 20, y + 1, 0, 0);
        }
        int textY = y + (style == 2 ? 3 : 2);
        // Anchor bit 2 centres the text on the screen at x 88 and ignores x.
        if ((anchor & 2) != 0) {
            drawTextLine(graphics, text, 88, textY, style, anchor, font);
            return;
        }
        drawTextLine(graphics, text, x, textY, style, anchor, font);
    }
}
