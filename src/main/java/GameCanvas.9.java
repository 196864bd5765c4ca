import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    // projected position of the camera target
    public static int cursorX3;
    public static int cursorY2;

    public static long frameTime = 0L;
    public static int tickCount = 0;

    // screen graphics
    private static Graphics screenGraphics;

    public static int[][] cupPixels;
    public static int[] tileCounts;

    public static Model activeSprite;
    public static int currentIndex;

    private static boolean busy;
    private static boolean ready;

    private static Image buttonImage3;
    public static Image altSprite;
    public static Image ballShadowImage;

    private static boolean paused = false;

    public static String message;
    public static byte numberOfTypes = 0;

    // camera bounds
    private static int loadedOffsetX;
    private static int loadedOffsetY;

    // camera position
    public static int cursorX;
    public static int cursorY;
    private static int velocityX;
    private static int velocityY;

    private static int cameraMode2;

    // motion flags
    private static boolean holding;
    private static boolean pending;

    private static Model cameraTarget;
    private static boolean followMode;

    private static int targetX;
    private static int targetY;

    // step deltas
    private static int deltaX;
    private static int deltaY;

    private static int stepCount;
    private static int startX;
    private static int startY;
    public static boolean atTarget;
    public static int holdFrames;
    public static boolean targetMoved;

    // map data
    public static byte[] audioBuffer;

    // scrolling buffer
    public static Image bufferImage;
    public static Graphics bufferGraphics;

    // tile sets
    public static Image eventTick;
    public static Image logoImage;

    private static int dirtyX0;
    private static int dirtyY0;
    private static int dirtyX1;
    private static int dirtyY1;

    public static boolean forceRedraw;

    /**
     * Pages 0-3 pair with companions 4-7, four entries apart.
     */
    public static byte[][] chunkTable = new byte[8][];
    public static int currentPage = 0;
    public static int firstPage = 0;
    public static int pageCount = 8;
    public static long lastTime = 0L;
    public static int pageWidth;
    public static int pageHeight;
    public static byte[] cellStateA = new byte[4784];
    public static byte[] cellStateB = new byte[4784];
    public static short[] cacheIndexA = new short[4784];
    public static short[] cacheIndexB = new short[4784];
    public static int cacheCountA;
    public static int cacheCountB;

    public static Image[] icons;
    public static int[] paletteBase;

    public static int screenMode;

    private static void updateEntities() {
        // update models
        for (int i2 = Model.count - 1; i2 >= 0; i2--) {
            // Walks from the end; only models in state 0 are updated.
            final Model model = Model.all[i2];
            if (model.state == 0) model.update();
        }

        Slot.updateAll();

        if (GameState.isHalted()) {
            // While halted the player's frame is still finished, but no team member thinks.
            Model.player.finishFrame();
            return;
        }

        GameState.advance();
        GameState.teamA.refresh();
        GameState.teamB.refresh();

        for (int i2 = 10; i2 >= 0; i2--) {
            // Team A members 0-10 skip thinking only in screen mode 6 at phase 33 or later, when
            // inactive, and outside phase 40.
            if (screenMode != 6 || GameState.phase < 33 ||
                    GameState.teamA.members[i2].active || GameState.phase == 40) {
                GameState.teamA.members[i2].think();
            }
            if (screenMode != 2 && (screenMode != 6 || i2 == 0 ||
                    GameState.mode != 0 ||
                    (GameState.phase >= 33 && i2 == 9) || (GameState.reduced &&
                    (i2 == 10 || i2 == 9 || i2 == 8)))) {
                GameState.teamB.members[i2].think();
            } else if (i2 == 0) {
                // When team B's members are skipped, the spare thinks once per frame instead.
                GameState.teamB.spare.think();
            }
        }

        Model.player.finishFrame();
    }

    public static void setPending(boolean value) {
        // Returns the camera to automatic target selection.
        cameraMode2 = 0;
        pending = value;
    }

    public static void moveTo(boolean instant, Model target, int x, int y, int speed, int hold) {
        cameraTarget = target;
        holdFrames = hold;
        setTargetPosition(instant, x, y, speed, -1);
        // Set after setTargetPosition, because that call clears holding.
        holding = true;
    }

    public static void followTarget(boolean instant, Model target, boolean follow) {
        cameraMode2 = 1;
        pending = instant;
        cameraTarget = target;
        followMode = follow;
    }

    public static void setTargetPosition(boolean instant, int x, int y, int speed, int dir) {
        // adjust target position based on direction
        switch (dir) {
            // Directions 0-7 shift the point 29 px horizontally and/or 20 px vertically; -1 or any
            // other value leaves it as given.
            case 0:
                x -= 29;
                y -= 20;
                break;
            case 1:
                y -= 20;
                break;
            case 2:
                x += 29;
                y -= 20;
                break;
            case 3:
                x += 29;
                break;
            case 4:
                x += 29;
                y += 20;
                break;
            case 5:
                y += 20;
                break;
            case 6:
                x -= 29;
                y += 20;
                break;
            case 7:
                x -= 29;
                break;
            default:
                break;
        }

        cameraMode2 = 2;
        pending = instant;
        holding = false;

        // Recomputed only when the centred target changes, so repeated calls toward the same point
        // don't restart a running pan.
        if (targetX != x - 176 / 2 || targetY != y - 220 / 2) {
            // center target on screen
            targetX = x - 176 / 2;
            targetY = y - 220 / 2;

            // clamp to world bounds
            targetX = clamp(targetX, 0, loadedOffsetX);
            targetY = clamp(targetY, 0, loadedOffsetY);

            // direction deltas
            final int absDx = Math.abs(targetX - cursorX);
            final int absDy = Math.abs(targetY - cursorY);

            if (absDx == 0 || absDy == 0) {
                // axis aligned - move directly
                deltaX = clamp(speed, 0, absDx) << 8;
                deltaY = clamp(speed, 0, absDy) << 8;
            } else if (absDx > absDy) {
                // move faster on X axis
                deltaX = clamp(speed, 0, absDx) << 8;
                deltaY = (deltaX * absDy) / absDx;
            } else {
                // move faster on Y axis
                deltaY = clamp(speed, 0, absDy) << 8;
                deltaX = (deltaY * absDx) / absDy;
            }

            // mirror deltas if target is left/above
            if (targetX < cursorX)
                deltaX = -deltaX;
            if (targetY < cursorY)
                deltaY = -deltaY;

            // The pan position is recomputed from start + delta*step, so rounding never
            // accumulates.
            stepCount = 1;
            startX = cursorX;
            startY = cursorY;
        }
    }

    public static void updateCamera(boolean jump) {
        if (pending) {
            jump = true;
            pending = false;
        }

        // pick a following target
        if (cameraMode2 == 0) {
            // A fresh grab (2 ticks or less in mode 0) is ignored only when nothing is selected;
            // otherwise the grabbed slot wins over the selection.
            if ((Slot.grabbed == null || Slot.grabTime <= 2 && GameState.mode == 0) && Slot.selected == null) {
                cameraTarget = Model.player;
                followMode = false;
            } else {
                if (Slot.grabbed != null) cameraTarget = Slot.grabbed;
                else cameraTarget = Slot.selected;
                followMode = true;
            }
        }

        if (cameraMode2 == 0 || cameraMode2 == 1) {
            int dx0 = cameraTarget.fixedX, dy0 = cameraTarget.fixedY;

            // clamp the vertical position in some modes
            if (cameraMode2 == 0) {
                // targetMoved ends up true only when this clamp altered the vertical position.
                // Mode 1 keeps the previous value.
                if (GameState.mode == 0) dy0 = clamp(dy0, -84480, 84480);
                else if (GameState.mode == 5) dy0 = clamp(dy0, -84480, 84480);

                // In mode 3 the camera is left untouched this frame: no clamp and no marker
                // update.
                if (GameState.mode == 3) return;

                // differences
                if (dy0 == cameraTarget.fixedY && dx0 == cameraTarget.fixedX) targetMoved = false;
                else targetMoved = true;
            }

            // project the target position
            project(dx0, dy0, 0);

            // movement since the last frame
            deltaX = cursorX3 - cameraTarget.screenX;
            // The distance between the new projection and the model's screenX serves as the
            // per-frame speed limit in clampDelta. It overwrites any scripted pan deltas.
            deltaY = cursorY2 - cameraTarget.screenY;

            // center camera
            targetX = cursorX3 - 176 / 2;
            targetY = cursorY2 - 220 / 2;

            // lead the camera in the slot's direction
            if (followMode && !targetMoved) {
                // followMode must only ever be set with a Slot target, or this cast fails.
                Slot slot = (Slot) cameraTarget;
                switch (slot.direction) {
                    case 0:
                        targetX -= 29;
                        targetY -= 20;
                        break;
                    case 1:
                        targetY -= 20;
                        break;
                    case 2:
                        targetX += (slot.owner.flipped ? 29 : 0);
                        targetY -= (slot.owner.flipped ? 20 : 0);
                        break;
                    case 3:
                        targetX += (slot.owner.flipped ? 29 : 0);
                        break;
                    case 4:
                        targetX += 29;
                        targetY += 20;
                        break;
                    case 5:
                        targetY += 20;
                        break;
                    case 6:
                        targetX -= (slot.owner.flipped ? 0 : 29);
                        targetY += (slot.owner.flipped ? 0 : 20);
                        break;
                    case 7:
                        targetX -= (slot.owner.flipped ? 0 : 29);
                        break;
                }
            }
        }


        if (jump) {
            // A jump can exceed the incremental redraw range, so the whole buffer is repainted.
            forceRedraw = true;
            cursorX = targetX;
            cursorY = targetY;
            velocityX = 0;
            velocityY = 0;
        } else if (cameraMode2 == 2) {
            // scripted pan
            atTarget = false;

            // next position
            int newX = startX + ((deltaX * stepCount) >> 8), newY = startY + ((deltaY * stepCount) >> 8);
            // moving past the target?
            if (isSameSide(targetX, targetY, cursorX, cursorY, newX, newY)) {
                // snap
                cursorX = targetX;
                cursorY = targetY;
            } else if (cursorX == targetX && cursorY == targetY) {
                // reached the target
                atTarget = true;

                // hold before free follow
                if (holding && --holdFrames <= 0) {
                    // After holdFrames frames at the target, the camera switches to following the
                    // target. In game mode 1 it also snaps on the next frame.
                    cameraMode2 = 1;
                    holding = false;
                    if (GameState.mode == 1) pending = true;
                }
            } else {
                cursorX = newX;
                cursorY = newY;
                stepCount++;
            }
        } else {
            // normal following
            int dx_1 = targetX - cursorX;
            int dy_1 = targetY - cursorY;

            int dx_3 = clampDelta(dx_1, deltaX);
            int dy_2 = clampDelta(dy_1, deltaY);

            // kill reversal momentum
            if ((velocityX > 0 && dx_3 < 0) || (velocityX < 0 && dx_3 > 0)) dx_3 = 0;
            // A change of direction costs one still frame per axis.
            if ((velocityY > 0 && dy_2 < 0) || (velocityY < 0 && dy_2 > 0)) dy_2 = 0;

            cursorX += dx_3;
            cursorY += dy_2;
            velocityX = dx_3;
            velocityY = dy_2;
        }

        // clamp to world
        cursorX = clamp(cursorX, 0, loadedOffsetX);
        cursorY = clamp(cursorY, 0, loadedOffsetY);

        // place the marker by camera section
        if (cursorX < 503) {
            // The marker position is chosen from the clamped camera X range.
            Model.marker.screenX = 95;
            Model.marker.screenY = 816;
        } else if (cursorX < 1175) {
            Model.marker.screenX = 913;
            Model.marker.screenY = 1090;
        } else if (cursorX < 1848) {
            Model.marker.screenX = 1440;
            Model.marker.screenY = 366;
        } else {
            Model.marker.screenX = 2258;
            Model.marker.screenY = 640;
        }
    }

    // limits a step to the given speed plus one or two pixels
    private static int clampDelta(int cur, int delta) {
        // Example: speed 3 with distance 40 steps 5, with distance 10 steps 4, with distance 2
        // steps 2. A zero speed still moves 1 or 2 px, so the camera always converges.
        if (Math.abs(cur) > Math.abs(delta))
            cur = (cur < 0 ? -1 : 1) * ((Math.abs(cur) < 16 ? 1 : 2) + Math.abs(delta));
        return cur;
    }

    private static void createBuffer() {
        // The buffer is 192x240, one 16-pixel tile wider and one tile taller than the visible span
        // of 12 by 15 partial tiles. Each map tile therefore has one slot, at (tile*16 % 192,
        // tile*16 % 240).
        bufferImage = Image.createImage(176 + 16, 220 + 20);
        bufferGraphics = bufferImage.getGraphics();
    }

    private static void drawView(int viewX, int viewY) {
        // tile bounds
        final int tileXOld0 = viewX >> 4, tileYOld0 = viewY >> 4;
        final int tileXOld1 = (viewX + 176) >> 4, tileYOld1 = (viewY + 220) >> 4;

        if (forceRedraw) {
            // force a full redraw
            forceRedraw = false;
            drawTiles(tileXOld0, tileYOld0, tileXOld1, tileYOld1);
            dirtyX0 = tileXOld0;
            dirtyY0 = tileYOld0;
            dirtyX1 = tileXOld1;
            dirtyY1 = tileYOld1;
        } else {
            int startX, endX, startY, endY;
            // horizontal movement
            if (dirtyX0 != tileXOld0 || dirtyX1 != tileXOld1) {
                // Only the newly exposed columns are drawn, so a scroll must stay under one buffer
                // width per frame. Larger moves have to go through forceRedraw, which a camera
                // jump sets.
                if (dirtyX0 < tileXOld0 || dirtyX1 < tileXOld1) {
                    startX = dirtyX1 + 1;
                    endX = tileXOld1;
                } else {
                    startX = tileXOld0;
                    endX = dirtyX0 - 1;
                }

                // New columns are drawn across the new row range; the vertical pass below then
                // fills new rows across the full new column range.
                drawTiles(startX, tileYOld0, endX, tileYOld1);

                // save current tile bounds
                dirtyX0 = tileXOld0;
                dirtyX1 = tileXOld1;
            }

            // vertical movement
            if (dirtyY0 != tileYOld0 || dirtyY1 != tileYOld1) {
                if (dirtyY0 < tileYOld0 || dirtyY1 < tileYOld1) {
                    // new rows
                    startY = dirtyY1 + 1;
                    endY = tileYOld1;
                } else {
                    // tiles from the top
                    startY = tileYOld0;
                    endY = dirtyY0 - 1;
                }

                drawTiles(tileXOld0, startY, tileXOld1, endY);

                // save the current tile bounds.
                dirtyY0 = tileYOld0;
                dirtyY1 = tileYOld1;
            }
        }

        // remainder in the buffer
        final int in0 = viewX % 192, in8 = viewY % 240;
        // Wrapped buffer coordinates of the view's edges. When an end coordinate is not past the
        // start, the view crosses the buffer edge and is blitted in pieces. Example: viewX=100
        // gives in0=100 and ix0=84, so 92 columns come from x 100 and 84 columns from x 0, placed
        // at 92.
        final int ix0 = (viewX + 176) % 192, iy8 = (viewY + 220) % 240;

        if (ix0 > in0) {
            // if there is no vertical wrapping
            if (iy8 > in8) {
                drawBuffer(in0, in8, 176, 220, 0, 0);
            } else {
                drawBuffer(in0, in8, 176, 220 - iy8, 0, 0);
                drawBuffer(in0, 0, 176, iy8, 0, 220 - iy8);
            }
        } else {
            if (iy8 > in8) {
                drawBuffer(in0, in8, 176 - ix0, 220, 0, 0);
                drawBuffer(0, in8, ix0, 220, 176 - ix0, 0);
            } else {
                drawBuffer(in0, in8, 176 - ix0, 220 - iy8, 0, 0);
                drawBuffer(in0, 0, 176 - ix0, iy8, 0, 220 - iy8);
                drawBuffer(0, in8, ix0, 220 - iy8, 176 - ix0, 0);
                drawBuffer(0, 0, ix0, iy8, 176 - ix0, 220 - iy8);
            }
        }

        // reset clip
        screenGraphics.setClip(0, 0, 176, 220);
    }

    private static void drawTiles(int x0, int y0, int x1, int y1) {
        int tileIndex = y0 * 144 + x0;
        // Added after each row to reach x0 on the next row of the 144-tile-wide map: 144 minus the
        // (x1 - x0 + 1) tiles just drawn.
        final int tileTotalX = 143 - x1 + x0;
        int y = ((y0 << 4) % 240);
        int x = ((x0 << 4) % 192);

        // map data: two tile layers of 10224 bytes, followed by four bit planes of transform flags
        for (int ty = y0; ty <= y1; ty++) {
            int ntx = x;
            for (int tx = x0; tx <= x1; tx++) {
                // read and draw tiles
                final byte clObjectTypes = audioBuffer[tileIndex];
                // The second tile layer starts 10224 bytes in, which is 144 columns by 71 rows.
                final byte ssObjectTypes = audioBuffer[10224 + tileIndex];

                // Each flip plane holds one bit per tile, LSB first, 1278 bytes (10224/8) long.
                // The planes sit 1279 bytes apart.
                final byte clFlip = audioBuffer[20448 + (tileIndex >> 3)];
                final byte clFlipX = audioBuffer[20448 + (tileIndex >> 3) + 1278 + 1];
                final byte ssFlip = audioBuffer[20448 + (tileIndex >> 3) + 2556 + 2];
                final byte ssFlipX = audioBuffer[20448 + (tileIndex >> 3) + 3834 + 3];

                int flip, u, v, w, h;

                // A byte of -1 (0xFF) marks an empty cell in this layer.
                if (clObjectTypes != -1) {
                    flip = Hud.transform((clFlip & (1 << (tileIndex % 8))) != 0, (clFlipX & (1 << (tileIndex % 8))) != 0);
                    // The first sheet is 5 tiles wide, so index 12 reads from column 2, row 2,
                    // pixel (32,32). The second layer below uses an 8-wide sheet.
                    u = (clObjectTypes & 255) / 5;
                    v = ((clObjectTypes & 255) - u * 5) << 4;
                    w = (u << 4);
                    h = 16;

                    bufferGraphics.setClip(ntx, y, h, h);
                    // With no transform, the whole sheet is drawn offset so only this tile lands
                    // inside the 16x16 clip.
                    if (flip == 0) bufferGraphics.drawImage(eventTick, ntx - v, y - w, 0);
                    else bufferGraphics.drawRegion(eventTick, v, w, h, h, flip, ntx, y, 0);
                }

                if (ssObjectTypes != -1) {
                    flip = Hud.transform((ssFlip & (1 << (tileIndex % 8))) != 0, (ssFlipX & (1 << (tileIndex % 8))) != 0);
                    u = (ssObjectTypes & 255) / 8;
                    v = ((ssObjectTypes & 255) - u * 8) << 4;
                    w = (u << 4);
                    h = 16;

                    bufferGraphics.setClip(ntx, y, h, h);
                    if (flip == 0) bufferGraphics.drawImage(logoImage, ntx - v, y - w, 0);
                    else bufferGraphics.drawRegion(logoImage, v, w, h, h, flip, ntx, y, 0);
                }

                ntx += 16;
                // Wraps in step with the ring buffer's 192-pixel width.
                if (ntx >= 192) ntx -= 192;

                tileIndex++;
            }
            tileIndex += tileTotalX;
            y += 16;
            if (y >= 240) y -= 240;
        }
    }

    private static void drawBuffer(int x, int y, int w, int h, int dstX, int dstY) {
        // In mode 15, bands of 24 pixels at the top and bottom of the screen are left undrawn.
        if (GameState.mode == 15) screenGraphics.setClip(0, 24, 176, 220 - 2 * 24);
        else screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.clipRect(dstX, dstY, w, h);
        screenGraphics.drawImage(bufferImage, dstX - x, dstY - y, 0);
    }

    // each entry holds the pixels followed by width, height and a flag
    private static void buildSprites() {
        int[][] gis = new int[8][];
        // Entries 0, 2, 4 and 6 are empty 0x0 placeholders. Every entry ends with width, height
        // and flag.
        gis[0] = new int[3];
        gis[0][0] = 0;
        gis[0][1] = 0;
        gis[0][2] = 1;
        gis[1] = new int[133];
        gis[1][130] = 13;
        gis[1][131] = 10;
        gis[1][132] = 1;
        buttonImage3.getRGB(gis[1], 0, 13, 0, 0, 13, 10);
        // 13x10 source scaled to 26 wide becomes 26x20.
        gis[1] = scaleImage(gis[1], 26);

        gis[2] = new int[3];
        gis[2][0] = 0;
        gis[2][1] = 0;
        gis[2][2] = 1;
        if (altSprite == null) {
            gis[3] = new int[133];
            gis[3][130] = 13;
            gis[3][131] = 10;
            gis[3][132] = 1;
            buttonImage3.getRGB(gis[3], 0, 13, 0, 0, 13, 10);
            gis[3] = scaleImage(gis[3], 26);
        } else {
            gis[3] = new int[603];
            gis[3][600] = 30;
            gis[3][601] = 20;
            gis[3][602] = 1;
            altSprite.getRGB(gis[3], 0, 30, 0, 0, 30, 20);
        }

        gis[4] = new int[3];
        gis[4][0] = 0;
        gis[4][1] = 0;
        gis[4][2] = 1;
        gis[5] = new int[133];
        gis[5][130] = 13;
        gis[5][131] = 10;
        gis[5][132] = 1;
        buttonImage3.getRGB(gis[5], 0, 13, 0, 10, 13, 10);
        gis[5] = scaleImage(gis[5], 26);

        gis[6] = new int[3];
        gis[6][0] = 0;
        gis[6][1] = 0;
        gis[6][2] = 1;
        if (ballShadowImage == null) {
            gis[7] = new int[133];
            gis[7][130] = 13;
            gis[7][131] = 10;
            gis[7][132] = 1;
            buttonImage3.getRGB(gis[7], 0, 13, 0, 10, 13, 10);
            gis[7] = scaleImage(gis[7], 26);
        } else {
            gis[7] = new int[603];
            gis[7][600] = 30;
            gis[7][601] = 20;
            gis[7][602] = 1;
            ballShadowImage.getRGB(gis[7], 0, 30, 0, 0, 30, 20);
        }
        buildPalettes(gis);

        setPage(0, 2);
    }

    private static int[] scaleImage(int[] data, int scaledWidth) {
        // init
        readDimensions(data);
        // 8.8 scale factor. Width 13 to 26 gives 128 (0.5), so height 10 becomes 20. Sampling is
        // nearest-neighbour.
        int scale = (pageWidth << 8) / scaledWidth;
        int scaledHeight = (pageHeight << 8) / scale;
        int[] scaledPalette = new int[scaledWidth * scaledHeight + 3];

        // set dimensions and flag
        scaledPalette[scaledWidth * scaledHeight] = scaledWidth;
        scaledPalette[scaledWidth * scaledHeight + 1] = scaledHeight;
        scaledPalette[scaledWidth * scaledHeight + 2] = data[data.length - 1];

        // scale pixels
        for (int y = 0; y < scaledHeight; y++)
            for (int x = 0; x < scaledWidth; x++)
                scaledPalette[x + y * scaledWidth] = data[(x * scale >> 8) + (y * scale >> 8) * pageWidth];
        return scaledPalette;
    }

    private static void buildPalettes(int[][] palettes) {
        // find # of colors and tiles
        int tmpColor = 64;
        int[] uc = new int[tmpColor];
        int colorIndex = 0, uid;
        for (int i1 = 0; i1 < 8; i1++) {
            if (palettes[i1] == null) continue;   // skip blank
            // image data
            readDimensions(palettes[i1]);
            // One byte per pixel. Width and height are stored as signed bytes, so each must stay
            // at or below 127.
            chunkTable[i1] = new byte[pageWidth * pageHeight + 3];
            chunkTable[i1][pageWidth * pageHeight] = (byte) pageWidth;
            chunkTable[i1][pageWidth * pageHeight + 1] = (byte) pageHeight;
            chunkTable[i1][pageWidth * pageHeight + 2] = (byte) palettes[i1][palettes[i1].length - 1];
            for (int y = 0; y < pageHeight; y++) {
                for (int x = 0; x < pageWidth; x++) {
                    int c = palettes[i1][x + y * pageWidth];
                    // Fully transparent pixels become 0xFF.
                    if ((c & 0xFF000000) == 0) {
                        chunkTable[i1][x + y * pageWidth] = (byte) 0xFF;
                        continue;
                    }
                    int i2;
                    if (colorIndex == 0) {
                        uc[colorIndex] = c;
                        chunkTable[i1][x + y * pageWidth] = (byte) (colorIndex++);
                        continue;
                    }
                    for (i2 = 0; i2 < colorIndex; i2++)
                        if (uc[i2] == c) break;    // found
                    // Past 64 distinct colours, further new colours leave their pixel byte at 0.
                    if (i2 >= tmpColor) continue;// too many colors
                    if (i2 >= colorIndex) uc[i2] = c;
                    chunkTable[i1][x + y * pageWidth] = (byte) i2;
                    if (i2 >= colorIndex) colorIndex++;
                }
            }
        }

        // create palettes
        uid = colorIndex;
        int[] pixels = new int[paletteBase.length];
        icons = new Image[uid * 3];

        for (int i1 = 0; i1 < uid; i1++) {
            tintPixels(pixels, uc[i1]);
            // Needs paletteBase to hold at least 27*4 = 108 entries. Each colour yields three 9x4
            // icons at index colour*3 + k.
            Image iPal = Image.createRGBImage(pixels, 27, 4, true);
            for (int i2 = 0; i2 < 3; i2++) {
                icons[i1 * 3 + i2] = Image.createImage(iPal, i2 * 9, 0, 9, 4, 0);
            }
        }
    }

    private static void prefetchPage(boolean flip) {
        // no new frame
        if (lastTime > frameTime && pageWidth != 0 && pageHeight != 0) return;

        // cache page info and prefetch
        int cfcp = nextPageIndex();
        // Switches to the companion half; currentPage is moved back afterwards so it stays in the
        // first half.
        if (flip) cfcp += (8 / 2);

        // find the page
        if (processQueue(chunkTable[cfcp], chunkTable[cfcp][chunkTable[cfcp].length - 1], flip)) {
            // Throttles prefetching to once per 50 frameTime units while a page is loaded.
            lastTime = frameTime + 50;
            currentPage = cfcp;
            initPageIndexes(chunkTable[currentPage]);
            if (flip) currentPage -= (8 / 2);
        }
    }

    private static void drawPage(byte[] tiledata, byte[] ntiledata) {
        initPageIndexes(tiledata);
        // 92x52 = 4784 cells, the size of the cell and cache arrays.
        for (int y = 0; y < 52; y++) {
            for (int x = 0; x < 92; x++) {
                if (x < pageWidth && y < pageHeight) {
                    // Both pages are indexed with this page's width, so a page and its companion
                    // must share dimensions.
                    setCell(x, y, (tiledata[x + y * pageWidth]), cellStateA);
                    setCell(x, y, (ntiledata[x + y * pageWidth]), cellStateB);
                } else {
                    setCell(x, y, -1, cellStateA);
                    setCell(x, y, -1, cellStateB);
                }
            }
        }
    }

    public static void setPage(int firstPage, int pages) {
        lastTime = frameTime + 50;
        GameCanvas.firstPage = firstPage;
        GameCanvas.pageCount = pages;
        currentPage = GameCanvas.firstPage;
        drawPage(chunkTable[currentPage], chunkTable[(currentPage + (8 / 2) < 8) ? (currentPage + (8 / 2)) : (currentPage - (8 / 2))]);
    }

    private static void readDimensions(int[] image) {
        pageWidth = image[image.length - 3];
        pageHeight = image[image.length - 2];
    }

    private static void initPageIndexes(byte[] image) {
        pageWidth = image[image.length - 3];
        pageHeight = image[image.length - 2];
        int cfcp = nextPageIndex();
        byte[] cp = chunkTable[cfcp];
        if (cp != null) {
            int cpw = cp[cp.length - 3], cph = cp[cp.length - 2];
            if (cpw < pageWidth) cpw = pageWidth;
            if (cph < pageHeight) cph = pageHeight;
            // Sized by the larger of the two pages and must not exceed 4784. Each entry packs the
            // column in the high byte and the row in the low byte: width 26, index 30 gives
            // 0x0401.
            cacheCountA = cpw * cph;
            for (int i1 = 0; i1 < cacheCountA; i1++)
                cacheIndexA[i1] = (short) ((i1 % cpw) << 8 | ((i1 / cpw) & 0xFF));
        }
        cp = chunkTable[cfcp + (8 / 2) < 8 ? (cfcp + (8 / 2)) : (cfcp - (8 / 2))];
        if (cp != null) {
            int cpw = cp[cp.length - 3], cph = cp[cp.length - 2];
            if (cpw < pageWidth) cpw = pageWidth;
            if (cph < pageHeight) cph = pageHeight;
            cacheCountB = cpw * cph;
            for (int i1 = 0; i1 < cacheCountB; i1++)
                cacheIndexB[i1] = (short) ((i1 % cpw) << 8 | ((i1 / cpw) & 0xFF));
        }
    }

    private static int nextPageIndex() {
        // Cycles from firstPage through firstPage + pageCount - 1, then back to the start.
        return (currentPage < (firstPage + pageCount - 1) ? (currentPage + 1) : firstPage);
    }

}
