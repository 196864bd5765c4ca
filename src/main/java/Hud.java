import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite data read from one resource (format in make_sprites.py): modules, frames, animations and
 * palettes. Modules are painted as flat filled rectangles in their palette colour. The statics hold
 * the table of loaded sprites, the kit colour table and the kit recolouring of the player sprite.
 */
public class Hud {

    /** Loaded sprites by id (26 slots, created by GameCanvas.initHud); 23-25 are fonts 0-2. */
    public static Hud[] huds;
    /** The player sprite (id 0). load() sets it; buildPlayerSprite recolours its palettes. */
    public static Hud playerSprite;
    /** The player sprite's palettes: read by its first load, kept by the loads that follow. */
    public static int[][] kits;
    /** Set to null by the game together with the player sprite. Hud itself keeps nothing here. */
    public static Object cache;
    /** Static frame table; load step 27 writes entry 101 from the ball sprite. */
    public static short[] frames = new short[102];
    /**
     * Colour index -> 5 shades, darkest first, 0xAARRGGBB. Column 3 is the plain colour (the radar
     * dot), column 4 a lighter one. 0-11 kit colours, 12-15 skin tones, 15-18 hair, 19 default.
     */
    public static int[][] palettes;

    static {
        int[] base = {
            0xF0F0F0, 0x2040C0, 0x20A040, 0xF0D020, 0xD02020, 0x60C0F0,
            0x202020, 0x802040, 0xA0E040, 0x808080, 0xA040C0, 0xF08020,
            0xF0C8A0, 0xD0A070, 0xA07040, 0x603820,
            0x804020, 0xE0C060, 0xC05020,
            0xE0B090
        };
        int[] percent = {40, 60, 80, 100, 120};
        palettes = new int[base.length][5];
        for (int i = 0; i < base.length; i++) {
            for (int k = 0; k < 5; k++) {
                // Every shade is fully opaque: alpha 0xFF, which fill() treats as visible.
                int c = 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    // Each channel is scaled by the percentage and capped at 255. For 0x2040C0 the
                    // blue 0xC0 = 192 gives 76 at 40% and 230 at 120%; 0xF0 = 240 at 120% would be
                    // 288 and is capped at 255.
                    int v = ((base[i] >> shift) & 0xFF) * percent[k] / 100;
                    c |= (v > 255 ? 255 : v) << shift;
                }
                palettes[i][k] = c;
            }
        }
    }

    /** Sprite id: 0-25 for huds, 24+i for trophies, 50 for the HUD bars, -1 when not set. */
    public int id = -1;
    /** Module sizes. */
    public byte[] widths;
    public byte[] heights;
    /** stats[0] = the tallest frame box, which is the line height of a font. */
    public short[] stats;
    /** 4 bytes per frame: module count, unused, frame width (a glyph's advance), frame height. */
    public byte[] advances;
    /** Aframes per animation (read with & 0xFF). */
    public byte[] frameCounts;
    /** Per animation, the frame id of each aframe. */
    public short[][] frameSets;
    /** Per animation, how many game frames each aframe is shown (>= 1, read with & 0xFF). */
    public byte[][] durations;
    /** Per animation, dx and dy of each aframe (2 bytes per aframe). */
    public byte[][] offsets;
    /** Font colour: the palette colour index the glyphs of fonts 23-25 are painted in. */
    public int tint;

    private byte[] colors;      // colour index of each module
    private short[][] parts;    // per frame: module, dx, dy for each of its modules
    private int[][] pals;       // palettes, 0xAARRGGBB; alpha 0 is transparent
    private boolean font;       // this is huds[23..25]

    /** Reads the sprite resource. On any error the sprite stays empty and draws nothing. */
    public void load(String name) {
        // Old data is cleared first, so a failed read never leaves the new and old tables mixed.
        release();
        try {
            DataInputStream in = new DataInputStream("/x".getClass().getResourceAsStream(name));
            read(in);
            in.close();
        } catch (Exception e) {
            System.out.println("Hud: cannot load " + name);
            e.printStackTrace();
            // The read fills fields one by one, so a partial read is cleared again here.
            release();
        }
        // A sprite is a font only when it is registered in huds at its own id, so a trophy that
        // shares an id in 24-25 is not one.
        font = id >= 23 && id <= 25 && huds != null && huds[id] == this;
        if (id == 0) {
            // Only the first load of sprite 0 keeps its palettes. Later loads use kits instead, so
            // the recolouring done by buildPlayerSprite survives a reload.
            if (kits == null) {
                kits = pals;
            }
            pals = kits;
            playerSprite = this;
        }
    }

    private void read(DataInputStream in) throws Exception {
        // The module count is an unsigned short. Sizes are stored as signed bytes and read back
        // with & 0xFF.
        int n = in.readUnsignedShort();
        widths = new byte[n];
        heights = new byte[n];
        colors = new byte[n];
        for (int i = 0; i < n; i++) {
            widths[i] = in.readByte();
            heights[i] = in.readByte();
            colors[i] = in.readByte();
        }

        n = in.readUnsignedShort();
        advances = new byte[n * 4];
        parts = new short[n][];
        int tallest = 0;
        for (int f = 0; f < n; f++) {
            // advances[f * 4 + 1] is never written and stays 0.
            int k = in.readUnsignedByte();
            advances[f * 4] = (byte) k;
            advances[f * 4 + 2] = in.readByte();
            advances[f * 4 + 3] = in.readByte();
            if ((advances[f * 4 + 3] & 0xFF) > tallest) {
                tallest = advances[f * 4 + 3] & 0xFF;
            }
            parts[f] = new short[k * 3];
            for (int j = 0; j < k * 3; j += 3) {
                // Module indices are read unsigned but kept in a short, so drawRegion reads them
                // back with & 0xFFFF.
                parts[f][j] = (short) in.readUnsignedShort();
                parts[f][j + 1] = in.readByte();
                parts[f][j + 2] = in.readByte();
            }
        }
        stats = new short[] {(short) tallest};

        n = in.readUnsignedShort();
        frameCounts = new byte[n];
        frameSets = new short[n][];
        durations = new byte[n][];
        offsets = new byte[n][];
        for (int a = 0; a < n; a++) {
            int k = in.readUnsignedShort();
            frameCounts[a] = (byte) k;
            frameSets[a] = new short[k];
            durations[a] = new byte[k];
            offsets[a] = new byte[k * 2];
            for (int i = 0; i < k; i++) {
                frameSets[a][i] = (short) in.readUnsignedShort();
                durations[a][i] = in.readByte();
                offsets[a][i * 2] = in.readByte();
                offsets[a][i * 2 + 1] = in.readByte();
            }
        }

        int p = in.readUnsignedByte();
        int c = in.readUnsignedByte();
        // p palettes of c colours each. A file with p = 0 leaves palette() returning null, and
        // nothing is drawn.
        pals = new int[p][c];
        for (int i = 0; i < p; i++) {
            for (int j = 0; j < c; j++) {
                pals[i][j] = in.readInt();
            }
        }
    }

    /** Frees the data; the sprite then draws nothing until it is loaded again. */
    public void release() {
        widths = null;
        heights = null;
        colors = null;
        stats = null;
        advances = null;
        parts = null;
        frameCounts = null;
        frameSets = null;
        durations = null;
        offsets = null;
        pals = null;
    }

    /** Load step 27 calls this on sprite 1 right after loading it. A sprite keeps no other state. */
    public void reset() {
    }

    /** Number of aframes of animation anim, 0 when there is no such animation. */
    public int frameCount(int anim) {
        if (frameCounts == null || anim < 0 || anim >= frameCounts.length) {
            return 0;
        }
        return frameCounts[anim] & 0xFF;
    }

    /**
     * Family A: draws aframe (aframe % count) of animation anim, moved by the aframe's dx/dy.
     * flags bit 0 flips x, bit 1 flips y (the aframe offset flips too). pal is the palette.
     */
    public void drawFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int pal) {
        int n = frameCount(anim);
        if (n == 0) {
            return;
        }
        // Java's % keeps the sign, so a negative aframe is wrapped here: aframe -1 with 4 aframes
        // gives -1, then 3.
        aframe %= n;
        if (aframe < 0) {
            aframe += n;
        }
        int dx = offsets[anim][aframe * 2];
        int dy = offsets[anim][aframe * 2 + 1];
        // With a flip the aframe offset is negated, so the frame moves to the mirrored side of (x,
        // y).
        drawRegion(g, frameSets[anim][aframe], x + ((flags & 1) != 0 ? -dx : dx),
                y + ((flags & 2) != 0 ? -dy : dy), flags, pal, 0);
    }

    /** Family A': as above. extra is 0 at every call site and is not used. */
    public void drawFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int pal, int extra) {
        drawFrame(g, anim, aframe, x, y, flags, pal);
    }

    /**
     * Family B: draws frame number frame with its box at (x, y). flags bit 0 / bit 1 mirror the
     * module positions inside the frame box in x / y. extra is 0 at every call site and is not used.
     */
    public void drawRegion(Graphics g, int frame, int x, int y, int flags, int pal, int extra) {
        if (parts == null || frame < 0 || frame >= parts.length) {
            return;
        }
        // May be null when the sprite has no palettes; fill() then draws nothing.
        int[] colours = palette(pal);
        short[] p = parts[frame];
        int boxW = advances[frame * 4 + 2] & 0xFF;
        int boxH = advances[frame * 4 + 3] & 0xFF;
        // The caller's colour is restored after the fills.
        int old = g.getColor();
        for (int i = 0; i < p.length; i += 3) {
            int m = p[i] & 0xFFFF;
            // A module index past the table is skipped, not drawn.
            if (m >= widths.length) {
                continue;
            }
            int w = widths[m] & 0xFF;
            int h = heights[m] & 0xFF;
            // Mirrors within the frame box. Box width 20, dx 3, module width 5 gives 20 - 3 - 5 =
            // 12.
            int px = (flags & 1) != 0 ? boxW - p[i + 1] - w : p[i + 1];
            int py = (flags & 2) != 0 ? boxH - p[i + 2] - h : p[i + 2];
            // Font glyphs ignore the module colour and use tint.
            fill(g, colours, font ? tint : colors[m] & 0xFF, x + px, y + py, w, h);
        }
        g.setColor(old);
    }

    /** Family C: draws module number module at (x, y) in palette 0. A flat rectangle needs no flip. */
    public void drawModule(Graphics g, int module, int x, int y, int flags) {
        if (widths == null || module < 0 || module >= widths.length) {
            return;
        }
        int old = g.getColor();
        fill(g, palette(0), font ? tint : colors[module] & 0xFF, x, y, widths[module] & 0xFF, heights[module] & 0xFF);
        g.setColor(old);
    }

    /** Family D: draws frame number frame at (x, y) with the given flips and palette. */
    public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int pal) {
        drawRegion(g, frame, x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0), pal, 0);
    }

    // Palette pal, or palette 0 when there is no such palette (replays store any number).
    private int[] palette(int pal) {
        if (pals == null || pals.length == 0) {
            return null;
        }
        return pals[pal >= 0 && pal < pals.length ? pal : 0];
    }

    private static void fill(Graphics g, int[] colours, int c, int x, int y, int w, int h) {
        // A colour with alpha 0 counts as transparent and is not drawn. So is an index past the
        // palette.
        if (colours == null || c >= colours.length || (colours[c] >>> 24) == 0) {
            return;
        }
        // setColor takes RGB only, so the alpha byte is dropped.
        g.setColor(colours[c] & 0xFFFFFF);
        g.fillRect(x, y, w, h);
    }

    /** Graphics.drawRegion transform for a tile flipped in x and/or y; 0 means none. */
    public static int transform(boolean flipX, boolean flipY) {
        // Mirroring in both x and y is the same as a 180-degree turn.
        if (flipX && flipY) {
            return Sprite.TRANS_ROT180;
        }
        if (flipX) {
            return Sprite.TRANS_MIRROR;
        }
        if (flipY) {
            return Sprite.TRANS_MIRROR_ROT180;
        }
        return Sprite.TRANS_NONE;
    }

    /**
     * Fills palette slot of the player sprite from colour indices into palettes: 0/1 team kits,
     * 2+side the keeper, 6+22*side+k one per player look. Player sprite colours: 0 clear, 1-2 skin,
     * 3 hair, 4 long hair, 5-6 shirt, 7 trim, 8 shorts, 9 socks, 10 hands/gloves, 11 accessory.
     * Night matches (floodlit) use the next lighter shade; accessory 0 means none.
     */
    public static void buildPlayerSprite(int slot, int hands, int shirt, int shorts, int socks, int skin,
            int hair, boolean longHair, boolean floodlit, int trim, int accessory) {
        Hud s = playerSprite;
        // The slot needs at least the 12 colours written below.
        if (s == null || s.pals == null || slot < 0 || slot >= s.pals.length || s.pals[slot].length < 12) {
            return;
        }
        int[] c = s.pals[slot];
        // Floodlit shifts every shade one step lighter, for example the shirt from shade 3 to
        // shade 4. Shade 4 is the highest, and the accessory always uses it.
        int lit = floodlit ? 1 : 0;
        c[1] = shade(skin, 2 + lit);
        c[2] = shade(skin, 1 + lit);
        c[3] = shade(hair, 2 + lit);
        // 0 has alpha 0, so short hair leaves colour 4 transparent.
        c[4] = longHair ? c[3] : 0;
        c[5] = shade(shirt, 3 + lit);
        c[6] = shade(shirt, 1 + lit);
        c[7] = shade(trim, 3 + lit);
        c[8] = shade(shorts, 3 + lit);
        c[9] = shade(socks, 3 + lit);
        c[10] = shade(hands, 2 + lit);
        c[11] = accessory == 0 ? 0 : shade(accessory, 4);
    }

    // Shade k of colour index i; an index outside the table uses 19, the default.
    private static int shade(int i, int k) {
        // Any index outside the table, including a negative one, falls back to 19.
        if (i < 0 || i >= palettes.length) {
            i = 19;
        }
        return palettes[i][k];
    }
}
