import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so all the draw helpers share one screenGraphics and one set of
 * animation counters. Screen coordinates assume a 176×220 area throughout.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static long blinkTimer = 0L;
    public static int animFrame = 0;
    public static boolean active = true;
    private static Graphics screenGraphics;
    public static boolean optionFlag;
    private static boolean blinkDisabled = false;
    public static String[] strings;
    public static int menuValue;
    public static int menuIndex;
    public static int currentScreen;
    public static int cursorLevel = 0;
    private static Image backgroundImage;
    private static Image buttonImage2;
    private static boolean iconReady;
    private static Image hudImage;
    private static Image bubbleImage;
    private static Image iconImage;
    private static Image logoImage;
    public static int lastMoveGroup = -1;
    /**
     * Each group owns six consecutive entries starting at 6 * group. drawOptionList reads the
     * first three or the last three of them.
     */
    public static byte[] cellOwners;
    public static byte[] freeCounts = {3, 3};
    public static byte[] maxCounts = {3, 3};
    public static String statusText;
    private static int scrollOffset;
    public static int animStep = 0;
    public static int slideY = 0;
    public static int slideX = 0;
    public static int messagePanelY;
    public static int shakeLeft = 0;
    /**
     * Three slots of six hexagon corners each: this table holds the x values and polyY holds the y
     * values. Slot 0 is also overwritten by drawHexagon.
     */
    public static int[][] scoreTable = new int[3][6];
    public static int[][] polyY = new int[3][6];
    /**
     * Both ratios are fractions of 256. 222/256 ≈ 0.867 and 128/256 = 0.5, the cos 30° and sin 30°
     * offsets of a flat-sided hexagon's side corners.
     */
    private static int yRatio = 128;
    private static int xRatio = 222;
    public static boolean animating;
    private static int activeSlot;
    private static int heldValue;
    public static int difficulty;
    private static boolean footerFlag;
    public static Image backgroundImage2;
    public static String currentText = null;
    public static byte[] charWidths;
    public static byte[] charHeights;
    public static int displayedSlot;
    public static byte[] dataTypeTwo;
    public static byte[] dataTypeThree;
    private static String[] labelsB;
    public static String[][] slotNames;
    public static byte[][] adjustments;
    public static boolean firstTurn;

    /**
     * This advances animStep by one per call. The caller must zero animStep, slideX and slideY
     * before starting a new message.
     */
    private static void drawScrollingText(String text) {
        screenGraphics.setClip(0, 29, 176, 43);
        if (animStep < 23) {
            screenGraphics.setColor(16777215);
            // draw bubble ("inset line") outline
            screenGraphics.drawLine(0, 29 + slideY, animStep * 36, 29 + slideY);
            // At 36 px per step the two lines cross the full 176 px width by step 5 (5 * 36 =
            // 180).
            screenGraphics.drawLine(176 - animStep * 36, 70 - slideY, 176, 70 - slideY);
        } else {
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(slideX, 29 + slideY, 176, 29 + slideY);
        }

        if (animStep > 4) {
            if (GameState.phase == 0 && GameState.gameMode >= 3 && GameState.gameMode <= 8 && difficulty != 99) {
                if (animStep == 5) {
                    // Guarded by animStep == 5 so the track starts only once per animation.
                    playTrack(5);
                }
            }
            screenGraphics.setColor(16739340);
            screenGraphics.fillRect(0, 30 + slideY, 176, 40 - slideY * 2);
            screenGraphics.setClip(0, 16, 176, 220);
            int dialBevelX = 158 - bubbleImage.getWidth();
            if (animStep < 17) {
                screenGraphics.drawImage(bubbleImage, dialBevelX, 21, 0);
            }
            if (animStep < 18) {
                // draw the text
                drawPaintedText(screenGraphics, text, dialBevelX >> 1, 50, 0, 18, 0);
            }

            // deflate the bubble
            if (animStep > 17 && animStep < 23) {
                // Five steps of 4 take slideY to 20, where the fill height 40 - slideY * 2 reaches
                // 0.
                slideY += 4;
            }

            if (animStep > 22) {
                // 88 px per step clears the 176 px line in two frames.
                slideX += 88;
            }
        }
        animStep++;
    }

    private static void drawStatPanel() {
        if (GameState.gameMode != 1) {
            // The value entering here is the base height reset at the end of the previous panel
            // draw, so modes other than 1 use three quarters of it. For example, with
            // charWidths[2] = 10 the base is 42 and this gives 31. The displayedSlot == 2 return
            // below skips that reset, so the reduced value carries into the next call.
            messagePanelY = messagePanelY * 3 / 4;
        }

        if (displayedSlot == 2) {
            return;
        }
        screenGraphics.setClip(0, 0, 176, 220);
        drawInsetPanel(136, messagePanelY, 50, 16739340);
        if (animStep > 4 && animStep < 45) {
            // In mode 1 the row is raised 6 px so the status line fits below it.
            int rowTopY = 137 + (messagePanelY >> 1) - (GameState.gameMode == 1 ? 6 : 0);
            drawPanelRow(GameState.leftPlayer, 46, rowTopY, 16);
            drawFrame(screenGraphics, 46, rowTopY, 0, 16);
            drawPanelRow(GameState.rightPlayer, 117, rowTopY, 16);
            drawFrame(screenGraphics, 117, rowTopY, 0, 16);
            drawPaintedText(screenGraphics, labelsB[GameState.leftPlayer], 39, rowTopY, 0, 20, 0);
            drawPaintedText(screenGraphics, labelsB[GameState.rightPlayer], 137, rowTopY, 0, 17, 0);
            // In mode 1 the score of the side that is not active is shown 3 of every 6 ticks.
            // firstTurn decides which side's score appears on the left.
            if (GameState.gameMode != 1 || GameState.activePlayer == GameState.leftPlayer || GameState.tick % 6 < 3) {
                GameState side = firstTurn ? GameState.firstSide : GameState.secondSide;
                drawPaintedText(screenGraphics, "" + side.score, 80, rowTopY, 0, 20, 0);
            }

            if (GameState.gameMode != 1 || GameState.activePlayer == GameState.rightPlayer || GameState.tick % 6 < 3) {
                GameState side = firstTurn ? GameState.secondSide : GameState.firstSide;
                drawPaintedText(screenGraphics, "" + side.score, 97, rowTopY, 0, 17, 0);
            }

            drawPaintedText(screenGraphics, "-", 88, rowTopY, 0, 18, 0);
            if (GameState.gameMode == 1) {
                int bodyY = rowTopY + charWidths[1];
                drawPaintedText(screenGraphics, statusText, 88, bodyY, 2, 2, 1);
            }
        }

        messagePanelY = (charWidths[2] + 2) * 3 + 6;
    }

    private static void drawMessagePanel() {
        drawFooter();
        currentText = fitText(currentText, 55, 162);
        int lineCount;
        // A message of more than three lines enlarges the panel to (charWidths[2] + 5) px per
        // line.
        if ((lineCount = countLines(currentText)) > 3) {
            messagePanelY = (charWidths[2] + 5) * lineCount;
        }

        drawInsetPanel(137, messagePanelY + 3, 35, 16739340);
        if (animStep > 4 && animStep < 30) {
            // The option list replaces the text only in phase 12, and only after the last moved
            // group has used at least one of its slots.
            if (lastMoveGroup != -1 && maxCounts[lastMoveGroup] != freeCounts[lastMoveGroup] && GameState.phase == 12) {
                drawOptionList(lastMoveGroup, animStep < 17 ? 3 : 0);
            } else {
                drawWrappedText(currentText, 55, 142, 9, 1, 1, 1, -1);
            }

            if (GameState.phase == 2) {
                drawDecor(5, 133 + messagePanelY - scrollOffset, 1);
            } else {
                drawDecor(5, 133 + messagePanelY - scrollOffset, 0);
            }
        }

        messagePanelY = (charWidths[2] + 2) * 3 + 6;
    }

    /**
     * mode must be 0 or 3. With maxCounts[group] = 3 it selects the first or second three entries
     * of the group's six. For example, group 1, row 0, mode 3 reads cellOwners[9].
     */
    private static void drawOptionList(int group, int mode) {
        drawIconAt(group, 55, 150);
        screenGraphics.setColor(13421772);

        for (int row = 0; row < maxCounts[group] - freeCounts[group]; row++) {
            screenGraphics.setClip(55, 149, 121, messagePanelY + 5);
            screenGraphics.setColor(mode == 3 ? 0 : '\uff00');
            int rowY = 163 + 13 * row;
            screenGraphics.fillTriangle(193, rowY - (mode == 0 ? 0 : 5), 202, rowY - (mode == 0 ? 0 : 5), 197, rowY - (mode == 0 ? 5 : 0));
            // The rows are centred vertically: each used slot takes 13 px, and the block starts
            // half its height above y 166.
            drawPaintedText(screenGraphics, slotNames[group][cellOwners[6 * group + row + mode + 3 - maxCounts[group]]], 75, 166 - (maxCounts[group] - freeCounts[group]) * 13 / 2 + 13 * row, 2, 9, mode == 3 ? 4 : 1);
        }

    }

    /**
     * Ten 5 px cells on a 6 px pitch give a 60 px bar. A filled value of 0 or less draws no cells,
     * and 10 or more draws all of them.
     */
    private static void drawProgressBar(int x, int y, int style, int filled) {
        int baseColor = style == 0 ? 255 : 16776960;
        // A step of 6144 (0x1800) moves only the green channel. Style 0 runs from 0x0000FF to
        // 0x00D8FF, and other styles from 0xFFFF00 down to 0xFF2700, with no carry into red.
        int colorStep = style == 0 ? 6144 : -6144;
        screenGraphics.setClip(x - 1, y - 1, 63, 7);

        int segment;
        for (segment = 0; segment < 10; segment++) {
            if (segment < filled) {
                screenGraphics.setColor(baseColor + segment * colorStep);
                screenGraphics.fillRect(x + segment * 6, y, 5, 5);
            }

            screenGraphics.setColor(0);
            screenGraphics.drawLine(x + segment * 6, y, x + segment * 6, y + 5 - 1);
            screenGraphics.drawLine(x + segment * 6 + 5, y, x + segment * 6 + 5, y + 5 - 1);
        }

        screenGraphics.setColor(0);
        screenGraphics.drawLine(x + 61 - 1, y - 1, x + 61 - 1, y + 5);
        screenGraphics.drawRect(x - 1, y - 1, 60, 6);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    /**
     * On screen 101 this shows a seven-row window starting at cursorLevel and ignores count, so
     * labelIds must hold at least cursorLevel + 7 entries. Each drawn row moves y down 24 px when
     * count is 2, and 21 px otherwise.
     */
    private static void drawItemList(Graphics graphics, int x, int y, int count, int selected, int[] labelIds, int textOffset, boolean showBoxes) {
        int spacing = count == 2 ? 10 : 7;
        // The frame counts must be non-zero because they are used as modulo divisors below.
        int frameTotal = animating ? GameApp.assets.menuSprites.getFrameCount(3) : GameApp.assets.menuSprites.getFrameCount(4);
        graphics.setClip(0, 0, 176, 220);

        for (int row = 0 + (currentScreen == 101 ? cursorLevel : 0); row < (currentScreen == 101 ? cursorLevel + 7 : count); row++) {
            // While iconReady is set, row 5 of screen 101 is skipped without advancing y, so the
            // rows after it move up one place.
            if (!iconReady || currentScreen != 101 || row != 5) {
                if (heldValue != activeSlot) {
                    heldValue = activeSlot;
                }

                if (row == activeSlot) {
                    if (animating) {
                        GameApp.assets.menuSprites.drawFrame(graphics, 3, animFrame % frameTotal, 9, y, 0, 0);
                    } else {
                        // The idle highlight animates at half the rate of the animating one.
                        GameApp.assets.menuSprites.drawFrame(graphics, 4, (animFrame >> 1) % frameTotal, 9, y, 0, 0);
                    }
                } else if (currentScreen == 101 && row == 5) {
                    GameApp.assets.menuSprites.drawFrame(graphics, 5, 0, 9, y, 0, 0);
                } else {
                    GameApp.assets.menuSprites.drawFrame(graphics, 2, 0, 9, y, 0, 0);
                }

                int textY = y + charWidths[1] / 2;
                boolean locked = currentScreen == 101 && row == 5;
                drawPaintedText(graphics, strings[labelIds[row]], x + textOffset, textY, 1, 1, selected == row ? 1 : (locked ? 2 : 0));
                // The button image is visible 4 of every 7 blinkTimer ticks.
                if (locked && !blinkDisabled && (blinkTimer % 7L) < 4L) {
                    graphics.drawImage(buttonImage2, x + shakeLeft + 135, textY, 0);
                }

                if (showBoxes) {
                    if (currentScreen == 120 && (row > 3 || count == 2 && row > 0)) {
                        // This continue also skips the y advance, so every row past the cut draws
                        // at the same y.
                        continue;
                    }

                    graphics.setColor(0);
                    graphics.drawRect(114, y - 1, 61, 14);
                    graphics.setColor(16777215);
                    graphics.fillRect(115, y, 60, 13);
                    if (row == activeSlot) {
                        drawCenteredUnit(144, y - 4, 18, 1);
                    }
                }

                y += 14 + spacing;
            }
        }

    }

    private static void resetClip() {
        screenGraphics.setClip(0, 0, 176, 220);
    }

    /**
     * This draws a chamfered rectangle spanning width + bevel by height + bevel. Each edge is
     * drawn twice, one pixel apart, for a 2 px line. It leaves the colour set to 5525841 on
     * return.
     */
    private static void drawBevelOutline(int x, int y, int width, int height, int bevel, int color) {
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(color);
        screenGraphics.drawLine(x + bevel, y, x + width, y);
        screenGraphics.drawLine(x + bevel + 1, y - 1, x + width - 1, y - 1);
        screenGraphics.drawLine(x + bevel, y, x, y + bevel);
        screenGraphics.drawLine(x + bevel - 1, y, x, y + bevel - 1);
        screenGraphics.drawLine(x, y + bevel, x, y + height);
        screenGraphics.drawLine(x - 1, y + bevel + 1, x - 1, y + height - 1);
        screenGraphics.drawLine(x, y + height, x + bevel, y + bevel + height);
        screenGraphics.drawLine(x, y + height + 1, x + bevel - 1, y + bevel + height);
        screenGraphics.drawLine(x + width, y, x + width + bevel, y + bevel);
        screenGraphics.drawLine(x + width + 1, y, x + width + bevel, y + bevel - 1);
        screenGraphics.drawLine(x + width + bevel, y + bevel, x + width + bevel, y + height);
        screenGraphics.drawLine(x + width + bevel + 1, y + bevel + 1, x + width + bevel + 1, y + height - 1);
        screenGraphics.drawLine(x + width + bevel, y + height, x + width, y + height + bevel);
        screenGraphics.drawLine(x + width + bevel, y + height + 1, x + width + 1, y + height + bevel);
        screenGraphics.drawLine(x + bevel, y + height + bevel, x + width, y + height + bevel);
        screenGraphics.drawLine(x + bevel + 1, y + height + bevel + 1, x + width - 1, y + height + bevel + 1);
        screenGraphics.setColor(5525841);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawBevelFilled(int x, int y, int width, int height, int bevel, int color, boolean inset) {
        if (inset) {
            // The inset form shrinks the shape by 4 px on every side.
            x += 4;
            y += 4;
            width += -8;
            height += -8;
        }

        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(color);
        // The two overlapping rectangles fill the body except the four chamfered corners, which
        // the triangles fill.
        screenGraphics.fillRect(x + bevel, y, width - bevel, height + bevel);
        screenGraphics.fillRect(x, y + bevel, width + bevel, height - bevel);
        screenGraphics.fillTriangle(x + bevel, y, x, y + bevel, x + bevel, y + bevel);
        screenGraphics.fillTriangle(x, y + height, x + bevel, y + height, x + bevel, y + height + bevel);
        screenGraphics.fillTriangle(x + width, y, x + width, y + bevel, x + width + bevel, y + bevel);
        screenGraphics.fillTriangle(x + width, y + height + bevel, x + width, y + height, x + width + bevel, y + height);
        screenGraphics.drawLine(x + bevel, y, x + width, y);
        screenGraphics.drawLine(x + bevel + 1, y - 1, x + width - 1, y - 1);
        screenGraphics.drawLine(x + bevel, y, x, y + bevel);
        screenGraphics.drawLine(x + bevel - 1, y, x, y + bevel - 1);
        screenGraphics.drawLine(x, y + bevel, x, y + height);
        screenGraphics.drawLine(x - 1, y + bevel + 1, x - 1, y + height - 1);
        screenGraphics.drawLine(x, y + height, x + bevel, y + bevel + height);
        screenGraphics.drawLine(x, y + height + 1, x + bevel - 1, y + bevel + height);
        screenGraphics.drawLine(x + width, y, x + width + bevel, y + bevel);
        screenGraphics.drawLine(x + width + 1, y, x + width + bevel, y + bevel - 1);
        screenGraphics.drawLine(x + width + bevel, y + bevel, x + width + bevel, y + height);
        screenGraphics.drawLine(x + width + bevel + 1, y + bevel + 1, x + width + bevel + 1, y + height - 1);
        screenGraphics.drawLine(x + width + bevel, y + height, x + width, y + height + bevel);
        screenGraphics.drawLine(x + width + bevel, y + height + 1, x + width + 1, y + height + bevel);
        screenGraphics.drawLine(x + bevel, y + height + bevel, x + width, y + height + bevel);
        screenGraphics.drawLine(x + bevel + 1, y + height + bevel + 1, x + width - 1, y + height + bevel + 1);
        screenGraphics.setColor(5525841);
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawBevelButton(int x, int y, int width, int height, int bevel, int fillColor, int style) {
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(fillColor);
        screenGraphics.fillRect(x + bevel, y, width - bevel, height + bevel);
        screenGraphics.fillRect(x, y + bevel, width + bevel, height - bevel);
        screenGraphics.fillTriangle(x + bevel, y, x, y + bevel, x + bevel, y + bevel);
        screenGraphics.fillTriangle(x, y + height, x + bevel, y + height, x + bevel, y + height + bevel);
        screenGraphics.fillTriangle(x + width, y, x + width, y + bevel, x + width + bevel, y + bevel);
        screenGraphics.fillTriangle(x + width, y + height + bevel, x + width, y + height, x + width + bevel, y + height);
        screenGraphics.setColor(style == 2 ? 0 : 8962835);
        screenGraphics.drawLine(x + bevel, y, x + width, y);
        screenGraphics.drawLine(x + bevel + 1, y - 1, x + width - 1, y - 1);
        screenGraphics.drawLine(x + bevel, y, x, y + bevel);
        screenGraphics.drawLine(x + bevel - 1, y, x, y + bevel - 1);
        screenGraphics.drawLine(x, y + bevel, x, y + height);
        screenGraphics.drawLine(x - 1, y + bevel + 1, x - 1, y + height - 1);
        screenGraphics.drawLine(x, y + height, x + bevel, y + bevel + height);
        screenGraphics.drawLine(x, y + height + 1, x + bevel - 1, y + bevel + height);
        screenGraphics.drawLine(x + width, y, x + width + bevel, y + bevel);
        screenGraphics.drawLine(x + width + 1, y, x + width + bevel, y + bevel - 1);
        screenGraphics.drawLine(x + width + bevel, y + bevel, x + width + bevel, y + height);
        screenGraphics.drawLine(x + width + bevel + 1, y + bevel + 1, x + width + bevel + 1, y + height - 1);
        screenGraphics.drawLine(x + width + bevel, y + height, x + width, y + height + bevel);
        screenGraphics.drawLine(x + width + bevel, y + height + 1, x + width + 1, y + height + bevel);
        screenGraphics.drawLine(x + bevel, y + height + bevel, x + width, y + height + bevel);
        screenGraphics.drawLine(x + bevel + 1, y + height + bevel + 1, x + width - 1, y + height + bevel + 1);
        screenGraphics.setColor(5525841);
        // Style 1 adds a 2 px shadow on the right and bottom. Style 2 draws a black border, and
        // any other style uses 8962835.
        if (style == 1) {
            // drop shadow on the right and bottom edges
            screenGraphics.drawLine(x + width + 2, y + 1, x + width + 2, y + height + 2);
            screenGraphics.drawLine(x + width + 2 + 1, y + 1, x + width + 2 + 1, y + height + 2);
            screenGraphics.drawLine(x + 1, y + height + 2, x + width + 2 + 1, y + height + 2);
            screenGraphics.drawLine(x + 1, y + height + 2 + 1, x + width + 2 + 1, y + height + 2 + 1);
        }

        screenGraphics.setClip(0, 0, 176, 220);
    }

    // Hexagonal chart background with its six axis labels.
    private static void drawHexagon(int centerX, int centerY, int radius, boolean alternate) {
        // Corners run clockwise from the top: 0 top, 1 upper right, 2 lower right, 3 bottom, 4
        // lower left, 5 upper left. For radius 40 the side corners sit 34 px across (40 * 222 >>
        // 8) and 20 px up or down (40 * 128 >> 8).
        scoreTable[0][3] = scoreTable[0][0] = centerX;
        polyY[0][0] = centerY - radius;
        scoreTable[0][1] = scoreTable[0][2] = centerX + (radius * xRatio >> 8);
        polyY[0][1] = polyY[0][5] = centerY - (radius * yRatio >> 8);
        polyY[0][2] = polyY[0][4] = centerY + (radius * yRatio >> 8);
        polyY[0][3] = centerY + radius;
        scoreTable[0][4] = scoreTable[0][5] = centerX - (radius * xRatio >> 8);

        drawPaintedText(screenGraphics, strings[169 + (alternate ? 2 : 0)], scoreTable[0][0], polyY[0][0] - charWidths[2] + charHeights[2], 2, 2, 4);
        drawPaintedText(screenGraphics, strings[167], scoreTable[0][0] + 38 - 4, polyY[0][1] - charWidths[2], 2, 4, 4);
        drawPaintedText(screenGraphics, strings[452], scoreTable[0][0] + 38 - 4, polyY[0][2] + (charWidths[2] >> 1), 2, 4, 4);
        drawPaintedText(screenGraphics, strings[170], scoreTable[0][3], polyY[0][3] + 2, 2, 2, 4);
        drawPaintedText(screenGraphics, strings[453], scoreTable[0][0] - 38 + 4, polyY[0][4] + 4, 2, 1, 4);
        drawPaintedText(screenGraphics, strings[168 + (alternate ? 0 : 4)], scoreTable[0][0] - 38 + 4, polyY[0][5] - charWidths[2], 2, 1, 4);
        screenGraphics.setColor(7039347);
        screenGraphics.setClip(0, 0, 176, 220);

        int corner;
        // Fan from corner 0: corners 1 to 4 with their successors give four triangles covering the
        // hexagon.
        for (corner = 1; corner < scoreTable[0].length - 1; corner++) {
            screenGraphics.fillTriangle(scoreTable[0][0], polyY[0][0], scoreTable[0][corner], polyY[0][corner], scoreTable[0][corner + 1], polyY[0][corner + 1]);
        }

        screenGraphics.setColor(12566975);

        // Joins each of corners 0 to 2 to its opposite corner, drawing the three axes.
        for (corner = 0; corner < scoreTable[0].length >> 1; corner++) {
            screenGraphics.drawLine(scoreTable[0][corner], polyY[0][corner], scoreTable[0][corner + 3], polyY[0][corner + 3]);
        }

    }

    private static void drawShapeFromTable(int x, int y, int scale, byte[] table, int offset, int slot, int outlineColor) {
        // This uses the same fill colour as the message panels.
        drawShapeFromTableColored(x, y, scale, table, offset, slot, outlineColor, 16739340);
    }

    // Six values from the table set how far each corner of the hexagon reaches from the center.
    private static void drawShapeFromTableColored(int x, int y, int scale, byte[] table, int offset, int slot, int outlineColor, int fillColor) {
        Object unusedRef = null;
        byte[] order;
        // The table is compared by reference, so only the two adjustments arrays themselves select
        // dataTypeTwo. A copy with equal contents uses dataTypeThree.
        if (table == adjustments[0] || table == adjustments[1]) {
            order = dataTypeTwo;
        } else {
            order = dataTypeThree;
        }

        // order holds offsets into table in the sequence top, bottom, upper left, upper right,
        // lower right, lower left. This differs from the corner order used below.
        byte top = table[order[0] + offset];
        byte bottom = table[order[1] + offset];
        byte upperLeft = table[order[2] + offset];
        byte upperRight = table[order[3] + offset];
        byte lowerRight = table[order[4] + offset];
        byte lowerLeft = table[order[5] + offset];
        scoreTable[slot][0] = x;
        // A value v reaches (13 - v) * scale from the centre, so 13 collapses to the centre. With
        // scale 3 and top = 5 the corner sits 25 px above y, the extra pixel pushing outward. With
        // upperRight = 5 that corner sits 20 px right and 12 px up.
        polyY[slot][0] = y - (13 - top) * scale - 1;
        scoreTable[slot][1] = x + ((13 - upperRight) * scale * xRatio >> 8);
        polyY[slot][1] = y - ((13 - upperRight) * scale * yRatio >> 8);
        scoreTable[slot][2] = x + ((13 - lowerRight) * scale * xRatio >> 8);
        polyY[slot][2] = y + ((13 - lowerRight) * scale * yRatio >> 8) + 1;
        scoreTable[slot][3] = x;
        polyY[slot][3] = y + (13 - bottom) * scale + 1;
        scoreTable[slot][4] = x - ((13 - lowerLeft) * scale * xRatio >> 8) - 1;
        polyY[slot][4] = y + ((13 - lowerLeft) * scale * yRatio >> 8) + 1;
        scoreTable[slot][5] = x - ((13 - upperLeft) * scale * xRatio >> 8) - 1;
        polyY[slot][5] = y - ((13 - upperLeft) * scale * yRatio >> 8) - 1;
        screenGraphics.setColor(fillColor);

        int corner;
        for (corner = 1; corner < scoreTable[0].length - 1; corner++) {
            screenGraphics.fillTriangle(scoreTable[slot][0], polyY[slot][0], scoreTable[slot][corner], polyY[slot][corner], scoreTable[slot][corner + 1], polyY[slot][corner + 1]);
        }

        screenGraphics.setColor(9819775);

        // Spokes from every corner back to the centre.
        for (corner = 0; corner < scoreTable[slot].length; corner++) {
            screenGraphics.drawLine(scoreTable[slot][corner], polyY[slot][corner], x, y);
        }

        screenGraphics.setColor(outlineColor);

        for (corner = 0; corner < scoreTable[0].length; corner++) {
            // The modulo closes the outline from corner 5 back to corner 0.
            screenGraphics.drawLine(scoreTable[slot][corner % scoreTable[0].length], polyY[slot][corner % scoreTable[0].length], scoreTable[slot][(corner + 1) % scoreTable[0].length], polyY[slot][(corner + 1) % scoreTable[0].length]);
        }

    }

    /**
     * The border lines stop short of the diagonals, leaving the corner pixels of the 5×5 mark
     * unset.
     */
    private static void drawCross(int x, int y, int fillColor, int borderColor) {
        screenGraphics.setColor(fillColor);
        screenGraphics.fillRect(x, y, 3, 3);
        screenGraphics.setColor(borderColor);
        screenGraphics.drawLine(x - 1, y, x - 1, y + 2);
        screenGraphics.drawLine(x + 3, y, x + 3, y + 2);
        screenGraphics.drawLine(x, y - 1, x + 2, y - 1);
        screenGraphics.drawLine(x, y + 3, x + 2, y + 3);
    }
}
