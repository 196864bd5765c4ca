import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int[][] colorTables;
    private static Image fieldImage;
    public static boolean confirmed;
    public static int difficulty = 0;
    public static boolean canScroll = true;
    public static int markerCount;
    private static int scoreBonus;
    private static boolean hasPending;
    private static boolean hasAlert;
    public static byte[] charWidths;
    public static byte[] charHeights;
    public static int lastSelection = 0;
    public static int screenState = 1;
    public static int currentScreen;
    public static int screenMode;
    private static int boardMode;
    public static String errorText = null;
    private static Hud avatarAssets;
    public static int cameraMode;
    public static boolean firstTurn;
    public static String currentText = null;
    public static int actionMode;
    public static String[] playerNames;
    private static final int[] itemIndices;
    public static byte[][] adjustments;
    public static long frameTime = 0L;
    public static long startTime = 0L;
    private static Graphics screenGraphics;
    public static boolean paused;
    public static String[] strings;
    public static byte[][] byteTables;
    public static short[][] shortTables;
    private static Image splashImage;
    private static Image logoImage;
    private static Image avatarImage;
    private static Image glyphSheet2;
    private static Image cursorImage;
    private static Image bgImage;
    private static Image panelImage;
    private static Image boxImage;
    private static Image cursorImage2;
    private static Image buttonImage3;
    private static Image buttonImage4;
    private static Image frameImage;
    private static Image arrowIcon;
    private static Image hudImage;
    private static Image borderImage;
    private static Image ballImage;
    private static Image goalImage;
    private static Image imageBadge;
    private static Image backgroundImage;
    private static Image helpImage;
    private static Image buttonImage;
    public static Graphics overlayGraphics;
    public static boolean redrawAll = true;
    private static int scrollOffset;
    private static int animFrame2 = 0;
    private static String lastText;
    public static int menuX = 0;
    public static int animStep = 0;
    public static int bannerHeight;
    public static int boardOffsetX = 0;
    public static int boardOffsetY = 0;
    public static int selectionIndex;
    private static int animFrame3;
    private static int[] currentIds = new int[2];
    public static String[] labels = new String[2];
    public static int seconds;
    public static int minutes;
    public static int blinkFrame;
    public static int cursorX;
    public static int cursorY;
    private static boolean clockStopped;
    public static int scoreA;
    public static int scoreB;
    public static int speedSetting = 3;
    public static int levelSetting = 2;
    public static int lengthSetting = 3;
    public static int volumeSetting = 4;
    public static boolean panelOpen = false;
    private static int markerX = 0;
    private static int barWidth;
    public static long deadline = 0L;
    public static boolean alarmOn = false;
    private static boolean optionSlotB = true;
    public static int scrollX;
    public static int scrollY;
    public static int animFrame;
    public static int listOffset;
    public static int listSize;
    private static byte[] cardStates;
    public static String[][] slotNames;
    public static byte[] cardInfo;
    private static short[] cardTypes;
    public static boolean autoMode;

    private static void drawFlashBar() {
        if (4 != screenState) {
            return;
        }
        screenGraphics.setClip(4, 7, 30, 11);
        screenGraphics.drawImage(buttonImage4, 4, 7, 0);
        if (hasPending) {
            scoreBonus += 2;
            // Each pending call adds 2 to scoreBonus, so the clip top moves up from 27 toward 18
            // and stops there once scoreBonus reaches 11 or more. For example, scoreBonus 6 gives
            // a clip top of 23. scoreBonus is not reset in this method.
            screenGraphics.setClip(4, 29 - (scoreBonus > 11 ? 11 : scoreBonus), 30, 11);
            screenGraphics.drawImage(buttonImage4, 4, 7, 0);
        }
        if (minutes == 39 || minutes == 84) {
            animFrame2 = 176;
        }
        // The title scrolls only during minutes 40 to 44 and 85 to 89, and only while hasAlert is
        // false.
        if ((minutes > 39 && minutes < 45 || minutes > 84 && minutes < 90)
                && !hasAlert) {
            lastText = (new StringBuffer()).append(strings[473]).append(blinkFrame).append(strings[474]).toString();
            drawScrollingTitle();
        }
    }

    private static void drawScrollMarker() {
        if (GameState.tick < 35) {
            if (GameState.tick < 5) {
                // The marker slides in at 30 px per tick. Tick 0 puts it at 264 and tick 4 at 144.
                // Ticks 5 to 14 hold it at 88, and from tick 15 it slides left again, reaching -62
                // at tick 20. Ticks 21 to 34 keep that last position.
                markerX = 264 - GameState.tick * 30;
            } else if (GameState.tick < 15) {
                markerX = 88;
            } else if (GameState.tick < 21) {
                markerX = 88 - (GameState.tick - 15) * 30;
            }
            // During ticks 6 to 14 the marker is skipped on two of every four ticks, which makes
            // it blink.
            if (GameState.tick > 5 && GameState.tick < 15 && GameState.tick % 4 < 2) {
                return;
            }
            screenGraphics.setClip(markerX - 39, 80, 78, 24);
            screenGraphics.drawImage(hudImage, markerX - 39, 80, 20);
            return;
        }
        drawStatPanel();
    }

    private static void drawHealthBars() {
        if (screenMode == 3) {
            return;
        }
        int yOffset = 0;
        if (screenMode == 6) {
            yOffset = 20;
        }
        screenGraphics.setClip(8, 191 - yOffset, avatarAssets.widths[4], avatarAssets.heights[4]);
        avatarAssets.drawIcon(screenGraphics, 4, 8, 191 - yOffset, 0);
        byte width = avatarAssets.widths[0];
        byte height = avatarAssets.heights[0];
        byte barW = width;
        int innerH = height - 1;
        int halfW = width >> 1;
        int halfH = height >> 1;
        // Power is scaled against 110 to get a bar width. For example, power 55 on a 40 px icon
        // gives 20 px.
        barWidth = GameState.teamOne.power * barW / 110;
        screenGraphics.setClip(9, 197 - yOffset, barWidth, avatarAssets.heights[0]);
        avatarAssets.drawIcon(screenGraphics, 0, 9, 197 - yOffset, 0);
        // When power passes 107, the full bar flashes until deadline, which is 300 frameTime units
        // later. Power is then cleared to 0. alarmOn stops the deadline from being pushed back
        // while the flash runs.
        if (!alarmOn && GameState.teamOne.power > 107) {
            alarmOn = true;
            deadline = frameTime + 300L;
        }
        if (alarmOn) {
            if (frameTime < deadline) {
                // flash the full bar until the deadline passes
                screenGraphics.setClip(9, 197 - yOffset, barW, innerH + 1);
                // The fill colour alternates on the parity of frameTime.
                if (frameTime % 2L == 0L) {
                    screenGraphics.setColor(0x4c6fe0);
                } else {
                    screenGraphics.setColor(0x01269d);
                }
                screenGraphics.fillRect(9, 197 - yOffset, barW, innerH + 1);
            } else {
                alarmOn = false;
                GameState.teamOne.power = 0;
            }
        }
        String text = errorText;
        if (GameState.state == 1 && GameState.phase < 4
                && screenMode != 6 && screenMode != 2) {
            int idx;
            // The index is capped at 99, so the read stays within 100 cardStates records of 6
            // bytes each, using field 2.
            if ((idx = GameState.teamOne.level + GameState.teamTwo.level - 1) > 99) {
                idx = 99;
            }
            text = getUnitName(idx, cardStates[idx * 6 + 2]);
        }
        // text is null when errorText is null, and drawTextLine then draws nothing.
        drawTextLine(screenGraphics, text, 8 + halfW, 196 + halfH - yOffset + 1, 2, 18, 0);
    }

    private static void drawDialogPanel() {
        // The overlay anchor is set before refresh() so the refreshed overlay uses this frame's
        // cursor. panelOpen is dropped once the overlay reports itself closed.
        if (optionSlotB && panelOpen) {
            GameApp.overlay.anchorX = cursorX + 88;
            GameApp.overlay.anchorY = 46 + cursorY;
            GameApp.overlay.refresh();
            GameApp.overlay.drawAt(screenGraphics, cursorX, cursorY);
            if (GameApp.overlay.closed) {
                panelOpen = false;
            }
        }
    }

    public static void setStatusText(String text) {
        errorText = text;
    }

    // Picks the glyph sheet by index range and draws one 13x10 cell.
    private static void drawGlyph(Graphics graphics, int index, int x, int y) {
        graphics.setClip(x, y, 13, 10);
        if (autoMode) {
            // In autoMode the index is first remapped through itemIndices. The range checks below
            // then apply to the remapped value.
            index = itemIndices[index];
        }
        // Each sheet holds one 10 px row per glyph, and the image is shifted up so the chosen row
        // lands in the clip. For example, index 90 is row 4 of glyphSheet2, drawn at y - 40. The
        // first sheet is shifted one row further, so its row 0 is never shown. Indices of 208 or
        // more draw nothing.
        if (index < 86) {
            graphics.drawImage(avatarImage, x, y - (index + 1) * 10, 0);
            return;
        }
        if (index < 106) {
            graphics.drawImage(glyphSheet2, x, y - (index - 86) * 10, 0);
            return;
        }
        if (index < 126) {
            graphics.drawImage(cursorImage, x, y - (index - 106) * 10, 0);
            return;
        }
        if (index < 146) {
            graphics.drawImage(panelImage, x, y - (index - 126) * 10, 0);
            return;
        }
        if (index < 166) {
            graphics.drawImage(bgImage, x, y - (index - 146) * 10, 0);
            return;
        }
        if (index < 184) {
            graphics.drawImage(boxImage, x, y - (index - 166) * 10, 0);
            return;
        }
        if (index < 208) {
            graphics.drawImage(cursorImage2, x, y - (index - 184) * 10, 0);
        }
    }

    private static void drawPanelLine(Graphics graphics, int x, int y, int color, int flags) {
        // Flag 0x10 raises the drawing by 5 px. drawImageRow uses the same rule.
        if ((flags & 0x10) != 0) {
            y -= 5;
        }
        graphics.setClip(x, y, 15, 11);
        graphics.setColor(color);
        graphics.drawLine(x + 1, y + 10, x + 13, y + 10);
        graphics.fillRect(x + 13, y + 1, 2, 10);
    }

    private static void drawBoxIcon(Graphics graphics, int index, int x, int y) {
        // The clip is reset to the full 176x220 screen first, because the fill and border reach
        // outside the glyph's own 13x10 clip.
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, 15, 12);
        graphics.drawRect(x - 1, y - 1, 14, 11);
        drawGlyph(graphics, index, x, y);
    }

    private static void drawBoxFrame(Graphics graphics, int x, int y) {
        graphics.setClip(x - 1, y - 1, 15, 12);
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 14, 11);
    }

    // Small 9x7 variant of drawGlyph.
    private static void drawSmallGlyph(Graphics graphics, int index, int x, int y) {
        graphics.setClip(x, y, 9, 7);
        if (autoMode) {
            index = itemIndices[index];
        }
        // This uses the same index ranges as drawGlyph but with 7 px rows on the small sheets. For
        // example, index 150 is row 4 of fieldImage, drawn at y - 28.
        if (index < 86) {
            graphics.drawImage(ballImage, x, y - (index + 1) * 7, 0);
            return;
        }
        if (index < 106) {
            graphics.drawImage(goalImage, x, y - (index - 86) * 7, 0);
            return;
        }
        if (index < 126) {
            graphics.drawImage(imageBadge, x, y - (index - 106) * 7, 0);
            return;
        }
        if (index < 146) {
            graphics.drawImage(backgroundImage, x, y - (index - 126) * 7, 0);
            return;
        }
        if (index < 166) {
            graphics.drawImage(fieldImage, x, y - (index - 146) * 7, 0);
            return;
        }
        if (index < 184) {
            graphics.drawImage(helpImage, x, y - (index - 166) * 7, 0);
            return;
        }
        if (index < 208) {
            graphics.drawImage(buttonImage, x, y - (index - 184) * 7, 0);
        }
    }

    private static void drawSmallIcon(Graphics graphics, int index, int x, int y) {
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 10, 8);
        graphics.setClip(x, y, 9, 7);
        // borderImage holds two stacked 7 px rows built by buildIcons, so index selects row 0 or
        // 1.
        graphics.drawImage(borderImage, x, y - index * 7, 0);
    }

    private static void drawIconAt(int index, int x, int y) {
        drawImageRow(index, x, y, 0);
    }

    private static void drawImageRow(int row, int x, int y, int flags) {
        if ((flags & 0x10) != 0) {
            y -= 5;
        }
        screenGraphics.setClip(x, y, 13, 10);
        screenGraphics.drawImage(buttonImage3, x, y - row * 10, 0);
    }

    // Pre-renders the two current glyphs into small cached images.
    private static void buildIcons() {
        if (screenMode == 2) {
            return;
        }
        // This builds two 13x10 rows in one 13x20 image, which drawImageRow and drawIconAt later
        // pick by row 0 or 1. It must run before those draws. When boardMode is nonzero, the ids
        // are first mapped through cardTypes.
        buttonImage3 = Image.createImage(13, 20);
        overlayGraphics = buttonImage3.getGraphics();
        if (boardMode == 0) {
            drawGlyph(overlayGraphics, currentIds[0], 0, 0);
            drawGlyph(overlayGraphics, currentIds[1], 0, 10);
        } else {
            drawGlyph(overlayGraphics, cardTypes[currentIds[0]], 0, 0);
            drawGlyph(overlayGraphics, cardTypes[currentIds[1]], 0, 10);
        }
        // The small copy is 9x14, two 7 px rows, filled with the panel colour so the glyph edges
        // sit on it. overlayGraphics is left pointing at this image afterwards.
        borderImage = Image.createImage(9, 14);
        overlayGraphics = borderImage.getGraphics();
        overlayGraphics.setColor(0x3a0d03);
        overlayGraphics.setClip(0, 0, 9, 14);
        overlayGraphics.fillRect(0, 0, 9, 14);
        if (boardMode == 0) {
            drawSmallGlyph(overlayGraphics, currentIds[0], 0, 0);
            drawSmallGlyph(overlayGraphics, currentIds[1], 0, 7);
            return;
        }
        drawSmallGlyph(overlayGraphics, cardTypes[currentIds[0]], 0, 0);
        drawSmallGlyph(overlayGraphics, cardTypes[currentIds[1]], 0, 7);
    }

    private static void drawUnitSprite(int x, int y, int offset, int type, int mode) {
        GameApp menu;
        // Mode 0 always uses mainMenu, whatever type is. Otherwise type chooses the menu. The
        // default case takes defaultMenu without opening it.
        if (mode == 0) {
            (menu = GameApp.mainMenu).open(28, false);
        } else {
            switch (type) {
                default:
                    menu = GameApp.defaultMenu;
                    break;

                case 0:
                case 5:
                case 6:
                    (menu = GameApp.optionsMenu).open(26, false);
                    break;

                case 1:
                case 4:
                    (menu = GameApp.helpMenu).open(27, false);
                    break;

                case 2:
                    (menu = GameApp.helpScreen).open(29, false);
                    break;
            }
        }
        menu.refresh();
        // Type 1 draws a horizontally mirrored pair on both sides of x. Type 0 draws a vertically
        // mirrored pair above and below y. Types 3 to 6 draw a single sprite on one side, flipped
        // to face the centre.
        if (type == 1) {
            menu.spriteSet.draw(screenGraphics, x - offset, y, true, false, menu.frameIndex, 0);
            menu.spriteSet.draw(screenGraphics, x + offset, y, false, false, menu.frameIndex, 0);
            return;
        }
        if (type == 0) {
            menu.spriteSet.draw(screenGraphics, x, y - offset, false, false, menu.frameIndex, 0);
            menu.spriteSet.draw(screenGraphics, x, y + offset, false, true, menu.frameIndex, 0);
            return;
        }
        if (type == 2) {
            menu.spriteSet.draw(screenGraphics, x - offset, y, false, false, menu.frameIndex, 0);
            menu.spriteSet.drawRow(screenGraphics, 30, menu.draws, x + offset, y, 0, 0);
            return;
        }
        if (type == 3 || type == 4) {
            menu.spriteSet.draw(screenGraphics, x + (type == 3 ? -offset : offset), y, type == 3, false, menu.frameIndex, 0);
            return;
        }
        if (type == 5 || type == 6) {
            menu.spriteSet.draw(screenGraphics, x, y + (type == 5 ? -offset : offset), false, type != 5, menu.frameIndex, 0);
            return;
        }
    }

    private static void drawCenteredUnit(int x, int y, int offset, int type) {
        drawUnitSprite(x, y, offset, type, 1);
    }

    private static void drawMenuScreen(int mode) {
        if (mode == 2) {
            return;
        }
        if (mode != 0) {
            drawCommandBar(224, false);
            // The tick timeline has two presenting windows of about 500 ticks each. The first runs
            // roughly from 10 to 510 and the second from 530 to 1030, with a reset at tick 520
            // between them.
            if (GameState.tick > 5 && GameState.tick < 516 || GameState.tick > 526 && GameState.tick < 1036) {
                screenGraphics.setClip(0, 0, 176, 220);
                screenGraphics.setColor(0xff6c0c);
                screenGraphics.fillRect(0, 154, 176, 24);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(-1, 154, 178, 23);
            }
            if (GameState.tick > 5 && GameState.tick < 520) {
                scrollLine(55, 166, 0, 3, 495);
            }
            if (GameState.tick - 520 == 0) {
                reset();
            }
            if (GameState.tick > 526) {
                scrollLine(55, 166, 0, 3, 495);
            }
        }
        // Outside the first window, mode becomes 2 during the second window so that the side and
        // pos below use the second timeline. At any other tick the method returns.
        if ((GameState.tick < 10 || GameState.tick > 510) && mode != 0) {
            if (GameState.tick <= 530 || GameState.tick >= 1030) {
                return;
            }
            mode = 2;
        }
        if (mode == 0) {
            if (GameState.tick < 10 || GameState.tick >= 90) {
                if (GameState.tick == 90) {
                    reset();
                    return;
                }
                if (GameState.tick > 90) {
                    drawWipe(142, bannerHeight + 3, 80, 0xff6c0c);
                    if (animStep > 4 && animStep < 75) {
                        int step = animStep - 4;
                        currentText = fitText(currentText, 50, 162);
                        int lines = countLines(currentText);
                        int pad = 0;
                        byte lineGap = charWidths[2];
                        // The divisor is forced to 1 when there are exactly two lines, so it
                        // cannot divide by zero.
                        int perLine = 62 / (lines - 2 == 0 ? 1 : lines - 2);
                        screenGraphics.setClip(0, 144, 176, bannerHeight + 1);
                        screenGraphics.setColor(0xff6c0c);
                        screenGraphics.fillRect(0, 143, 176, bannerHeight + 1);
                        menuX = 147;
                        // The first 10 steps stay still. After that, every perLine steps the text
                        // scrolls up one lineGap, one pixel per step. For example, with lineGap 10
                        // and perLine 31, step 45 gives an offset of 4 + 10 = 14.
                        drawWrappedLines(currentText, 50, 147 - (step <= 10 ? 0 : (
                                (step - 10) % perLine < lineGap ? (step - 10) % perLine + (step - 10) / perLine * lineGap : (
                                        (step - 10) / perLine * lineGap + lineGap))), lineGap + 2, 1, 1, 3, false, true);
                        drawToggle(5, 146 - scrollOffset + 20, 0);
                    }
                }
                return;
            }
            if (!GameApp.scrollMenu.closed) {
                GameApp.scrollMenu.spriteSet.draw(screenGraphics, 0, 0, false, false, GameApp.scrollMenu.frameIndex, 0);
                int frames = GameApp.scrollMenu.spriteSet.getFrameCount(0);
                GameApp.scrollMenu.refresh();
                if (GameApp.scrollMenu.draws == frames - 1) {
                    drawTextLine(screenGraphics, playerNames[GameState.selectedA], 26, 63, 1, 1, 1);
                    drawIconAt(GameState.selectedA, 11, 63);
                    drawTextLine(screenGraphics, playerNames[GameState.selectedB], 150, 112, 1, 4, 1);
                    drawIconAt(GameState.selectedB, 152, 112);
                    return;
                }
            }
        } else {
            // When firstTurn is set, mode 1 shows side 0 and mode 2 shows side 1. Otherwise the
            // sides are swapped.
            int side = firstTurn ? mode - 1 : 2 - mode;
            setBounds(20, 52, 136, 80);
            drawConnectors(side, 0, 0, 176, 220);
            int pos = mode == 1 ? GameState.tick - 10 : GameState.tick - 520 - 10;
            // The subtraction binds before the shift, so half the width/height gap is taken. For
            // example, 12 and 8 give 2, so baseY is 164.
            int baseY = 166 - (charWidths[2] - charHeights[2] >> 1);
            // Each caption stays up for 12 ticks, so the five captions cover pos 0 to 59.
            if (pos >= 0 && pos < 12) {
                drawTextLine(screenGraphics, playerNames[side], 80, baseY, 2, 1, 1);
            } else if (pos >= 12 && pos < 24) {
                drawTextLine(screenGraphics, (new StringBuffer()).append(strings[222]).append(": ").append(labels[side]).toString(), 80, baseY, 2, 1, 1);
            } else if (pos >= 24 && pos < 36) {
                drawTextLine(screenGraphics, (new StringBuffer()).append(strings[116]).append(":").toString(), 80, baseY, 2, 1, 1);
            } else if (pos >= 36 && pos < 48) {
                drawTextLine(screenGraphics, strings[117 + terrainBonus(adjustments[side][6], 6)], 80, baseY, 2, 1, 1);
            } else if (pos >= 48 && pos < 60) {
                drawTextLine(screenGraphics, strings[121 + terrainBonus(adjustments[side][7], 7)], 70, baseY, 2, 1, 1);
            }
            for (int index = 0; index < 11; index++) {
                Slot slot;
                int top = -16 + ((slot = GameState.teams[side].slots[index]).size + 16) / 2;
                // From pos 60 each of the 11 slots is highlighted for 40 ticks. For example, pos
                // 140 selects slot 2, and by pos 500 no slot is selected.
                int selected = pos < 60 ? -1 : (pos - 60) / 40;
                computePoint(side, -(top << 5), slot.pos << 5);
                drawMenuEntry(boardOffsetX, boardOffsetY, slot.kind, selected == index && (side == 0 ? GameState.tick % 10 < 5 : (GameState.tick - 520) % 10 < 5));
                if (selected == index) {
                    drawTextLine(screenGraphics, (new StringBuffer()).append(strings[225 + slot.kind]).append(strings[457]).append(slotNames[side][index]).toString(), 55, baseY, 2, 1, 1);
                    // cardInfo holds 294 bytes per side, which is 21 records of 14 bytes. Field 13
                    // of the slot's record is shown.
                    drawTextLine(screenGraphics, (new StringBuffer()).append(strings[139]).append(":").append(cardInfo[side * 294 + index * 14 + 13]).toString(), 145, baseY, 2, 1, 1);
                }
            }
            if (GameState.state - 15 > 0 && pos < 510) {
                if (pos < 60) {
                    drawIconAt(side, 51, baseY - 2);
                    screenGraphics.setClip(51, baseY - 3, 14, 11);
                    screenGraphics.setColor(0);
                    screenGraphics.drawRect(51, baseY - 3, 13, 10);
                }
                drawToggle(5, 154 - scrollOffset + 20, 0);
                return;
            }
        }
    }

    private static void drawMenuEntry(int x, int y, int kind, boolean selected) {
        GameApp menu = GameApp.fallbackMenu;
        if (screenState == 2) {
            (menu = GameApp.helpScreen).open(22 + kind, true);
            if (kind == 0) {
                y += 2;
            }
        } else if (kind == 0) {
            // Selected entries use frames 1 to 4 and unselected ones use 6 to 9, depending on
            // kind.
            menu.open(selected ? 1 : 6, false);
        } else if (kind == 1) {
            menu.open(selected ? 4 : 9, false);
        } else if (kind == 2) {
            menu.open(selected ? 3 : 8, false);
        } else {
            menu.open(selected ? 2 : 7, false);
        }
        // Only a selected entry animates. On screenState 2 it animates only on two of every four
        // animFrame3 values, and only while currentScreen is 51.
        if (selected && (screenState != 2 || animFrame3 % 4 > 1 && currentScreen == 51)) {
            menu.refresh();
        }
        menu.spriteSet.draw(screenGraphics, x, y, false, false, menu.frameIndex, 0);
    }

    private static int drawTextLine(Graphics graphics, String text, int x, int y, int align, int maxWidth, int style) {
        if (text == null) {
            return 0;
        }
        // Alignment 2 collapses styles into the groups 0, 4 and 7. Other style values pass through
        // unchanged.
        if (align == 2) {
            switch (style) {
                case 0:
                case 1:
                case 2:
                case 3:
                    style = 0;
                    break;

                case 4:
                case 5:
                case 6:
                    style = 4;
                    break;

                case 7:
                    style = 7;
                    break;
            }
        }
        return drawText(graphics, text, 0, text.length(), x, y, maxWidth, align, style);
    }

    // Lines are separated by '^'.
    private static int countLines(String text) {
        // This counts '^' separators plus one, so text with no separator counts as one line.
        int count = 1;
        int index = -1;
        while ((index = text.indexOf('^', index + 1)) > 0) {
            count++;
        }
        return count;
    }

    private static void drawMessageBox() {
        drawCommandBar(lastSelection < 2 ? 112 : 113, false);
        // animFrame cycles from 0 to 15.
        animFrame++;
        if (animFrame > 15) {
            animFrame = 0;
        }
        String s1 = strings[GameState.menuId];
        int width = arrowIcon.getWidth() + 6;
        String text;
        int lines;
        // The box height allows one extra line beyond the text. Each line takes the glyph height
        // in charWidths[2] plus 2 px of spacing.
        int height = (lines = countLines(text = fitText(s1, width, 162)) + 1) * (charWidths[2] + 2);
        if (animStep < 44) {
            drawWipe(175 - height + 22, height, 50, 0xff6c0c);
            if (animStep >= 44) {
                animStep = 43;
            }
        }
        drawWrappedText(text, width, (180 - height) + 20, 9, 1, 1, 1, -1);
        drawToggle(5, 195 - scrollOffset - height + 15, 0);
    }

    private static void drawCommandBar(int index, boolean tall) {
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(0);
        if (screenState != 9) {
            screenGraphics.fillRect(0, 0, 176, 24);
            screenGraphics.fillRect(0, 220 - (tall ? 24 : 18), 176, tall ? 24 : 18);
        }
        if (index != -1) {
            // Indices 112, 113 and 224 are drawn right-aligned at x 168. All other labels are
            // drawn left-aligned at x 8.
            if (index != 112 && index != 113 && index != 224) {
                drawTextLine(screenGraphics, strings[index], 8, 215, 2, 9, 0);
            } else {
                drawTextLine(screenGraphics, strings[index], 168, 215, 2, 12, 0);
            }
        }
        // strings[447] fills the left soft key, so index 113 shows labels on both sides.
        if (index == 113 || GameState.pendingAlert || screenMode == 6 && (
                GameState.menuId == 414 || GameState.menuId == 403)) {
            drawTextLine(screenGraphics, strings[447], 8, 215, 2, 9, 0);
        }
    }

    private static void drawSoftKeys() {
        // States 15 and 18 use the tall 24 px bottom bar and state 16 uses the 18 px bar. No label
        // is drawn in either case, and other states draw no bar at all.
        if (GameState.state == 15 || GameState.state == 18) {
            drawCommandBar(-1, true);
            return;
        }
        if (GameState.state == 16) {
            drawCommandBar(-1, false);
            return;
        }
    }

}
