import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
    implements Runnable
{

    public static int projectedX;
    public static int projectedY;
    public static long frameTime = 0L;
    public static int tickCount = 0;
    private static Graphics graphics;
    public static boolean animateEntities;
    public static int[] intBuffer;
    public static Area selectedEntity;
    public static int index;
    public static int screenState;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    private static boolean hidden = false;
    private static boolean paused = false;
    private static boolean running;
    private static boolean firstRun = true;
    private static boolean loading = false;
    public static byte[][][] tileLayers;
    public static int stageProgress;
    public static int cursor_x;
    public static int cursor_y;
    public static byte[] tileGrid = new byte[4784];
    public static byte[] altTileGrid = new byte[4784];
    public static short[] pendingCells = new short[4784];
    public static short[] altPendingCells = new short[4784];
    public static int pendingCount;
    public static int altPendingCount;
    public static Image[] icons;
    public static int[] paletteTable;
    public static int[] alphaTable;
    public static long nextSnowTick = 0L;
    public static int countdown = 3;
    public static final short[] xList = new short[60];
    public static final short[] yList = new short[60];
    public static final byte[] ySpeed = new byte[60];
    public static final byte[] xSpeed = new byte[60];
    public static int shiftX;
    public static int shiftTick;
    public static final int[] pcol = new int[60];
    public static int[] snowflakeIndex;
    public static int[] snows = new int[3];
    public static boolean snowActive;
    public static int particleCount;
    public static int extraCount;
    private static int animCounter;
    public static boolean effectActive;
    public static boolean trailEnabled = false;
    public static int animFrame;
    public static int animStart;
    public static boolean projectileActive;
    public static int actionBlocked;
    public static int actionLocked;
    public static int actionState;
    public static boolean sceneFrozen;
    private static int moveTimer;
    public static int viewMode;
    private static Random rand;

    // Moves up to 30 randomly chosen pending cells into the grid; returns true once none are left.
    private static boolean scatterTiles(byte[] tiles, int mode, boolean alt)
    {
        // The grid width and height are stored in the third- and second-to-last bytes of the tile
        // data. Pending cells are packed as x<<8|y, so both must be below 256.
        byte width = tiles[tiles.length - 3];
        byte height = tiles[tiles.length - 2];
        if (mode == 1)
        {
            for (int step = 0; step < 30; step++)
            {
                if (alt)
                {
                    if (altPendingCount <= 0)
                    {
                        return true;
                    }
                    int pick = randomRange(0, altPendingCount - 1);
                    int x = altPendingCells[pick] >> 8 & 0xff;
                    int y = altPendingCells[pick] & 0xff;
                    if (x < width && y < height)
                    {
                        setCell(x, y, tiles[x + y * width], altTileGrid);
                    } else
                    {
                        setCell(x, y, -1, altTileGrid);
                    }
                    // Later entries shift down instead of taking the last one, which keeps the
                    // remaining cells in their queue order.
                    for (int k = pick + 1; k < altPendingCount; k++)
                    {
                        altPendingCells[k - 1] = altPendingCells[k];
                    }
                    altPendingCount--;
                } else
                {
                    if (pendingCount <= 0)
                    {
                        return true;
                    }
                    int pick = randomRange(0, pendingCount - 1);
                    int x = pendingCells[pick] >> 8 & 0xff;
                    int y = pendingCells[pick] & 0xff;
                    if (x < width && y < height)
                    {
                        setCell(x, y, tiles[x + y * width], tileGrid);
                    } else
                    {
                        setCell(x, y, -1, tileGrid);
                    }
                    for (int k = pick + 1; k < pendingCount; k++)
                    {
                        pendingCells[k - 1] = pendingCells[k];
                    }
                    pendingCount--;
                }
            }
        }
        // Also returned when mode is not 1, or when 30 cells were placed and some are still
        // pending.
        return false;
    }

    private static void setCell(int x, int y, int value, byte[] grid)
    {
        if (value != -1)
        {
            value = randomRange(0, 2) << 8 | value;
        }
        // Rows are 92 cells wide, matching drawTileGrid. The 4784-byte grids hold 52 such rows. A
        // -1 cell is left empty when drawn.
        grid[x + y * 92] = (byte) value;
    }

    private static void drawTileGrid(int originX, int originY, int layout, byte[] grid)
    {
        try
        {
            int unused = 0;
            int stepY;
            int rowStepX;
            int rowStepY;
            if (layout == 1)
            {
                stepY = -2;
                rowStepX = 6;
                rowStepY = 2;
            } else if (layout == 2)
            {
                stepY = -2;
                rowStepX = 3;
                rowStepY = 3;
            } else
            {
                stepY = 2;
                rowStepX = -3;
                rowStepY = 3;
            }
            int rowX = originX;
            int rowY = originY;
            int offset = 0;
            for (int row = 0; row < 52; row++)
            {
                int tileX = rowX;
                int tileY = rowY;
                // Each column moves 6 px right and stepY px vertically, and each row shifts by
                // rowStepX/rowStepY. This gives the slanted layout.
                for (int column = 0; column < 92; column++)
                {
                    byte cell;
                    if ((cell = grid[column + offset]) != -1)
                    {
                        // Cells off the left or bottom edge are skipped but the row continues.
                        // Once a cell is past the right edge or above the 24 px top band, the rest
                        // of the row is dropped.
                        if (tileX + 9 < 0 || tileY + 24 >= 220)
                        {
                            tileX += 6;
                            tileY += stepY;
                            continue;
                        }
                        if (tileX >= 176 || tileY + 4 < 24)
                        {
                            break;
                        }
                        if (layout == 1)
                        {
                            // Each tile has three icons. Layout 1 always uses the middle one, and
                            // other layouts pick it from the cell's variant bits. Anchor 20 is
                            // TOP|LEFT.
                            graphics.drawImage(icons[((cell & 0xff) >> 0) * 3 + 1], tileX, tileY, 20);
                        } else
                        {
                            graphics.drawImage(icons[((cell & 0xff) >> 0) * 3 + ((cell & 0xe00) >> 8)], tileX, tileY, 20);
                        }
                    }
                    tileX += 6;
                    tileY += stepY;
                }
                rowX += rowStepX;
                rowY += rowStepY;
                offset += 92;
            }
            return;
        } catch (Exception ex)
        {
            return;
        }
    }

    // Reads the palette alpha levels and the run-length packed palette indices of an image file.
    private static void loadPalette(String path) throws Exception
    {
        DataInputStream stream;
        (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(8);
        int width = readSize(stream);
        int height = readSize(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount;
        int remaining = (colorCount = stream.readUnsignedByte()) - 1;
        int mask = 1;
        int bits = 0;
        // `bits` becomes the number of bits needed for index colorCount-1, and mask selects them.
        // Example: 5 colours gives bits 3 and mask 7. A single colour gives bits 0 and mask 0.
        while (remaining != 0)
        {
            remaining >>= 1;
            mask <<= 1;
            bits++;
        }
        mask--;
        int[] levels = new int[colorCount];
        int maxLevel = 0;
        for (int k = 0; k < colorCount; k++)
        {
            int color;
            int level;
            // A colour with a zero top byte is marked -1. tintPixels turns it into a fully
            // transparent pixel.
            if (((color = readColor(stream)) & ~0xffffff) == 0)
            {
                level = -1;
            } else
            {
                level = (color & 0xff00) >> 8;
                if (maxLevel < level)
                {
                    maxLevel = level;
                }
            }
            levels[k] = level;
        }
        alphaTable = new int[colorCount];
        for (int k = 0; k < colorCount; k++)
        {
            if (levels[k] == -1)
            {
                alphaTable[k] = -1;
            } else
            {
                // This scales the largest level to 256, not 255, which lets tintPixels shift right
                // by 8 and keep full intensity.
                alphaTable[k] = (levels[k] << 8) / maxLevel;
            }
        }
        stream.skipBytes(4);
        int pos = 0;
        int total;
        paletteTable = new int[total = width * height];
        while (pos < total)
        {
            int packed;
            // Each byte holds a run count in its high bits and a palette index in its low `bits`
            // bits. The loop below writes run+1 copies. Example with bits 3: byte 45 gives run 5
            // and index 5, so six pixels get index 5.
            int run = (packed = stream.readUnsignedByte() & 0xff) >> bits;
            while (true)
            {
                int left = run;
                run = left - 1;
                if (left < 0)
                {
                    break;
                }
                paletteTable[pos++] = packed & mask;
            }
        }
        stream.close();
    }

    private static void tintPixels(int[] pixels, int color)
    {
        for (int k = 0; k < pixels.length; k++)
        {
            int alpha;
            if ((alpha = alphaTable[paletteTable[k]]) != -1)
            {
                // Red and blue are scaled in one multiply. Alpha is at most 256, so each channel's
                // product stays within its own 16-bit half and cannot carry into the other. Green
                // is scaled on its own. The result is always fully opaque.
                pixels[k] = 0xff000000 | (color & 0xff00ff) * alpha >> 8 & 0xff00ff | (color & 0xff00) * alpha >> 8 & 0xff00;
            } else
            {
                pixels[k] = 0;
            }
        }
    }

    private static void updateAmbientEffect()
    {
        if (frameTime < nextSnowTick)
        {
            return;
        }
        // On level 15 this branch applies only while cursor_y is below 100. Otherwise level 15
        // falls to the spawn-point list below. If the random point misses both regions,
        // nextSnowTick is left unchanged, so another point is tried next frame.
        if (GameState.level <= 15 && cursor_y + 220 < 320)
        {
            Area.ambientEffect.drawX = randomRange(cursor_x, cursor_x + 176 - 1);
            Area.ambientEffect.drawY = randomRange(cursor_y, cursor_y + 220 - 1);
            projectScreen(Area.ambientEffect.drawX, Area.ambientEffect.drawY);
            if (-528 < projectedX && projectedX < 618 && -672 < projectedY && projectedY < -426
                    || 688 < projectedX && projectedX < 848 && -426 < projectedY && projectedY < 336)
            {
                nextSnowTick = frameTime + randomRange(1, 5);
                Area.ambientEffect.setAnimation(0, true);
                return;
            }
        } else
        {
            int first;
            int count;
            if (GameState.level == 15)
            {
                first = 0;
                count = 3;
            } else if (cursor_x < 503)
            {
                first = 24;
                count = 8;
            } else if (cursor_x < 1175)
            {
                first = 3;
                count = 9;
            } else if (cursor_x < 1848)
            {
                first = 18;
                count = 6;
            } else
            {
                first = 12;
                count = 6;
            }
            // spawnPoints holds x,y pairs. The bands use points 0-2, 3-11, 12-17, 18-23 and 24-31,
            // so at least 32 pairs must exist.
            int pick = randomRange(first, first + count - 1);
            Area.ambientEffect.drawX = spawnPoints[pick * 2 + 0];
            Area.ambientEffect.drawY = spawnPoints[pick * 2 + 1];
            nextSnowTick = frameTime + randomRange(1, 5);
            Area.ambientEffect.setAnimation(0, true);
        }
    }

    private static void drawEffectAt(int x, int y)
    {
        Area effect;
        (effect = Area.hitEffect).drawX = x;
        effect.drawY = y;
        effect.draw(graphics, cursor_x, cursor_y);
        // The effect is advanced one frame after each draw.
        effect.update();
    }

    public static void initParticles()
    {
        for (int p = 0; p < 60; p++)
        {
            // nextInt() % 100 lies between -99 and 99, so the start x falls between -174 and 174
            // and y between -217 and 217. ySpeed falls between 1 and 11, and xSpeed between -1 and
            // 7. rand must be set before this runs.
            xList[p] = (short) (rand.nextInt() % 100 * 176 / 100);
            yList[p] = (short) (rand.nextInt() % 100 * 220 / 100);
            ySpeed[p] = (byte) (6 + rand.nextInt() % 100 * 6 / 100);
            xSpeed[p] = (byte) (3 + rand.nextInt() % 100 * 5 / 100);
            pcol[p] = randomRange(0, 16777215);
        }
        // One particle from each block of 20 becomes a sprite snowflake falling at 12 px per
        // frame. This is only chosen once, while snowflakeIndex is null.
        if (snowflakeIndex == null)
        {
            snowflakeIndex = new int[3];
            for (int k = 0; k < 3; k++)
            {
                snowflakeIndex[k] = randomRange(20 * k, 20 * (k + 1) - 1);
                snows[k] = randomRange(0, 8);
                ySpeed[snowflakeIndex[k]] = 12;
            }
        }
    }

    private static void drawFlakes()
    {
        snowActive = true;
        if (snowflakeIndex == null)
        {
            snowflakeIndex = new int[3];
            int seed = 0;
            for (int k = 0; k < 3; k++)
            {
                snowflakeIndex[k] = randomRange(20 * k, 20 * (k + 1) - 1);
                snows[k] = randomRange(0, 8);
                ySpeed[snowflakeIndex[k]] = 12;
            }
        }
        int seed = 0;
        if (shiftTick > 1)
        {
            shiftTick--;
        } else
        {
            // Wind is held for 121 to 279 frames. It then picks a new shiftX between -9 and 9.
            shiftTick = 200 + rand.nextInt() % 100 * 80 / 100;
            shiftX = rand.nextInt() % 100 / 10;
        }
        int mirror = 0;
        if (shiftX < 0)
        {
            mirror = 1;
        }
        for (int p = 0; p < 60; p++)
        {
            int flake = -1;
            for (int k = 0; k < 3; k++)
            {
                if (p == snowflakeIndex[k])
                {
                    flake = k;
                    break;
                }
            }
            // A fresh random value every 9 particles supplies one decimal digit per particle.
            if (p % 9 == 0)
            {
                seed = rand.nextInt();
            }
            yList[p] += ySpeed[p];
            // A flake that leaves the bottom restarts at the top and replays its sprite frames
            // from 0. Frames advance once per draw and then hold at 8.
            if (yList[p] > 220)
            {
                yList[p] = 0;
                if (flake != -1)
                {
                    snows[flake] = 0;
                }
            }
            xList[p] += xSpeed[p] + shiftX;
            if (xList[p] > 176)
            {
                xList[p] = 0;
            }
            if (xList[p] < 0)
            {
                xList[p] += 176;
            }
            // one decimal digit of the seed decides how this particle's drift changes
            int digit = seed % 10;
            seed /= 10;
            if (digit > 8)
            {
                xSpeed[p]++;
            }
            if (digit < 2)
            {
                xSpeed[p]--;
            }
            if (xSpeed[p] < 0)
            {
                xSpeed[p] = 0;
            }
            // This caps drift at 4 after it grows past 5, and stops it going below 0.
            if (xSpeed[p] > 5)
            {
                xSpeed[p] = 4;
            }
            if (flake != -1)
            {
                Hud sprite = Hud.list[12];
                Graphics target = graphics;
                int frame;
                if (snows[flake] < 9)
                {
                    int[] frames = snows;
                    frames[flake] = (frame = frames[flake]) + 1;
                } else
                {
                    frame = 8;
                }
                sprite.drawFrame(target, 0, frame, xList[p], yList[p], mirror, 0, 0);
            } else
            {
                graphics.setColor(pcol[p]);
                int w = randomRange(1, 4);
                int h = randomRange(1, 4);
                graphics.fillRect(xList[p], yList[p], w, h);
            }
        }
    }

    private static void drawSnowDots()
    {
        if (shiftTick > 1)
        {
            shiftTick--;
        } else
        {
            shiftTick = 200 + rand.nextInt() % 100 * 80 / 100;
            shiftX = rand.nextInt() % 100 / 10;
        }
        graphics.setColor(-1);
        int dx;
        int dy;
        int drift;
        // During play (state 50), particles move only while key 64 or key 4 is held, and key 64
        // reverses the direction. Outside play they always drift.
        if (screenState == 50 && !sceneFrozen)
        {
            if (actionState != actionLocked && actionState != actionBlocked && moveTimer > 0)
            {
                if (!isKeyDown(64) && !isKeyPressed(64))
                {
                    if (!isKeyDown(4) && !isKeyPressed(4))
                    {
                        dx = 0;
                        dy = 0;
                        drift = 0;
                    } else
                    {
                        dx = 1;
                        dy = 1;
                        drift = shiftX;
                    }
                } else
                {
                    dx = -1;
                    dy = -1;
                    drift = -shiftX;
                }
            } else
            {
                dx = 0;
                dy = 0;
                drift = 0;
            }
        } else
        {
            dx = 1;
            dy = 1;
            drift = shiftX;
        }
        for (int p = 0; p < particleCount; p++)
        {
            if (xSpeed[p] > 0)
            {
                xList[p] += dx;
            } else
            {
                xList[p] -= dx;
            }
            xList[p] += drift >> 1;
            yList[p] += dy;
            // Positions are in world space and wrap into the 176x220 window at the cursor, so
            // particles seem to stay put as the view scrolls.
            while (yList[p] < cursor_y)
            {
                yList[p] += 220;
            }
            while (yList[p] > cursor_y + 220)
            {
                yList[p] -= 220;
            }
            while (xList[p] > cursor_x + 176)
            {
                xList[p] -= 176;
            }
            while (xList[p] < cursor_x)
            {
                xList[p] += 176;
            }
            graphics.fillRect(xList[p] - cursor_x, yList[p] - cursor_y, 1, 1);
            // A second, larger dot offset by 28,36 and wrapped once doubles the visible density
            // without using more particle slots.
            int x2 = xList[p] + 28;
            int y2 = yList[p] + 36;
            if (x2 > cursor_x + 176)
            {
                x2 -= 176;
            }
            if (y2 > cursor_y + 220)
            {
                y2 -= 220;
            }
            graphics.fillRect(x2 - cursor_x, y2 - cursor_y, 2, 2);
        }
    }

    private static void drawRain()
    {
        graphics.setColor(-2368549);
        // Only the first half of the particle slots are used as raindrops. Each is drawn as a
        // streak 3 px left and 8 px down.
        int dropCount = particleCount >> 1;
        int dx;
        int dy;
        if (screenState == 50 && !sceneFrozen)
        {
            if (actionState != actionLocked && actionState != actionBlocked && moveTimer > 0)
            {
                if (!isKeyDown(64) && !isKeyPressed(64))
                {
                    if (!isKeyDown(4) && !isKeyPressed(4))
                    {
                        dx = 0;
                        dy = 0;
                    } else
                    {
                        dx = -9;
                        dy = 15;
                    }
                } else
                {
                    dx = 9;
                    dy = -15;
                }
            } else
            {
                dx = 0;
                dy = 0;
            }
        } else
        {
            dx = -9;
            dy = 15;
        }
        for (int p = 0; p < dropCount; p++)
        {
            xList[p] += dx;
            yList[p] += dy;
            while (yList[p] < cursor_y)
            {
                yList[p] += 220;
            }
            while (yList[p] > cursor_y + 220)
            {
                yList[p] -= 220;
            }
            while (xList[p] > cursor_x + 176)
            {
                xList[p] -= 176;
            }
            while (xList[p] < cursor_x)
            {
                xList[p] += 176;
            }
            graphics.drawLine(xList[p] - cursor_x, yList[p] - cursor_y, xList[p] - cursor_x - 3, yList[p] - cursor_y + 8);
        }
    }

    private static void drawEntities()
    {
        prepareEntities();
        Area.sortedCount = 0;
        int savedX = 0;
        int savedY = 0;
        for (int n = 0; n < Area.entityCount; n++)
        {
            Area entity;
            if ((entity = Area.entities[n]).status != 3 && (entity != Area.specialEntityOne && entity != Area.specialEntityTwo || GameState.level == 15)
                    && (entity != Area.mainEntity || (GameState.phase == 12 || GameState.phase == 2) && (GameState.phase != 2 || GameState.level != 2 && GameState.level != 1))
                    && (entity.kind != 21 || GameState.level == 9 && stageProgress == 100 || GameState.level == 17 || GameState.phase == 1 || GameState.phase == 2
                    || GameState.phase == 12) && (entity.kind != 22 || (GameState.level == 15 || GameState.level == 17 || GameState.level == 1 || GameState.level == 9
                    || (GameState.phase == 2 || GameState.phase == 12) && (GameState.phase != 2 || GameState.activeTeam != GameState.player.team || GameState.pendingAction != null))
                    && (GameState.level != 15 || countdown == 0)))
            {
                entity.updateScreenPos(cursor_x, cursor_y);
                if (entity.visible || entity.kind == 2)
                {
                    if (entity.status == 2)
                    {
                        entity.draw(graphics, cursor_x, cursor_y);
                    } else
                    {
                        if (entity.kind == 2)
                        {
                            savedX = entity.drawX;
                            savedY = entity.drawY;
                            entity.drawX = Area.anchorX;
                            entity.drawY = Area.anchorY;
                            if (Actor.bobbing)
                            {
                                entity.drawY--;
                            }
                        }
                        // In view mode 2, the main entity and role-1 actors in an action are left
                        // out of the draw list.
                        if (viewMode == 2 && entity.kind == 0)
                        {
                            Actor actor = (Actor) entity;
                            if (entity == Area.mainEntity || actor.state.role == 1 && actor.action != 0)
                            {
                                continue;
                            }
                        }
                        // insert into the draw list, kept sorted by screen y
                        int slot;
                        // The strict `<` places a new entity after any already listed with the
                        // same drawY, so entities with equal y keep their list order.
                        for (slot = 0; slot < Area.sortedCount && Area.sortedEntities[slot].drawY < entity.drawY; slot++) {}
                        for (int k = Area.sortedCount; k > slot; k--)
                        {
                            Area.sortedEntities[k] = Area.sortedEntities[k - 1];
                        }
                        Area.sortedEntities[slot] = entity;
                        Area.sortedCount++;
                    }
                }
            }
        }
        // Kind-2 entities were sorted using the anchor position. Their saved coordinates are
        // written back to trackedEntity here. If no such entity was listed, 0,0 is written.
        Area.trackedEntity.drawX = savedX;
        Area.trackedEntity.drawY = savedY;
        // Beyond this world x range, trackedEntity is moved to the slot of the kind-3 entity. When
        // it is not reversed it draws just before that entity, and when it is reversed it draws
        // just after. Entries in between shift by one.
        if (Area.trackedEntity.worldX > 135168 || Area.trackedEntity.worldX < -135168)
        {
            int targetSlot = -1;
            int trackedSlot = -1;
            for (int k = 0; k < Area.sortedCount; k++)
            {
                Area entity;
                if ((entity = Area.sortedEntities[k]).kind == 3)
                {
                    targetSlot = k;
                } else if (entity.kind == 2)
                {
                    trackedSlot = k;
                }
            }
            if (targetSlot != -1 && trackedSlot != -1)
            {
                if (targetSlot < trackedSlot)
                {
                    if (!Area.isReversed())
                    {
                        for (int k = trackedSlot; k > targetSlot; k--)
                        {
                            Area.sortedEntities[k] = Area.sortedEntities[k - 1];
                        }
                        Area.sortedEntities[targetSlot] = Area.trackedEntity;
                    }
                } else if (Area.isReversed())
                {
                    for (int k = trackedSlot; k < targetSlot; k++)
                    {
                        Area.sortedEntities[k] = Area.sortedEntities[k + 1];
                    }
                    Area.sortedEntities[targetSlot] = Area.trackedEntity;
                }
            }
        }
        if (projectileActive)
        {
            int targetX = GameState.player.facingRight ? 135168 : -135168;
            // This is a linear interpolation from throwStartY to throwEndY over 66 frames.
            // Example: 33 frames after animStart it is halfway.
            int targetY = Actor.throwStartY + (Actor.throwEndY - Actor.throwStartY) * (animFrame - animStart) / 66;
            Area.projectile.setAnimation(GameState.player.facingRight ? 33 : 34, true);
            projectWorld(targetX, targetY, 0);
            Area.projectile.drawX = projectedX;
            Area.projectile.drawY = projectedY;
            Area.projectile.draw(graphics, cursor_x, cursor_y);
        }
        if (GameState.isAiming())
        {
            GameState.aimDirty = false;
            // The ring is an ellipse 2r wide and r tall, centred on the tracked entity. A 5-degree
            // marker advances 20 degrees per frame and wraps to 0 after 339.
            int ringX = Area.trackedEntity.drawX - cursor_x - GameState.ringRadius;
            int ringY = Area.trackedEntity.drawY - cursor_y - (GameState.ringRadius >> 1);
            graphics.setColor(16771584);
            graphics.drawArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, 0, 360);
            graphics.drawArc(ringX - 1, ringY, (GameState.ringRadius << 1) + 2, GameState.ringRadius, 0, 360);
            if (GameState.ringAngle < 354)
            {
                graphics.fillArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, GameState.ringAngle, 5);
            }
            GameState.ringAngle = GameState.ringAngle < 339 ? GameState.ringAngle + 20 : 0;
        }
        for (int n = 0; n < Area.sortedCount; n++)
        {
            if (Area.sortedEntities[n].kind == 2 && (Area.trailMode && trailEnabled && Actor.activeActor.state.cooldown == 0 || effectActive))
            {
                // draw the stored trail positions behind the tracked entity, then restore it
                Area.drawingTrail = true;
                Area entity;
                int worldX = (entity = Area.sortedEntities[n]).worldX;
                int worldY = entity.worldY;
                int worldZ = entity.worldZ;
                int animIndex = entity.animIndex;
                int animTick = entity.animTick;
                // Trail step 0 gets the highest animation index. Shot type 7 draws no trail.
                for (int step = 0; step < Area.trailLength && Area.shotType != 7; step++)
                {
                    int slot = step;
                    entity.worldX = Area.trailPositions[slot * Area.trailStride];
                    entity.worldY = Area.trailPositions[slot * Area.trailStride + 1];
                    entity.worldZ = Area.trailPositions[slot * Area.trailStride + 2];
                    if (Area.shotType == 9 && (Actor.activeActor.powerFlags & 4) != 0 || Area.shotType == 1 && (Actor.activeActor.powerFlags & 2) != 0
                            || Area.shotType == 2 && (Actor.activeActor.powerFlags & 2) != 0 || Actor.otherActor != null && (Actor.otherActor.powerFlags & 0x10) != 0 || effectActive)
                    {
                        entity.setAnimation(5 + Area.trailLength - step - 1, true);
                    } else
                    {
                        entity.setAnimation(1 + Area.trailLength - step - 1, true);
                    }
                    entity.updateScreenPos(cursor_x, cursor_y);
                    entity.draw(graphics, cursor_x, cursor_y);
                }
                // World position and animation state are restored so the trail drawing leaves the
                // entity unchanged for its own draw below.
                entity.worldX = worldX;
                entity.worldY = worldY;
                entity.worldZ = worldZ;
                entity.setAnimation(0, true);
                entity.animIndex = animIndex;
                entity.animTick = animTick;
                entity.updateScreenPos(cursor_x, cursor_y);
                Area.drawingTrail = false;
            }
            Area.sortedEntities[n].draw(graphics, cursor_x, cursor_y);
        }
        int showLayer;
        // The overlay layer is shown only on levels 3 to 7 during phases 5 to 10.
        if ((showLayer = GameState.level != 4 && GameState.level != 5 && GameState.level != 3 && GameState.level != 7 && GameState.level != 6 || GameState.phase < 5 || GameState.phase >= 11 ? 0 : 1)
                != 0 && GameState.overlayLayer != null)
        {
            drawLayer(GameState.overlayLayer, false);
        }
        if (effectActive)
        {
            Area.overlayEffect.draw(graphics, cursor_x, cursor_y);
            Area.overlayEffect.update();
            if (Area.overlayEffect.finished)
            {
                effectActive = false;
            }
        }
        if (animateEntities)
        {
            for (int n = 0; n < Area.entityCount; n++)
            {
                Area entity;
                if ((entity = Area.entities[n]).kind == 2)
                {
                    int speed;
                    if ((speed = Math.abs(entity.velX) + Math.abs(entity.velY) + Math.abs(entity.velZ)) > 1024)
                    {
                        speed = 1024;
                    }
                    // faster movement animates more often
                    int interval = 10 - (speed >> 6);
                    // The interval is 10 minus speed/64, so with speed capped at 1024 it runs from
                    // 10 down to -6. Example: speed 256 gives interval 6, so the entity updates on
                    // every seventh call. Below speed 192 the interval is 8 or more and the entity
                    // is not updated here. The counter is shared by every kind-2 entity.
                    if (animCounter++ >= interval && interval < 8)
                    {
                        animCounter = 0;
                        entity.update();
                    }
                } else if (entity.status != 3)
                {
                    entity.update();
                }
            }
        }
        finishEntities();
        if (GameState.level > 11 && GameState.level <= 15 || GameState.level == 1 || GameState.showAmbient)
        {
            Area.ambientEffect.update();
            Area.ambientEffect.draw(graphics, cursor_x, cursor_y);
        }
    }
}
