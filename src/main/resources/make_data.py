#!/usr/bin/env python3
"""Writes the game's binary data resources (plain placeholder content) into this folder.
The texts of the string table /o are the lines of strings.txt (line i = string i).
Run from this folder."""
import struct, zlib, os

def put(name, data):
    with open(name, 'wb') as f:
        f.write(bytes(data))

def be16(v): return struct.pack('>h', v)

# ---- /o: string table + 3 stadium tile maps --------------------------------------------
def mutf8(s):  # Java modified UTF-8, as DataInputStream.readUTF expects
    u16 = s.encode('utf-16-be')
    out = bytearray()
    for i in range(0, len(u16), 2):
        c = u16[i] << 8 | u16[i + 1]
        if 0 < c < 0x80: out.append(c)
        elif c < 0x800: out += bytes([0xC0 | c >> 6, 0x80 | c & 63])
        else: out += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 63, 0x80 | c & 63])
    return struct.pack('>H', len(out)) + out

strings = open('strings.txt', encoding='utf-8').read().splitlines()
assert len(strings) == 564

block = struct.pack('>H', 564) + bytes(564 * 4) + b''.join(mutf8(s) for s in strings)
tilemap = bytes(12) + bytes(10224) + b'\xff' * 10224 + bytes(5116)  # header, layer 0, layer 1, flips
put('o', struct.pack('>Hi', 1, len(block)) + block
    + struct.pack('>H3i', 3, len(tilemap), 2 * len(tilemap), 3 * len(tilemap)) + tilemap * 3)

# ---- /a: small tables --------------------------------------------------------------------
# Team grid: 4 rows x 96 columns = 12 pages of 8 columns; page p holds PAGES[p] row-major, -1 after.
PAGES = [(0, 18), (18, 35), (35, 52), (52, 64), (64, 77), (77, 86),        # national teams
         (86, 106), (106, 126), (126, 146), (146, 166), (166, 184),         # leagues 0..4
         (184, 208)]                                                        # other clubs
grid = [[-1] * 96 for _ in range(4)]
for p, (lo, hi) in enumerate(PAGES):
    for n, team in enumerate(range(lo, hi)):
        grid[n // 8][p * 8 + n % 8] = team

def bytes_block(vals): return bytes([len(vals)] + list(vals))

blocks = [b'\0',                                                            # 0: no hint pictures
          bytes([4]) + b''.join(be16(96) + b''.join(be16(t) for t in row) for row in grid),
          bytes_block([0, 1, 2, 3, 4, 5]),                                  # 2: radar order
          bytes_block([0, 1, 2, 3, 10, 11]),                                # 3: stat bytes
          bytes_block([2, 3, 4, 5, 6]),                                     # 4: match minutes
          bytes_block([0, 16, 24, 28, 30]),                                 # 5: knockout round starts, winner
          # 6: the screens of the pause menu's entries (resume, line-up, replay, tactics, options,
          # quit match, exit game; entry 0 is the menu itself), 7: of its entries during a replay
          bytes_block([3, 51, 107, 105, 120, 124, 124]), bytes_block([50, 124, 124]),
          bytes([9]) + b''.join(be16(v) for v in (1, 2, 4, 8, 18, 36, 72, 144, 288))]
head, offs, pos = struct.pack('>H', 8), b'', 0
for b in blocks[:-1]:
    pos += len(b)
    offs += struct.pack('>H', pos)
put('a', head + offs + b''.join(blocks))

# ---- names --------------------------------------------------------------------------------
SYL = 'ba bel cor da dun el fa gan hal is jor ka lem mo nar ol pe quen ri sal tor ul va wen yl zar'.split()

def word(j, n=2):  # j-th invented word of n syllables
    return ''.join(SYL[j // 26 ** k % 26] for k in range(n)).capitalize()

class Pool:  # Latin-1 text pool, each distinct text stored once
    def __init__(self): self.data, self.at = bytearray(), {}
    def add(self, s):
        if s not in self.at:
            self.at[s] = len(self.data)
            self.data += s.encode('latin-1')
        return self.at[s], len(s)

def team_name(t):
    if t < 86:
        return word(t * 37 % 676) + ['ia', 'land', 'ovia', 'stan', 'ena', 'or'][t % 6]
    return word((t * 53 + 11) % 676) + ' ' + ['FC', 'United', 'Athletic', 'Rovers', 'Sporting',
                                              'Town', 'Albion', 'Wanderers'][t % 8]

# ---- /d: 208 teams x 21 players ------------------------------------------------------------
POS = [0, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 0, 1, 1, 1, 2, 2, 2, 4, 4, 4]   # GK 0, DF 1, MF 2, FW 4

def kit(t):  # shirt, second colour, shorts, socks: hi nibble kit 1, lo nibble kit 2, values 1..11
    return bytes([(1 + (t + a) % 11) << 4 | (1 + (t + a + 5) % 11) for a in (0, 3, 6, 9)])

def h(x):  # small deterministic hash
    return (x * 2654435761 + 12345) & 0xFFFFFFFF

pool, teams, players, shorts = Pool(), bytearray(), bytearray(), set()
strength = [40 + t * 29 % 51 for t in range(208)]
for t in range(208):
    name = team_name(t)
    off, ln = pool.add(name)
    letters = name.replace(' ', '').upper()
    short = next(c for c in (letters[0] + letters[i] + letters[j] for i in range(1, len(letters))
                             for j in range(i + 1, len(letters))) if c not in shorts)
    shorts.add(short)
    r = h(t)
    teams += be16(off) + bytes([ln]) + short.encode() + kit(t) + bytes([t % 8])
    teams += bytes([(r >> 4 * k & 7) << 4 | (r >> 4 * k + 12 & 7) for k in range(3)])
    teams += bytes([(t % 4) << 4 | t * 3 % 16])
    base = 2 + (strength[t] - 40) // 17
    for s in range(21):
        x = t * 21 + s
        off, ln = pool.add(word(x * 7 % 1500, 3 if x * 7 % 1500 >= 676 else 2))
        r = h(x)
        st = [min(7, base + (r >> 2 * k & 3)) for k in range(6)]
        players += be16(off) + bytes([ln << 4 | POS[s], st[0] << 4 | st[1], st[2] << 4 | st[3],
                                      st[4] << 4 | st[5], (2 + r % 18) << 3, r >> 8 & 0xFC, 0])
d = bytes(strength) + teams + players + pool.data
assert len(d) <= 75068 and len(teams) == 208 * 15 and len(players) == 4368 * 9
put('d', d + bytes(75068 - len(d)))

# ---- /cb: challenge squads (28 kit records, 14 x 11 x 10, 14 x 11 x 5, text pool) -----------
cpool, cb = Pool(), bytearray()
for c in range(28):
    cb += bytes(6) + kit(c) + bytes([c % 8])   # bytes 6-9 kit nibbles, 10 formation
for c in range(28):
    for s in range(11):
        x = c * 11 + s
        off, ln = cpool.add(word((x * 11 + 5) % 676))
        r = h(x + 9999)
        head = be16(off) + bytes([ln << 4 | POS[s]])
        if c < 14:
            cb += head + bytes([0x44, 0x44, 0x44, 0, 0, r >> 8 & 0xFC, 18 + r % 16])
        else:
            cb += head + bytes([r >> 8 & 0xFC, 18 + r % 16])
assert len(cb) == 2618 and len(cpool.data) <= 2247
put('cb', cb + cpool.data + bytes(2247 - len(cpool.data)))

# ---- /f7: 8 formations: id, then 11 x (role, defX, defY, attX, attY, 0) ---------------------
DEPTH = {1: (18, 35), 2: (38, 58), 3: (55, 80)}
f7 = bytearray([8])
for fid, lines in enumerate([(4, 4, 2), (4, 3, 3), (3, 5, 2), (5, 3, 2), (4, 5, 1), (3, 4, 3),
                             (5, 4, 1), (4, 2, 4)]):
    f7 += bytes([fid, 0, 4, 0, 8, 0, 0])
    for role, n in zip((1, 2, 3), lines):
        for k in range(n):
            y = round((k - (n - 1) / 2) * 80 / n) & 0xFF
            f7 += bytes([role, DEPTH[role][0], y, DEPTH[role][1], y, 0])
assert len(f7) == 1 + 8 * 67
put('f7', f7)

# ---- custom paletted images (one flat colour, format 0x64F0) ------------------------------
def image(w, h, colours):  # colours: one 0xAARRGGBB per palette, 1 colour each
    n = w * h
    data = bytes([255] * (n // 256) + ([n % 256 - 1] if n % 256 else []))
    return (bytes(8) + struct.pack('<HH', w, h) + bytes(10) + bytes([len(colours), 1])
            + b''.join(struct.pack('<I', c) for c in colours) + struct.pack('<HH', 0x64F0, len(data)) + data)

GREY = [0xFF808080]
IMAGES = {563: (176, 220, [0xFF102848]), 552: (176, 220, [0xFF204020]), 520: (100, 22, GREY),
          530: (64, 40, [0xFF30A030]), 531: (24, 24, GREY), 541: (16, 16, GREY), 544: (16, 16, GREY),
          524: (16, 16, [0xFF30A030, 0xFFC8D8C8, 0xFF207020]), 529: (16, 16, GREY),
          540: (16, 16, GREY), 543: (48, 16, GREY), 542: (30, 30, GREY), 528: (48, 16, GREY)}
IMAGES[525] = IMAGES[526] = IMAGES[524]
for big, small, rows in [(532, 545, 87), (533, 546, 20), (534, 547, 20), (536, 549, 20),
                         (535, 548, 20), (537, 550, 18), (538, 551, 24)]:   # flag sheets
    IMAGES[big], IMAGES[small] = (13, 10 * rows, [0xFFC0C0C0]), (9, 7 * rows, [0xFFC0C0C0])
for i, (w, hh, cols) in IMAGES.items():
    put('i%d' % i, image(w, hh, cols))

# ---- /t: 27x4 crowd mask, 1 palette, 1 colour (green > 0) -----------------------------------
put('t', bytes(8) + struct.pack('<HH', 27, 4) + bytes(10) + bytes([1, 1])
    + struct.pack('<IHH', 0xFF808080, 0x64F0, 1) + bytes([107]))

# ---- PNGs -------------------------------------------------------------------------------------
def png(w, h, rgb):
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

for i in (521, 522, 523):
    put('p%d' % i, png(128, 16, (48, 160, 48)))
put('ub', png(64, 32, (255, 255, 255)))

# ---- sounds: /s (13 entries: 5 empty AMR, 1 tiny WAV, 6 empty MIDI), /m5 ------------------
SMF = bytes.fromhex('4D546864000000060000000100604D54726B0000000400FF2F00')
WAV = (b'RIFF' + struct.pack('<I', 38) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
       + b'data' + struct.pack('<I', 2) + b'\x80\x80')
entries = [b''] * 5 + [WAV] + [SMF] * 6
ends = [0]
for e in entries: ends.append(ends[-1] + len(e))
put('s', struct.pack('<14i', 13, *ends) + b''.join(entries))
put('m5', SMF)
