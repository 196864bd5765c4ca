import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{

    // ═══════════════════════════════════════════════════
    // PUBLIC STATE
    // ═══════════════════════════════════════════════════
    public static long frameTime = 0L;
    public static int screenState = 1;
    public static int initStage = 0;
    public static boolean active = true;
    private static Graphics screenGraphics;
    public static boolean refreshPending;
    public static String[] strings;
    public static int currentScreen;
    public static int[] intParams;
    public static int[][] intTables;
    public static int gameState;
    public static int subState;
    private static Hud assets;
    private static Image bufferImage;
    public static Image backImage;
    public static Graphics backGraphics;
    public static Graphics overlayGraphics;
    public static boolean canScroll = true;
    public static final int[] qualityLevels = new int[]
    {
        60, 65, 70, 75, 80, 85, 90, 95
    };
    public static byte[] maxCounts = new byte[]
    {
        (byte)0x3, (byte)0x3
    };
    private static boolean clipEnabled = false;
    public static int clipLeft;
    public static int clipRight;
    public static int menuIndex;
    public static int difficulty;
    public static int cursorX;
    public static int cursorY;
    public static Image overlayImage;
    public static int actionMode = 3;
    public static int colorC = 3;
    public static int countLimit = 5;
    public static int limitA;
    public static int itemCount;
    public static int bestTime;
    public static int cursorCol;
    public static int cursorRow;
    public static int highlight;
    public static int spacing = 9;
    public static int bottomBgWidth = 192;
    public static int animProgress;
    public static boolean slideRight;
    public static int animStart;
    public static int moveIndex;
    public static int barHeight;
    public static boolean panelVisible;
    public static int cursorTargetX;
    public static int cursorTargetY;
    public static boolean needsRedraw;

    // Glyph index offsets of digits, upper case and lower case letters
    public static final int boardSizeSmall;
    public static final int boardSizeMedium;
    public static final int boardSizeLarge;
    public static int highScore;

    // Extra spacing between glyphs, per font
    public static final byte[] charSpacing;
    public static byte[] charWidths;
    public static byte[] charHeights;
    public static boolean messageShown;
    public static int lives;
    public static int coinCount;
    public static int bonus;

    // Ring buffer of recorded frames
    private static short[] paletteShorts;
    public static int animId;
    public static int draws;
    public static int frameIndex;
    public static boolean hasData;
    private static short[] packetBuffer;
    private static int packetLength;
    public static boolean autoReplay;
    private static int counterA;

    // ═══════════════════════════════════════════════════
    // INPUT STATE
    // ═══════════════════════════════════════════════════
    private static long[] keyTimes;
    public static int activeKeys;
    public static int keysPressed;
    private static int keysReleased;
    public static int keyHoldTime;
    public static int lastKeyEvent;
    public static int doubleTapKeys;
    public static int heldKeys;
    private static int[] keyQueue;
    private static long[] queueTimes;
    private static byte queueTail;
    private static byte queueHead;

    public static int layoutMode;
    public static int colorTop;
    public static int colorBottom;
    public static int indexTop;
    public static int indexBottom;
    private static int[] bottomPaletteIndices;
    private static int[] paletteLookup;
    private static byte[] cellPairs;

    /**
     * Draws a 66-pixel track starting at animStart, with a thumb sized and placed from the scroll
     * range and a marker bouncing across it.
     */
    private static void drawSlidePanel()
    {
        int i, j, k, px, sw, sh, min;
        i = 0;
        if (GameCanvas.layoutMode == 6)
        {
            i = 20;
        }
        GameCanvas.panelVisible =
            (((GameState.gameState == 0)
              && (GameCanvas.difficulty != 99)
              || GameState.devMode)
             && !(Slot.current != null
                  && Slot.current.board.count != 0)
             && Slot.view != null
             && Slot.view.isReady())
            && (Slot.scrollStart != Slot.scrollEnd);
        if ((GameCanvas.layoutMode == 6)
            && GameState.screenId != 11
            && GameState.screenId != 29)
        {
            panelVisible = false;
        }
        // When hidden during gameState 0, the marker is reset to the track middle, moving right.
        if (!GameCanvas.panelVisible)
        {
            if (GameState.gameState == 0)
            {
                GameCanvas.slideRight = true;
                GameCanvas.animProgress = GameCanvas.animStart + 33;
            }
            return;
        }
        sh = GameCanvas.assets.sizes[2]-2;
        GameCanvas.barHeight = 66;
        if (GameState.isPaid()&& GameState.flagX)
        {
            barHeight -= 26;
        }
        // Guards the divisions. When the panel is shown, scrollStart != scrollEnd already holds.
        if ((sw = Slot.scrollEnd-Slot.scrollStart) == 0)
        {
            sw = 1;
        }
        // Thumb length and position scale with barHeight over the range. Example: barHeight 66
        // with range -18432..18432 (sw 36864) gives k = 33 and px = animStart + 16.
        k = (18432* GameCanvas.barHeight)/sw;
        px = GameCanvas.animStart+((-9216-Slot.scrollStart)* GameCanvas.barHeight)/sw;
        if (GameState.isPaid()&& GameState.flagX)
        {
            px += 13;
        }
        // Clamps the thumb to the track end and start and keeps it at least 2 pixels long.
        if (px+k <= GameCanvas.animStart+66)
        {
            min = k;
        }
        else
        {
            min = GameCanvas.animStart+66-px;
        }
        if (px < GameCanvas.animStart)
        {
            min += px- GameCanvas.animStart;
            px = GameCanvas.animStart;
        }
        if (min < 2)
        {
            min = 2;
        }
        j = px- GameCanvas.animStart;
        if (j > 66)
        {
            j = GameCanvas.animStart+66;
        }
        else
        {
            j = px;
        }
        screenGraphics.setClip(
            GameCanvas.animStart,
            GameCanvas.moveIndex-i,
            GameCanvas.assets.widths[2],
            GameCanvas.assets.sizes[2]);
        GameCanvas.assets.drawSprite(
            screenGraphics,
            2,
            GameCanvas.animStart,
            GameCanvas.moveIndex-i,
            0);
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(0);
        // Blacks out the track left of the thumb and right of it, leaving the thumb area showing.
        screenGraphics.fillRect(
            GameCanvas.animStart+1,
            GameCanvas.moveIndex+1-i,
            j- GameCanvas.animStart-1,
            sh);
        screenGraphics.fillRect(
            j+min,
            GameCanvas.moveIndex+1-i,
            GameCanvas.animStart+ GameCanvas.assets.widths[2]-(j+min+1),
            sh);
        k = GameCanvas.assets.widths[3];
        GameCanvas.assets.drawSprite(
            screenGraphics,
            3,
            GameCanvas.animProgress-((k+1)/2),
            GameCanvas.moveIndex-2-i,
            0);
        // The marker stays still in these states.
        if ((Slot.kind == 3
                || (Slot.view != null && Slot.view.mode == 4))
            && (GameState.gameState == 0 || GameState.level == 10))
        {
            return;
        }
        // Moves 9 pixels per call and reverses at either end of the track.
        GameCanvas.animProgress += (GameCanvas.slideRight ? 9 : -9);
        if (GameCanvas.animProgress >= GameCanvas.animStart+66)
        {
            GameCanvas.animProgress = GameCanvas.animStart+66;
            GameCanvas.slideRight = false;
        }
        else if (GameCanvas.animProgress <= GameCanvas.animStart)
        {
            GameCanvas.animProgress = GameCanvas.animStart;
            GameCanvas.slideRight = true;
        }
    }

    private static void drawOptionList()
    {
        if (GameState.hudHidden == 0)
        {
            int i = 0;
            int[] ids =
            {
                0,0,0,0
            };
            switch (GameState.level)
            {
            case 5:
                if (GameState.isPaid())
                {
                    ids[(i++)] = 286;
                    ids[(i++)] = 287;
                    ids[(i++)] = 288;
                    ids[(i++)] = 289;
                }
                break;
            case 6:
                ids[(i++)] = 294;
                ids[(i++)] = 295;
                if (GameState.isPaid())
                {
                    ids[(i++)] = 291;
                }
                else if (GameState.pendingIndex != -1)
                {
                    drawCommandBar(
                        GameState.levelData.entries[GameState.pendingIndex],
                        true);
                    // Cleared so the pending entry's command bar is drawn only once.
                    GameState.pendingIndex = -1;
                }
                break;
            case 9:
                ids[(i++)] = 292;
                ids[(i++)] = 290;
                break;
            }
            // Lines are stacked upward so the last option sits at y 160 and the title sits one
            // line above the first. Example: i = 2 puts the title at 140 and the options at 150
            // and 160.
            if (i > 0)
            {
                drawTextLine(screenGraphics, strings[251], 3, 170-((i+1)*10), 2, 1, 0);
                for (int j = 0; j < i; j++)
                {
                    drawTextLine(screenGraphics, strings[ids[j]], 3, 170+(j-i)*10, 2, 1, 0);
                }
            }
        }
    }

    private static void flushCursor()
    {
        if (GameCanvas.needsRedraw)
        {
            GameApp.cursorSprite.posX = GameCanvas.cursorTargetX;
            GameApp.cursorSprite.posY = GameCanvas.cursorTargetY;
            GameApp.cursorSprite.draw(
                screenGraphics,
                GameCanvas.cursorX,
                GameCanvas.cursorY);
            GameApp.cursorSprite.flush();
            GameCanvas.needsRedraw = false;
        }
    }

    // ═══════════════════════════════════════════════════
    // SPRITE RENDERING
    // ═══════════════════════════════════════════════════
    private static int drawText(Graphics g, String text,
                                int startIdx, int endIdx, int x, int y,
                                int flags, int fontIdx, int color)
    {
        if (fontIdx == 0)
        {
            color = 0;
        }

        Hud f = Hud.sprites[23 + fontIdx];
        g.setClip(0, 0, 176, 220);
        f.tint = color;

        int baseline = 0;
        byte charWidth = GameCanvas.charWidths[fontIdx];
        int descender =
            GameCanvas.charWidths[fontIdx] - GameCanvas.charHeights[fontIdx];
        GameCanvas.highScore =
            GameCanvas.measureText(text, fontIdx);

        // Alignment
        if ((flags & 0x04) != 0)
        {
            x -= GameCanvas.highScore;
        }
        else if ((flags & 0x02) != 0)
        {
            x -= GameCanvas.highScore >> 1;
        }

        if ((flags & 0x08) != 0)
        {
            y -= charWidth;
        }
        else if ((flags & 0x10) != 0)
        {
            y -= descender >> 1;
        }

        for (int i = startIdx; i < endIdx; i++)
        {
            char c = text.charAt(i);

            // '~', '$' and '|' are drawn as icons instead of glyphs and do not advance x.
            if (c == '~' || c == '$' || c == '|')
            {
                g.setClip(0, 0, 176, 220);

                if (c == '|')
                {
                    if (!GameCanvas.clipEnabled
                            || (x-3 > GameCanvas.clipLeft
                                && x-3+6 < GameCanvas.clipRight))
                    {
                        drawCross(
                            x-2,
                            y+2,
                            16753664,
                            16740608);
                    }
                }
                else
                {
                    boolean isTilde = (c == '~');
                    GameApp.panel.sprite.drawFrame(
                        g,
                        isTilde ? 13 : 33,
                        0,
                        x+3+(isTilde ? 0 : 3),
                        y+(isTilde ? 9 : 2),
                        0,
                        0,
                        0);
                }
                continue;
            }

            int idx = GameCanvas.charIndex(c);
            // Characters with no glyph advance 4 plus the font spacing and draw nothing.
            if (idx == -1)
            {
                x += 4 + GameCanvas.charSpacing[fontIdx];
            }
            else
            {
                int adv = charAdvance(f, idx)
                          + GameCanvas.charSpacing[fontIdx];
                // With clipping on, a glyph is drawn only if it lies strictly between clipLeft and
                // clipRight. x advances either way, so the text keeps its layout.
                if (!GameCanvas.clipEnabled
                        || (x > GameCanvas.clipLeft
                            && x+adv < GameCanvas.clipRight))
                {
                    f.drawChar(g, idx, x, y, 0, 0, 0);
                }
                x += adv;
            }
        }
        return GameCanvas.highScore;
    }

    // Charset string used by charIndex()
    private static final String CHARSET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f";

    /**
     * Letters and digits are found by range, using the offsets stored in the board-size fields.
     * Every other character is looked up in CHARSET, giving -1 when absent.
     */
    private static int charIndex(char c)
    {
        if (c >= 'A' && c <= 'Z')
        {
            return c - 'A' + GameCanvas.boardSizeMedium;
        }
        if (c >= 'a' && c <= 'z')
        {
            return c - 'a' + GameCanvas.boardSizeLarge;
        }
        if (c >= '0' && c <= '9')
        {
            return c - '0' + GameCanvas.boardSizeSmall;
        }
        return CHARSET.indexOf(c);
    }

    private static int measureText(String text, int fontIdx)
    {
        int width = 0;
        int len = text.length();
        Hud f = Hud.sprites[23 + fontIdx];

        for (int i = 0; i < len; i++)
        {
            char c = text.charAt(i);
            int idx = GameCanvas.charIndex(c);
            if (idx == -1)
            {
                width += 4 + GameCanvas.charSpacing[fontIdx];
            }
            else
            {
                width += charAdvance(f, idx)
                         + GameCanvas.charSpacing[fontIdx];
            }
        }
        // The spacing after the last glyph is removed. Example: advances 5 and 6 with spacing 1
        // give (5+1)+(6+1)-1 = 12. An empty string gives minus the spacing.
        return width - GameCanvas.charSpacing[fontIdx];
    }

    /**
     * Glyph metrics hold 4 entries per glyph, and the advance is at offset 2.
     */
    private static int charAdvance(Hud f, int i)
    {
        return f.advances[i * 4 + 2];
    }

    private static void drawRewardPanel()
    {
        int i = 0;
        GameApp gameapp = GameApp.app;
        // The first call in gameState 13 starts the level once (guarded by messageShown) and shows
        // the panel for the next 100 calls.
        if ((GameState.gameState == 13)&& !messageShown)
        {
            gameapp.startLevel(GameCanvas.actionMode+1, true);
            messageShown = true;
            GameCanvas.lives = 100;
        }
        if (GameCanvas.lives-- > 0)
        {
            if (gameapp.rewardType == 0)
            {
                Hud.sprites[17].drawPart(
                    screenGraphics,
                    gameapp.rewardType,
                    gameapp.rewardValue,
                    18,
                    24,
                    0,
                    0);
                drawTextLine(
                    screenGraphics,
                    strings[140+colorC],
                    97,
                    33,
                    1,
                    18,
                    1);
            }
            else
            {
                Hud.sprites[17].drawPart(
                    screenGraphics,
                    gameapp.rewardType,
                    gameapp.rewardValue,
                    0,
                    177,
                    0,
                    0);
                drawTextLine(
                    screenGraphics,
                    strings[152+actionMode],
                    28,
                    186,
                    1,
                    17,
                    1);
                drawTextLine(
                    screenGraphics,
                    ""+coinCount,
                    91,
                    186,
                    1,
                    17,
                    1);
                // Single-digit bonus values shift right by 4 so they line up with two-digit ones.
                drawTextLine(
                    screenGraphics,
                    bonus+"",
                    128+(bonus > 9 ? 0 : 4),
                    186,
                    1,
                    17,
                    1);
                i = drawTextLine(screenGraphics, "C", 150, 186, 1, 20, 1);
                screenGraphics.setColor(0xffffff);
                // Draws a small circle just left of the "C", using the width returned for it.
                screenGraphics.fillArc(150-i-4, 180, 4, 4, 0, 360);
                screenGraphics.setColor(255, 108, 12);
                screenGraphics.drawLine(150-i-3, 182, 150-i-2, 182);
            }
        }
    }

    /**
     * Returns false only on screenState 4 in the listed game states. prepareFrame, enqueueEvent
     * and commitPacket record only in that case.
     */
    private static boolean isInputAllowed()
    {
        if ((GameCanvas.screenState == 4)
            && ((GameState.gameState == 0)
                || (GameState.level == 11)
                || (GameState.gameState == 1)
                   && (GameState.level == 0)
                   && (GameState.difficulty <= 14)))
        {
            return false;
        }
        return true;
    }

    /**
     * Starts a new packet by resetting the length to the 3 header shorts. Slot 0 is filled in
     * commitPacket. Nothing is recorded when isInputAllowed() is true.
     */
    private static void prepareFrame()
    {
        if (isInputAllowed())
        {
            return;
        }
        packetLength = 3;
        packetBuffer[1] = ((short)GameCanvas.cursorX);
        packetBuffer[2] = ((short)GameCanvas.cursorY);
    }

    // ═══════════════════════════════════════════════════
    // INPUT
    // ═══════════════════════════════════════════════════
    public static void enqueueEvent(
        int type,
        int x,
        int frame,
        boolean isLeft,
        boolean isAnimated,
        int behindFlag,
        int depth)
    {
        if (isInputAllowed())
        {
            return;
        }
        // Packs type into the high byte over an 8-bit depth. Depth must stay in 0..255 and type in
        // 0..127, or the short turns negative and decoding with >> 8 and & 0xFF gives other
        // values.
        packetBuffer[(packetLength++)] = ((short)((type << 8)+depth));
        // Low bit carries the flag, and the value is shifted left by 1. x and frame must fit in
        // -16384..16383 for the arithmetic >> 1 on decode to restore them.
        packetBuffer[(packetLength++)] = ((short)((x << 1)+(isLeft ? 1 : 0)));
        packetBuffer[(packetLength++)] = ((short)((frame << 1)+(isAnimated ? 1 : 0)));
        packetBuffer[(packetLength++)] = ((short)behindFlag);
    }

    /**
     * Appends the packet built since prepareFrame to the 2580-short ring. Layout: [0] length, [1]
     * cursor x, [2] cursor y, then 4 shorts per event, then a trailer that repeats the length. The
     * length at both ends lets readPacket step forward from a packet's head and backward from the
     * previous packet's trailer.
     */
    private static void commitPacket()
    {
        if (isInputAllowed())
        {
            return;
        }
        // Free space between the write position (draws) and the oldest kept packet (animId). With
        // no data yet and both at 0, the else branch gives the whole 2580.
        int i = 0;
        if ((animId >= draws)&& hasData)
        {
            i = animId-draws;
        }
        else
        {
            i = 2580-draws+animId;
        }
        // Reserves the trailer slot. One event gives 3 + 4 + 1 = 8 shorts.
        packetLength += 1;
        // Drops oldest packets, stepping animId by the length stored at each head, until free
        // space is strictly greater than the packet. Requiring more than enough keeps draws from
        // landing on animId when the ring is full.
        while (i <= packetLength)
        {
            i += paletteShorts[animId];
            animId += paletteShorts[animId];
            if (animId >= 2580)
            {
                animId -= 2580;
            }
        }
        packetBuffer[0] = ((short)packetLength);
        packetBuffer[(packetLength-1)] = ((short)packetLength);
        // Wraps the copy when the packet would reach the end. Example: draws 2576, length 8 writes
        // 4 shorts at the end and 4 at index 0, leaving draws at 4. An exact fit to 2580 takes the
        // split path with an empty second copy and sets draws to 0.
        if (draws+packetLength < 2580)
        {
            System.arraycopy(
                packetBuffer,
                0,
                paletteShorts,
                draws,
                packetLength);
            draws += packetLength;
        }
        else
        {
            int j = 2580-draws;
            System.arraycopy(
                packetBuffer,
                0,
                paletteShorts,
                draws,
                j);
            System.arraycopy(
                packetBuffer,
                j,
                paletteShorts,
                0,
                packetLength-j);
            draws = packetLength-j;
        }
        hasData = true;
    }

    /**
     * Playback control, polled only while key bit 4 or 64 is pressed or held, or while autoReplay
     * is set. Returns true only when auto replay reaches the newest packet (frameIndex == draws).
     * Every other path, including any exception, returns false.
     */
    private static boolean readPacket()
    {
        try
        {
            if (autoReplay||(isKeyPressed(68)||(isKeyDown(68))))
            {
                if (autoReplay)
                {
                    // Busy-waits 80 ms so auto replay advances at most one packet per wait.
                    long test = System.currentTimeMillis()+80L;
                    while (System.currentTimeMillis() < test) {}
                }
                if ((!autoReplay&&(isKeyPressed(4)||(isKeyDown(4))))||autoReplay)
                {
                    if (frameIndex == draws)
                    {
                        autoReplay = false;
                        return true;
                    }
                    packetLength = paletteShorts[frameIndex];
                    // Counts forward steps so the backward branch cannot step past where playback
                    // began.
                    counterA += 1;
                    if (frameIndex+packetLength < 2580)
                    {
                        System.arraycopy(
                            paletteShorts,
                            frameIndex,
                            packetBuffer,
                            0,
                            packetLength);
                    }
                    else
                    {
                        int j = 2580-frameIndex;
                        System.arraycopy(
                            paletteShorts,
                            frameIndex,
                            packetBuffer,
                            0,
                            j);
                        System.arraycopy(
                            paletteShorts,
                            0,
                            packetBuffer,
                            j,
                            packetLength-j);
                    }
                    frameIndex += packetLength;
                    if (frameIndex >= 2580)
                    {
                        frameIndex -= 2580;
                    }
                }
                else if ((!autoReplay
                          && (isKeyPressed(64) || (isKeyDown(64))))
                  )
                {
                    // Stops at the oldest kept packet or once every forward step has been undone.
                    if (frameIndex == animId)
                    {
                        return false;
                    }
                    if (counterA <= 0)
                    {
                        return false;
                    }
                    counterA -= 1;
                    // The short just before frameIndex is the previous packet's trailer, which
                    // holds its length.
                    int k = frameIndex-1;
                    if (k < 0)
                    {
                        k += 2580;
                    }
                    packetLength = paletteShorts[k];
                    if (frameIndex-packetLength >= 0)
                    {
                        System.arraycopy(
                            paletteShorts,
                            frameIndex-packetLength,
                            packetBuffer,
                            0,
                            packetLength);
                    }
                    else
                    {
                        // Packet straddles index 0. Its tail, at [0, frameIndex), goes to the end
                        // of packetBuffer. Its head, the last packetLength - frameIndex shorts of
                        // the ring, goes to the front.
                        System.arraycopy(
                            paletteShorts,
                            0,
                            packetBuffer,
                            packetLength-frameIndex,
                            frameIndex);
                        System.arraycopy(
                            paletteShorts,
                            2580-(packetLength-frameIndex),
                            packetBuffer,
                            0,
                            packetLength-frameIndex);
                    }
                    frameIndex -= packetLength;
                    if (frameIndex < 0)
                    {
                        frameIndex += 2580;
                    }
                }
                redrawView(packetBuffer[1], packetBuffer[2]);
                // Decodes each 4-short event written by enqueueEvent. The final short is the
                // trailer, so the loop stops before packetLength - 1.
                for (int l = 3; l < packetLength-1; l += 4)
                {
                    int sprite = packetBuffer[l] >> 8;
                    int depth = packetBuffer[l] & 0xFF;
                    int px = packetBuffer[(l+1)] >> 1;
                    int py = packetBuffer[(l+2)] >> 1;
                    boolean flag = (packetBuffer[(l+1)] & 0x1) == 1;
                    boolean flag1 = (packetBuffer[(l+2)] & 0x1) == 1;
                    short arg = packetBuffer[(l+3)];
                    Hud.sprites[sprite].drawEvent(
                        screenGraphics,
                        px,
                        py,
                        flag,
                        flag1,
                        arg,
                        depth);
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }

    /**
     * Redraws the packet currently in packetBuffer without moving the playback position. The
     * decoding matches readPacket.
     */
    private static void applyPacket()
    {
        redrawView(packetBuffer[1], packetBuffer[2]);
        for (int i = 3; i < packetLength-1; i += 4)
        {
            int sprite = packetBuffer[i] >> 8;
            int depth = packetBuffer[i] & 0xFF;
            int px = packetBuffer[(i+1)] >> 1;
            int py = packetBuffer[(i+2)] >> 1;
            boolean flag = (packetBuffer[(i+1)] & 0x1) == 1;
            boolean flag1 = (packetBuffer[(i+2)] & 0x1) == 1;
            short arg = packetBuffer[(i+3)];
            Hud.sprites[sprite].drawEvent(
                screenGraphics,
                px,
                py,
                flag,
                flag1,
                arg,
                depth);
        }
    }

    // ═══════════════════════════════════════════════════
    // KEY STATE
    // ═══════════════════════════════════════════════════
    public static void resetInput()
    {
        activeKeys = 0;
        keysPressed = 0;
        keysReleased = 0;
        doubleTapKeys = 0;
        lastKeyEvent = 0;
        keyHoldTime = 0;
        heldKeys = 0;
        for (int i = 0; i < 6; i++)
        {
            keyQueue[i] = 0;
            queueTimes[i] = 0L;
        }
        queueHead = 0;
        queueTail = 0;
    }

    // Adds a key state to the 6-slot ring queue; false when full
    private static boolean enqueueKey(int keys)
    {
        if ((queueTail + 1) % 6 == queueHead)
        {
            return false;
        }
        keyQueue[queueTail] = keys;
        queueTail = (byte)((queueTail + 1) % 6);
        return true;
    }

    // Takes the oldest queued key state, or the held keys when the queue is empty
    private static int dequeueKey()
    {
        // With nothing queued, the current held state is returned, so activeKeys still follows
        // keys whose changes were not queued.
        if (queueTail == queueHead)
        {
            return heldKeys;
        }
        int keys = keyQueue[queueHead];
        queueHead = (byte)((queueHead + 1) % 6);
        return keys;
    }

    /**
     * Called once per update. keysPressed holds bits newly set since the last update and
     * keysReleased holds bits newly cleared. keyHoldTime counts updates since the last press that
     * started a sequence.
     */
    private static void updateKeys()
    {
        int keys = dequeueKey();
        keysPressed = ~activeKeys & keys;
        keysReleased = activeKeys & ~keys;
        activeKeys = keys;
        keyHoldTime++;
        if (keysPressed != 0)
        {
            // The same key set pressed again within 5 updates, or within 10 for bit 256, counts as
            // a double tap. Clearing lastKeyEvent makes a third press start a new sequence.
            // doubleTapKeys lasts only until the next update with no new press.
            if (lastKeyEvent != 0
                && (keysPressed == 256 && keyHoldTime < 10 || keyHoldTime < 5)
                && lastKeyEvent == keysPressed)
            {
                doubleTapKeys = keysPressed;
                lastKeyEvent = 0;
                return;
            }
            keyHoldTime = 0;
            doubleTapKeys = 0;
            lastKeyEvent = keysPressed;
            return;
        }
        if (doubleTapKeys != 0)
        {
            doubleTapKeys = 0;
        }
    }

    public static boolean isKeyDown(int keys)
    {
        // In this sub-screen each digit bit also matches its paired bit from the negative key
        // codes. 1 pairs with 0x4000, 4 with 0x8000, 0x10 with 0x10000 and 0x40 with 0x20000. The
        // same pairing is used by isKeyPressed and isKeyReleased everywhere except screenState 4
        // with gameState 0.
        if (screenState == 2 && subState == 50)
        {
            if ((keys & 1) != 0)
            {
                keys |= 0x4000;
            }
            if ((keys & 4) != 0)
            {
                keys |= 0x8000;
            }
            if ((keys & 0x10) != 0)
            {
                keys |= 0x10000;
            }
            if ((keys & 0x40) != 0)
            {
                keys |= 0x20000;
            }
        }
        if ((activeKeys & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean anyKeyPressed()
    {
        if (keysPressed != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isKeyDoubleTapped(int keys)
    {
        if ((doubleTapKeys & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isKeyPressed(int keys)
    {
        if (screenState != 4 || GameState.gameState != 0)
        {
            if ((keys & 1) != 0)
            {
                keys |= 0x4000;
            }
            if ((keys & 4) != 0)
            {
                keys |= 0x8000;
            }
            if ((keys & 0x10) != 0)
            {
                keys |= 0x10000;
            }
            if ((keys & 0x40) != 0)
            {
                keys |= 0x20000;
            }
        }
        // Plays sound 9 on screenState 2 when a matched press includes any of bits 256, 4096 or
        // 8192.
        if (screenState == 2 && (keysPressed & keys) != 0 && (keysPressed & 0x3100) != 0)
        {
            playSound(9);
        }
        if ((keysPressed & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isKeyReleased(int keys)
    {
        if (screenState != 4 || GameState.gameState != 0)
        {
            if ((keys & 1) != 0)
            {
                keys |= 0x4000;
            }
            if ((keys & 4) != 0)
            {
                keys |= 0x8000;
            }
            if ((keys & 0x10) != 0)
            {
                keys |= 0x10000;
            }
            if ((keys & 0x40) != 0)
            {
                keys |= 0x20000;
            }
        }
        if ((keysReleased & keys) != 0)
        {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode)
    {
        // Key input is ignored until initialisation passes stage 3.
        if (initStage <= 3)
        {
            return;
        }
        heldKeys |= mapKeyToFlag(keyCode);
        // The state is queued and timed only when no key was active at the last update. Presses
        // made while keys are active change heldKeys alone and reach activeKeys through
        // dequeueKey's fallback.
        if (activeKeys == 0)
        {
            if (Slot.activeAction != -1 && (heldKeys & 0x3c000) == 0)
            {
                Slot.activeAction = -1;
            }
            enqueueKey(heldKeys);
            int slot = keyIndex(heldKeys);
            keyTimes[slot] = frameTime;
            return;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Releases are always queued.
        heldKeys &= ~mapKeyToFlag(keyCode);
        enqueueKey(heldKeys);
    }

    public static long keyHeldTime(int keys)
    {
        return frameTime - keyTimes[keyIndex(keys)];
    }

    // Maps a device key code to the game's key bit
    private static int mapKeyToFlag(int keyCode)
    {
        int flag = 0;
        switch (keyCode)
        {
        case -7:
            flag = 4096;
            break;
        case -6:
            flag = 8192;
            break;
        // Code -5 and KEY_NUM5 both map to 256. Unlisted codes give 0 and so change no held bits.
        case -5:
            flag = 256;
            break;
        case -4:
            flag = 32768;
            break;
        case -3:
            flag = 131072;
            break;
        case -2:
            flag = 65536;
            break;
        case -1:
            flag = 16384;
            break;
        case KEY_POUND:
            flag = 512;
            break;
        case KEY_STAR:
            flag = 2048;
            break;
        case KEY_NUM0:
            flag = 1024;
            break;
        case KEY_NUM1:
            flag = 128;
            break;
        case KEY_NUM2:
            flag = 1;
            break;
        case KEY_NUM3:
            flag = 2;
            break;
        case KEY_NUM4:
            flag = 64;
            break;
        case KEY_NUM5:
            flag = 256;
            break;
        case KEY_NUM6:
            flag = 4;
            break;
        case KEY_NUM7:
            flag = 32;
            break;
        case KEY_NUM8:
            flag = 16;
            break;
        case KEY_NUM9:
            flag = 8;
            break;
        default:
            flag = 0;
            break;
        }
        return flag;
    }

    // ═══════════════════════════════════════════════════
    // PALETTE UPDATE
    // ═══════════════════════════════════════════════════
    private static void updateColors()
    {
        colorTop = ((cellPairs[0] == -1)||(cellPairs[0] == -2))
                   ? 16777215 : (Hud.palettes[(cellPairs[0])][3])&0xFFFFFF;
        indexTop = paletteLookup[cellPairs[0]];

        colorBottom = ((bottomPaletteIndices[0] == -1)
                       || (bottomPaletteIndices[0] == -2))
                      ? 16777215
                      : (Hud.palettes[(bottomPaletteIndices[0])][3])&0xFFFFFF;
        indexBottom = paletteLookup[(cellPairs[1])];

        // Identical non-white top and bottom colours make the bottom use column 4 of its palette
        // entry instead of column 3.
        if ((colorTop == colorBottom)&& (colorTop != 16777215))
        {
            colorBottom =
                (Hud.palettes[(bottomPaletteIndices[(1)])][4])&0xFFFFFF;
            indexBottom = paletteLookup[(bottomPaletteIndices[1]-1)];
        }
    }
}
