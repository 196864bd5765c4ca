#!/usr/bin/env python3
"""Writes the placeholder sprite files into this folder, read by Hud.load. Big-endian format:
u16 M, M x (u8 w, u8 h, u8 colour); u16 F, F x (u8 n, u8 w, u8 h, n x (u16 module, s8 dx, s8 dy));
u16 A, A x (u16 n, n x (u16 frame, u8 duration, s8 dx, s8 dy)); u8 P, u8 C, P x C x s32 ARGB.

Names: l, h0..h25, h15b, h50, r0..r9. Every module is a flat rectangle. Run: python3 make_sprites.py
"""
import os
import struct
import unicodedata

OUT = os.path.dirname(os.path.abspath(__file__))
CLEAR = 0x00000000


def pack(modules, frames, anims, pals):
    """modules (w, h, colour); frames (w, h, [(module, dx, dy)]); anims [(frame, duration, dx, dy)]."""
    b = struct.pack('>H', len(modules))
    for w, h, c in modules:
        b += struct.pack('>BBB', w, h, c)
    b += struct.pack('>H', len(frames))
    for w, h, parts in frames:
        b += struct.pack('>BBB', len(parts), w, h)
        for m, dx, dy in parts:
            b += struct.pack('>Hbb', m, dx, dy)
    b += struct.pack('>H', len(anims))
    for aframes in anims:
        b += struct.pack('>H', len(aframes))
        for f, duration, dx, dy in aframes:
            b += struct.pack('>HBbb', f, duration, dx, dy)
    b += struct.pack('>BB', len(pals), len(pals[0]))
    for pal in pals:
        b += struct.pack('>%dI' % len(pal), *pal)
    return b


class Sprite:
    """Frames are lists of rectangles (x, y, w, h, colour); equal rectangles share one module."""

    def __init__(self):
        self.modules, self.frames, self.anims = [], [], []

    def frame(self, rects, box=None):
        parts = []
        for x, y, w, h, c in rects:
            if (w, h, c) not in self.modules:
                self.modules.append((w, h, c))
            parts.append((self.modules.index((w, h, c)), x, y))
        if box is None:  # box from the anchor around all rectangles
            box = (max(x + w for x, y, w, h, c in rects), max(y + h for x, y, w, h, c in rects))
        self.frames.append((box[0], box[1], parts))
        return len(self.frames) - 1

    def anim(self, frames, duration=2):
        self.anims.append([(f, duration, 0, 0) for f in frames])

    def write(self, name, pals):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(pack(self.modules, self.frames, self.anims, pals))


COLOURS = [0xFFE04040, 0xFF40C040, 0xFF4060E0, 0xFFE0C040, 0xFFC040C0, 0xFF40C0C0, 0xFFE08040]


def generic(name, hue, anims=43, frames=70, size=8):
    """Sprite of an actor whose kind GameApp chooses: 7 modules (formationActor draws 4-6), 70
    frames (pitchScreen draws 1-69), anims 0-42 of 5 aframes (UI anims reach 42, menuActor looks at
    aframe 4); anim a shows frame a. hue rotates the colours so the sprites look different."""
    s = Sprite()
    for f in range(frames):
        s.frame([(0, 0, size, size, 1 + f % 7)])
    for a in range(anims):
        s.anim([a % frames] * 5)
    s.write(name, [[CLEAR] + COLOURS[hue % 7:] + COLOURS[:hue % 7]])


def interface():
    """h4: soft keys, headers, menu icons, cursors and HUD markers (anims 0-42)."""
    s = Sprite()
    box = lambda w, h, c: [(0, 0, w, h, c)]
    outline = lambda w, h, c: [(0, 0, w, 2, c), (0, h - 2, w, 2, c), (0, 0, 2, h, c), (w - 2, 0, 2, h, c)]
    one = lambda rects: [s.frame(rects)]
    anims = {
        0: one(box(176, 17, 1)), 1: one(box(176, 17, 2)),            # header (menu / in match)
        2: one(box(10, 10, 5)), 5: one(box(10, 10, 8)),               # menu row icon, locked row
        7: one(box(50, 14, 3)), 8: one([(126, 0, 50, 14, 3)]),  # soft keys drawn at (0, 206)
        10: one(box(50, 14, 8)), 11: one([(126, 0, 50, 14, 8)]),
        12: one(box(72, 11, 4)), 13: one(box(90, 11, 4)), 14: one(box(120, 11, 4)),  # title boxes
        15: one(box(10, 10, 6)), 17: one(box(12, 12, 11)), 20: one(box(7, 4, 6)),
        23: one(box(8, 6, 9)), 31: one(box(12, 12, 5)), 37: one(box(8, 8, 10)), 38: one(box(8, 8, 10)),
    }
    blink = lambda a, b: [a, b, a, b]
    anims[3] = blink(s.frame(box(10, 10, 6)), s.frame(box(10, 10, 7)))   # frameCount(3) is a divisor
    anims[4] = blink(s.frame(box(10, 10, 6)), s.frame(box(10, 10, 5)))   # frameCount(4) is a divisor
    anims[16] = blink(s.frame(box(10, 10, 6)), s.frame(box(10, 10, 7)))  # divisor; P5 draws aframe 1
    anims[32] = blink(s.frame(outline(20, 14, 6)), s.frame(outline(20, 14, 7)))  # divisor
    anims[33] = blink(s.frame(outline(20, 14, 10)), s.frame(outline(20, 14, 7)))
    anims[34] = blink(s.frame(box(6, 6, 6)), s.frame(box(6, 6, 9)))      # divisor
    anims[42] = [s.frame(box(10, 6, 9)), s.frame(box(10, 6, 6))]         # bar marker, aframes 0/1
    small = s.frame(box(8, 8, 5))
    while len(s.frames) < 70:
        s.frame(box(8, 8, 5))
    for a in range(43):
        s.anim(anims.get(a, [small]))
    s.write('h4', [[CLEAR, 0xFFB8C8E0, 0xFFA0B0C0, 0xFF304878, 0xFF3060A0, 0xFF909090, 0xFFF0C020,
                    0xFFF08020, 0xFF404040, 0xFFFFFFFF, 0xFFD02020, 0xFF20A040]])


# Kit colour table, the same as Hud.palettes: 5 shades (40..120 %) of each base colour.
BASE = [0xF0F0F0, 0x2040C0, 0x20A040, 0xF0D020, 0xD02020, 0x60C0F0, 0x202020, 0x802040, 0xA0E040,
        0x808080, 0xA040C0, 0xF08020, 0xF0C8A0, 0xD0A070, 0xA07040, 0x603820, 0x804020, 0xE0C060,
        0xC05020, 0xE0B090]


def shade(i, k):
    c = 0xFF000000
    for shift in (0, 8, 16):
        c |= min(255, ((BASE[i] >> shift) & 0xFF) * (40, 60, 80, 100, 120)[k] // 100) << shift
    return c


def kit(hands, shirt, shorts, socks, skin, hair, trim):
    """Player palette as Hud.buildPlayerSprite fills it (day, short hair, no accessory)."""
    return [CLEAR, shade(skin, 2), shade(skin, 1), shade(hair, 2), CLEAR, shade(shirt, 3),
            shade(shirt, 1), shade(trim, 3), shade(shorts, 3), shade(socks, 3), shade(hands, 2), CLEAR]


def player():
    """h0: the player, centred on the feet (0x0 box: flips mirror about the anchor). 275 anims
    (portrait 79-83, celebrations 263/264/274), 50 palettes (slots up to 6+22+21)."""
    s = Sprite()
    body = [(-2, -16, 4, 1, 3), (-3, -15, 1, 3, 4), (-2, -15, 4, 3, 1), (-3, -12, 6, 5, 5),
            (-3, -12, 6, 1, 7), (-4, -10, 1, 2, 10), (3, -10, 1, 2, 10), (2, -11, 1, 2, 11),
            (-3, -7, 6, 2, 8)]
    for left, right in ((0, 0), (-1, 1), (1, -1)):  # standing, running A, running B
        s.frame(body + [(-3 + left, -5, 2, 2, 2), (1 + right, -5, 2, 2, 2),
                        (-3 + left, -3, 2, 3, 9), (1 + right, -3, 2, 3, 9)], box=(0, 0))
    for a in range(275):
        s.anim([1, 0, 2, 0])
    home = kit(19, 4, 0, 4, 19, 16, 0)
    away = kit(19, 1, 1, 0, 19, 16, 0)
    keeper = kit(6, 6, 6, 6, 19, 16, 6)
    s.write('h0', [home, away, keeper, keeper, home, away] + [home] * 22 + [away] * 22)


def ball():
    """h2: anim 0 rolls; trail anims 1-4 and power-trail anims 5-8 (P10); frameSets[0..5][0]."""
    s = Sprite()
    for x, y in ((-2, -4), (0, -4), (0, -2), (-2, -2)):
        s.frame([(-2, -4, 4, 4, 1), (x, y, 2, 2, 2)], box=(0, 0))
    for c in (3, 4):
        for n in (3, 3, 2, 2):
            s.frame([(-n // 2 - 1, -n - 1, n, n, c)], box=(0, 0))
    s.anim([0, 1, 2, 3], 1)
    for f in range(4, 12):
        s.anim([f])
    s.write('h2', [[CLEAR, 0xFFFFFFFF, 0xFF303030, 0xC0D0D0D0, 0xFFF08020]])


def snow():
    """h12: snowflake anim 0, drawn at aframes 0..8 (P10 drawFlakes)."""
    s = Sprite()
    for n in (1, 1, 1, 2, 2, 2, 3, 3, 3):
        s.frame([(0, 0, n, n, 1)])
    s.anim(range(9))
    s.write('h12', [[CLEAR, 0xFFFFFFFF]])


CHARSET = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@"
           "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd"
           "\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1"
           "\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1"
           "\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e"
           "\u0130\u015e\u011f\u0131\u015f")
WIDE = {'M': 6, 'W': 6, 'm': 6, 'w': 6, '\u00c6': 7, '\u00e6': 6, '%': 6, '#': 6, '@': 6, '\u00a9': 6}
NARROW = {'I': 2, 'i': 2, 'l': 2, '\u0131': 2, '\u0130': 2, 'j': 3, 'f': 3, 't': 3, 'r': 3, '1': 3,
          ',': 2, '.': 2, ';': 2, ':': 2, '!': 2, "'": 2, '\u00a1': 2}


def font(name, extra, line, cap):
    """Fonts 0-2 (h23-h25): frame i = glyph of CHARSET[i], box = advance x line height (stats[0])."""
    s = Sprite()
    for ch in CHARSET:
        base = unicodedata.normalize('NFD', ch)[0]
        adv = WIDE.get(ch, NARROW.get(base, 5 if base.isupper() else 4))
        adv += extra if adv > 2 else 0
        top, h = 1, cap                                   # capitals, digits, symbols
        if base.islower():
            top, h = (1, cap) if base in 'bdfhklt' else (3, cap - 2)
            if base in 'gjpqy':
                h += 2
        elif ch in ',.;:':
            top, h = cap - 1, 2
        elif ch in '-+=*>/':
            top, h = cap // 2, 2
        s.frame([(0, top, adv - 1, h, 1)], box=(adv, line))
    s.anim([0])
    # colour k = text colour k of drawText: 0 black, 1 white, 2 light grey, 3 white, 4 light yellow,
    # 5 dark blue, 6 black (outline), 7 grey (greyed out)
    s.write(name, [[0xFF000000, 0xFFFFFFFF, 0xFFC0C0C0, 0xFFFFFFFF, 0xFFFFE080, 0xFF102040,
                    0xFF000000, 0xFF808080]])


def bars():
    """h50 (assets): modules read through widths/heights. 0 power bar, 4 its frame (P12 energy
    bar), 1 shot bar (P11), 2 slide track (>= 66 wide + border), 3 track marker (P13)."""
    s = Sprite()
    s.modules = [(60, 5, 1), (60, 5, 2), (68, 6, 3), (5, 10, 4), (62, 13, 5)]
    s.frames = [(60, 5, [(0, 0, 0)])]
    s.anim([0])
    s.write('h50', [[CLEAR, 0xFF4060E0, 0xFFF08020, 0xFF808080, 0xFFFFFFFF, 0xFF202020]])


def logo():
    """/l: boot logo, anim 0 of 3 aframes x 5 game frames (finite: boot waits for its end)."""
    s = Sprite()
    for c in (2, 3, 4):
        s.frame([(-32, -12, 64, 24, 1), (-28, -2, 56, 4, c)], box=(0, 0))
    s.anim([0, 1, 2], 5)
    s.write('l', [[CLEAR, 0xFF2040C0, 0xFFFFFFFF, 0xFFF0D020, 0xFFD02020]])


def trophy(i):
    """r0-r9: trophy i drawn centred at (88, 84); anim 0 (locked) and anim 1; palette 1 = locked."""
    s = Sprite()
    n = 16 + 2 * i
    cup = [(-n // 2, -n // 2 - 6, n, n, 1), (-n // 2 - 3, -n // 2 - 4, 3, n // 3, 1),
           (n // 2, -n // 2 - 4, 3, n // 3, 1), (-2, n // 2 - 6, 4, 4, 2), (-n // 4 - 2, n // 2 - 2, n // 2 + 4, 4, 2)]
    s.frame(cup, box=(0, 0))
    for x, y in ((-n // 4, -n // 2 - 4), (n // 4, -n // 2), (0, -n // 4), (-n // 4, 0)):
        s.frame(cup + [(x, y, 2, 2, 3)], box=(0, 0))
    s.anim([0], 4)
    s.anim([1, 2, 3, 4], 3)
    s.write('r%d' % i, [[CLEAR, 0xFFE0B030, 0xFF806020, 0xFFFFFFFF],
                        [CLEAR, 0xFF808080, 0xFF505050, 0xFFA0A0A0]])


if __name__ == '__main__':
    player()
    ball()
    interface()
    snow()
    generic('h14', 14, anims=64, size=3)  # particles: anims 0-63 (6-bit field), anim 0 sets the length
    for k in (1, 3, 5, 6, 7, 8, 9, 10, 11, 13, 15, 16, 17, 18, 19, 20, 21, 22):
        generic('h%d' % k, k)
    generic('h15b', 15)
    font('h23', 0, 8, 6)
    font('h24', 1, 10, 7)
    font('h25', 2, 10, 8)
    bars()
    logo()
    for i in range(10):
        trophy(i)
