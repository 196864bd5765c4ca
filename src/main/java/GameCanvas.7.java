import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int screenState = 1;
    public static int animFrame4 = 0;
    private static Graphics screenGraphics;
    public static String[] strings;
    public static int currentScreen;
    private static Image backgroundImage3;
    private static Image buttonImage3;
    private static Image borderImage;
    private static Image ballImage;
    private static Image goalImage;
    public static int animStep = 0;
    public static int slideY = 0;
    public static int slideX = 0;
    public static int boardOffsetX = 0;
    public static int boardOffsetY = 0;
    public static int gameState;
    public static final byte[] indexTable = new byte[]{
        (byte) 4, (byte) 1, (byte) 2, (byte) 3, (byte) 5, (byte) 6, (byte) 9, (byte) 7, (byte) 8, (byte) 1
    };
    private static int scoreFrames = 0;
    public static boolean autoMode2;
    public static int boundLeft;
    public static int boundTop;
    public static int boundRight;
    public static int boundBottom;
    public static int cellSize;
    public static int cursorStep;
    public static int animOffset;
    public static int actionIndex;
    public static int bottomY;
    public static int timerValue;
    public static byte[] charWidths;
    public static String[] playerNames;
    private static int levelIndex2;
    private static int stageIndex;

    private static void drawBlendedRow(int x, int y, int flags,
            byte[] first, byte[] second, int firstOffset,
            int secondOffset) {
        byte[] merged = new byte[14];
        int i = 0;
        while (i < 14) {
            // Takes the larger byte of the two rows at each of the 14 positions. Both arrays need
            // at least offset + 14 entries.
            merged[i] =
                first[(i + firstOffset)] < second[(i
                        + secondOffset)] ? second[(i + secondOffset)]
                        : first[(i + firstOffset)];
            i++;
        }
        drawShapeFromTableColored(x, y, flags, merged,
                0, 0, 16777215, 9211071);
        // Leaves this colour selected for whatever draws next.
        screenGraphics.setColor(12811560);
    }

    public static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart and comes back negative.
        return value < 0 ? -value : value;
    }

    private static void scrollLine(int targetX, int y, int startStep,
            int inDuration, int outStart) {
        // Phases are counted from startStep. The line slides in up to inDuration, snaps to targetX
        // at inDuration + 2 and slides out from outStart. Nothing is drawn at step inDuration + 1.
        if ((animStep - startStep < inDuration + 1)
                && (animStep - startStep >= 0)) {
            screenGraphics.setClip(0, y - 1, 176, 2);
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(176 - slideX, y, 176 - slideX + 70,
                    y);
            if (176 - slideX - 1 > targetX) {
                // The step is half the travel distance; a targetX of 40 moves 68 px per frame.
                slideX += 176 - targetX >> 1;
            }
        } else if ((animStep - startStep > inDuration + 1)
                && (animStep - startStep < inDuration + 3)) {
            slideX = targetX;
        } else if ((animStep - startStep < inDuration + outStart + 1)
                && (animStep - startStep >= outStart)) {
            screenGraphics.setClip(0, y - 1, 176, 2);
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(slideX, y, slideX + 70, y);
            if (slideX < 176) {
                slideX += 176 - targetX >> 1;
            }
        }
        animStep += 1;
    }

    private static void drawWipe(int top, int height, int duration,
            int color) {
        // The wipe does nothing after duration + 20 steps until reset() zeroes animStep.
        if (animStep <= duration + 20) {
            int i = (height >> 1) / 4;
            screenGraphics.setClip(0, top, 176, height + 1);
            screenGraphics.setColor(0);
            if (animStep < duration) {
                // Each line grows 36 px per step from opposite sides, so it crosses the 176-px
                // width in five steps.
                screenGraphics.drawLine(0, top + slideY, animStep * 36,
                        top + slideY);
                screenGraphics.drawLine(176 - animStep * 36, top + height
                        - slideY, 176, top + height - slideY);
            } else {
                screenGraphics.drawLine(slideX, top + height / 2,
                        176, top + height / 2);
            }
            if (animStep > 4) {
                screenGraphics.setColor(color);
                screenGraphics.fillRect(0, top + 1 + slideY, 176,
                        height - 1 - slideY * 2);
                if ((animStep > duration - 6) && (animStep < duration)) {
                    slideY += i;
                }
                if (animStep > duration) {
                    // Moving the start of the middle line 88 px per step clears it after two
                    // steps.
                    slideX += 88;
                }
            }
            animStep += 1;
        }
    }

    /**
     * boundRight and boundBottom hold a width and a height, not edge coordinates. The top edge is
     * 40 px narrower than the bottom edge and inset 20 px, and the bottom edge sits 5 px above top
     * + height.
     */
    private static void setBounds(int left, int top, int width,
            int height) {
        boundLeft = left;
        boundTop = top;
        boundRight = width;
        boundBottom = height;
        cellSize = (boundLeft + 20);
        cursorStep = boundTop;
        animOffset = (boundRight - 40);
        actionIndex = boundLeft;
        bottomY = (boundTop + boundBottom - 5);
        timerValue = boundRight;
    }

    // Projects a field position onto the trapezoid; the result is left in boardOffsetX/boardOffsetY.
    private static void computePoint(int player, int depth, int lateral) {
        if ((player != GameState.currentPlayer)
                && ((screenState == 4) || (currentScreen == 135))) {
            // Mirrors the depth for the other player on screenState 4 or screen 135, so their end
            // of the field is drawn at the top.
            depth = 528 - depth;
        }
        // Depth 0..528 maps linearly onto the rows from cursorStep to bottomY; for example, with
        // 100 rows between them, depth 264 gives i = 50. bottomY must differ from cursorStep, so a
        // height of exactly 5 in setBounds divides by zero.
        int i = depth * (bottomY - cursorStep) * 2 / 1056;
        // The row width is interpolated from animOffset at the top edge to timerValue at the
        // bottom edge. A lateral value of ±336 reaches the half-width, so 336 on a 100-pixel row
        // lands 50 px right of the centre at boundLeft + boundRight/2.
        boardOffsetX =
                ((lateral * ((timerValue * i + animOffset * (bottomY - cursorStep - i))
                / (bottomY - cursorStep)) * 2 / 672 >> 1)
                + (boundRight >> 1) + boundLeft);
        boardOffsetY = (i + cursorStep);
    }

    private static void drawConnectors(int player, int clipX, int clipY,
            int clipWidth, int clipHeight) {
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if ((buttonImage3 != null) && (screenState == 4)) {
            GameApp.resources.headerSprite.drawFrame(screenGraphics, 31, 0, 80, 29, 0, 0);
            drawTextLine(screenGraphics, playerNames[player], 108, 32, 1, 1, 1);
            drawIconAt(player, 93, 31);
        }
        screenGraphics.setColor(16777215);
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        screenGraphics.drawLine(cellSize, cursorStep, cellSize + animOffset,
                cursorStep);
        screenGraphics.drawLine(actionIndex, bottomY, actionIndex + timerValue,
                bottomY);
        screenGraphics.drawLine(cellSize, cursorStep, actionIndex, bottomY);
        screenGraphics.drawLine(cellSize + animOffset, cursorStep, actionIndex
                + timerValue, bottomY);
        // computePoint overwrites boardOffsetX/Y, so each start point is copied into i and j
        // before the next call.
        computePoint(player, 466, -84);
        int i = boardOffsetX;
        int j = boardOffsetY;
        computePoint(player, 528, -84);
        // Depth 528 lands on bottomY for the current player and on cursorStep when mirrored, so
        // the end of the line is pinned to that edge directly.
        screenGraphics.drawLine(i, j, boardOffsetX, player == GameState.currentPlayer ? bottomY
                : cursorStep);
        computePoint(player, 466, 84);
        screenGraphics.drawLine(i, j, boardOffsetX, boardOffsetY);
        i = boardOffsetX;
        j = boardOffsetY;
        computePoint(player, 528, 84);
        screenGraphics.drawLine(i, j, boardOffsetX, player == GameState.currentPlayer ? bottomY
                : cursorStep);
        computePoint(player, 360, -177);
        i = boardOffsetX;
        j = boardOffsetY;
        if (player == GameState.currentPlayer) {
            screenGraphics.drawArc(i + 25, j - 5,
                    ((boundRight >> 1) + boundLeft - i - 25) * 2, 10, 0, 180);
        } else {
            screenGraphics.drawArc(i + 18, j - 5,
                    ((boundRight >> 1) + boundLeft - i - 18) * 2, 10, 0, -180);
        }
        computePoint(player, 528, -177);
        screenGraphics.drawLine(i, j, boardOffsetX, player == GameState.currentPlayer ? bottomY
                : cursorStep);
        computePoint(player, 360, 177);
        screenGraphics.drawLine(i, j, boardOffsetX, boardOffsetY);
        i = boardOffsetX;
        j = boardOffsetY;
        computePoint(player, 528, 177);
        screenGraphics.drawLine(i, j, boardOffsetX, player == GameState.currentPlayer ? bottomY
                : cursorStep);
        if (player == GameState.currentPlayer) {
            screenGraphics.drawArc(boundLeft + (boundRight >> 1) - 20, cursorStep
                    - 10, 40, 20, 0, -180);
        } else {
            screenGraphics.drawArc(boundLeft + (boundRight >> 1) - 30, bottomY
                    - 15, 60, 30, 0, 180);
        }
    }

    private static void drawBackground() {
        screenGraphics.drawImage(backgroundImage3, 0, 0, 0);
    }

    private static void drawTextPanel() {
        int i = 0;
        switch (stageIndex) {
            case 0:
                i = stageIndex;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                i = stageIndex - 1;
                break;
            case 5:
                // Stage 5 moves further along indexTable by levelIndex2. Stages 0 and 1 both use
                // entry 0.
                i = stageIndex - 1 + levelIndex2;
                break;
            case 6:
            case 7:
                i = stageIndex - 1 + 4;
                break;
        }
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(14150576);
        screenGraphics.fillRect(0, 34, 176, 152);
        screenGraphics.setColor(14938544);
        screenGraphics.fillRect(0, 54, 176, 112);
        if (gameState > 48) {
            screenGraphics.setColor(16736768);
            screenGraphics.drawLine(0, 34, 176, 34);
            screenGraphics.drawLine(0, 185, 176, 185);
            screenGraphics.setColor(0);
            screenGraphics.drawLine(0, 35, 176, 35);
            screenGraphics.drawLine(0, 186, 176, 186);
        }
        byte[] wobble = new byte[]{0, 1, 2, 1, 0, -1, -2, -1};
        if ((gameState < 44) && (gameState >= 9)) {
            String title;
            showSpriteAt(indexTable[i], 0);
            String suffix = strings[472];
            if (stageIndex == 5) {
                title = strings[(440 + levelIndex2)];
            } else {
                title = strings[(39 + (stageIndex == 0 ? stageIndex : stageIndex - 1))];
            }
            // The title wobbles ±2 px on a cycle that repeats every 16 frames.
            drawWrappedLines(title + suffix, 88 + wobble[(gameState / 2 % 8)],
                    56, charWidths[1], 2, 1, -1, false, true);
        }
        if (gameState > 55) {
            drawTextBox(strings[317]);
        }
        // gameState advances once per call. The title shows for values 9–43, the border lines
        // after 48 and the text box after 55.
        gameState += 1;
    }

    public static void reset() {
        animStep = 0;
        slideX = 0;
        slideY = 0;
    }

    public static String replaceFirst(String text, char marker,
            String replacement) {
        StringBuffer buffer = new StringBuffer(text);
        int i = text.indexOf(marker);
        // Only the first occurrence of marker is replaced; text without the marker is returned as
        // it is.
        return i != -1 ? buffer.deleteCharAt(i).insert(i,
                replacement).toString() : text;
    }

    private static void advanceMenu() {
        int[] sequence = new int[]{
            0, 1, 0, 1, 0, 1, 6, 2, 3, 2, 3, 2, 3, 7, 4, 5, 4, 5, 4, 5, 8
        };
        GameApp app = GameApp.current;
        int i = app.pose;
        if (app.pose < 9) {
            if (autoMode2) {
                int j;
                if (app.pose < 6) {
                    // Poses 0–5 pair up onto 9, 10 and 11. Poses 6, 7 and 8 map to 2, 4 and 0.
                    j = (i - i % 2) / 2 + 9;
                } else {
                    j = (i - 5) * 2 % 6;
                }
                app.setPose(j, false);
            } else {
                // The counter is incremented before the lookup, so it wraps after the last of the
                // 21 entries and sequence[0] is shown only after a wrap.
                scoreFrames += 1;
                if (scoreFrames == sequence.length) {
                    scoreFrames = 0;
                }
                app.setPose(sequence[scoreFrames], false);
            }
        }
    }
}
