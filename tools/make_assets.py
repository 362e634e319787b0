#!/usr/bin/env python3
"""Writes every file the game opens into src/main/assets, from the plain description below.

Run from anywhere:  python3 tools/make_assets.py   (needs Debian's unifont and sox)
Each file is laid out exactly as its reader reads it (GameData, UiLayout, GameResources, HeroSpec, Atom,
TileMap, LayerRenderer, Level, ...); numbers are big-endian, strings DataOutputStream.writeUTF.
Art is placeholder: one solid shape per sprite part or button, words drawn with unifont glyphs.
"""
import os, re, struct, subprocess, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
UNIFONT = '/usr/share/unifont/unifont.hex'
TEXTS = set()          # every string written to a data file (its characters go into the font)

# ---------------------------------------------------------------- bytes, glyphs, images
class Out:
    def __init__(s): s.b = bytearray()
    def byte(s, v): s.b += struct.pack('>B', v & 255); return s
    def short(s, v): s.b += struct.pack('>h', v); return s
    def int(s, v): s.b += struct.pack('>i', v); return s
    def long(s, v): s.b += struct.pack('>q', v - (1 << 64) if v >= 1 << 63 else v); return s
    def shorts(s, vs): [s.short(v) for v in vs]; return s
    def utf(s, t):
        TEXTS.add(t); d = t.encode('utf-8'); s.short(len(d)); s.b += d; return s
    def raw(s, d): s.b += d; return s

def save(path, data):
    path = os.path.join(ASSETS, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(bytes(data))

GLYPHS = {}
for line in open(UNIFONT):
    code, bits = line.strip().split(':')
    GLYPHS[int(code, 16)] = bits

def glyph(ch):
    """(width, rows as ints with the leftmost pixel in the highest bit) of a character."""
    bits = GLYPHS.get(ord(ch), GLYPHS[ord('?')])
    w = len(bits) // 4
    return w, [int(bits[r * w // 4:(r + 1) * w // 4], 16) for r in range(16)]

def text_width(t):
    return sum(glyph(c)[0] for c in t)

class Img:
    def __init__(s, w, h, rgba=(0, 0, 0, 0)):
        s.w, s.h = w, h
        s.px = [list(rgba) * w for _ in range(h)]
    def rect(s, x, y, w, h, rgba):
        for yy in range(max(0, y), min(s.h, y + h)):
            s.px[yy][4 * max(0, x):4 * min(s.w, x + w)] = list(rgba) * (min(s.w, x + w) - max(0, x))
    def text(s, x, y, t, rgba):
        for c in t:
            w, rows = glyph(c)
            for r, bits in enumerate(rows):
                for col in range(w):
                    if bits >> (w - 1 - col) & 1:
                        s.rect(x + col, y + r, 1, 1, rgba)
            x += w
    def center_text(s, x, y, w, h, t, rgba):
        s.text(x + (w - text_width(t)) // 2, y + (h - 16) // 2, t, rgba)
    def png(s):
        raw = b''.join(b'\0' + bytes(row) for row in s.px)
        chunk = lambda k, d: struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d))
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', s.w, s.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def image(name, img):               # GameUtils.loadImage(name) reads asset data/<name>.png
    save('data/%s.png' % name, img.png())

def rgb(c, a=255): return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)

def solid(name, w, h, c, a=255, word=None, fg=0xFFFFFF):
    img = Img(w, h, rgb(c, a))
    if word: img.center_text(0, 0, w, h, word, rgb(fg))
    image(name, img)

# ---------------------------------------------------------------- animation packs (.ani) and atoms
class Pack:
    """One HeroSpec: actions of frames; a frame shows a composition of atom parts."""
    def __init__(s, slots=0): s.actions, s.comps, s.slots = [], [], slots
    def comp(s, parts, body=(0, 0, 0, 0), hit=(0, 0, 0, 0)):
        key = (tuple(parts), body, hit)
        if key not in s.comps: s.comps.append(key)
        return s.comps.index(key)
    def action(s, frames, code=0, flags=0, value=0):
        """frames: (comp, ticks, step=0, hitflag=0, event=0, ecode=0, evalue=0)."""
        s.actions.append(([tuple(f) + (0,) * (7 - len(f)) for f in frames], code, flags, value))
        return len(s.actions) - 1
    def bytes(s):
        o = Out().short(len(s.actions))
        for frames, code, flags, value in s.actions:
            o.byte(len(frames)).byte(code).byte(flags).byte(value)
        for frames, _, _, _ in s.actions:
            for c, ticks, step, hitflag, ev, ec, evv in frames:
                o.short(c).short(ticks | step << 8 | hitflag << 12).byte(ev).byte(ec).byte(evv)
        o.short(len(s.comps))
        n = 0
        for parts, _, _ in s.comps: o.short(n); n += len(parts)
        o.short(n)
        for _, body, hit in s.comps: o.shorts(body + hit)
        for parts, _, _ in s.comps:
            for atom, module, x, y in parts: o.short(atom).short(module).short(x).short(y).byte(0).byte(-1)
        return o.byte(s.slots).b

def atom_bytes(name, modules):
    o = Out().utf(name).short(len(modules))
    for m in modules: o.shorts(m)
    return o.b

def offsets_table(blobs):
    o, n = Out(), 0
    for b in blobs: o.int(n); n += len(b)
    o.int(n)
    for b in blobs: o.raw(b)
    return o.b

# ---------------------------------------------------------------- sprites: colours and atoms
# Level atoms /res/atoms/N.atom: a solid image each (modules are sub-rectangles of one colour),
# except the digit, icon, portrait and word sheets.
SPRITE_COLOURS = [('a_hero', 0x2060E0), ('a_fist', 0x90E8FF), ('a_enemy', 0xD03030),
                  ('a_flee', 0xF08020), ('a_npc', 0x30B040), ('a_trap', 0x9040C0),
                  ('a_turret', 0x909090), ('a_chase', 0x805020), ('a_shot', 0x40F0F0),
                  ('a_bullet', 0xF0E020), ('a_flash', 0xFFFFFF)]
HERO, FIST, ENEMY, FLEE, NPC, TRAP, TURRET, CHASE, SHOT, BULLET, FLASH = range(11)
DIG_Y, DIG_W, DIG_R, ICONS, FACES, AURA, WORDS = range(11, 18)
SKILLS = ['火球', '重拳', '旋风', '飞踢', '冲锋', '雷击', '冰刃', '怒吼', '连打', '必杀']
ITEMS = [('小药水', '恢复少量生命'), ('大药水', '恢复大量生命'), ('短剑', '锋利的短剑'),
         ('皮甲', '结实的皮甲'), ('头巾', '普通的头巾'), ('戒指', '闪亮的戒指')]
ICON_COLOURS = [0xC04040, 0x40A040, 0x4060C0, 0xC0A030, 0xA040A0, 0x40A0A0, 0x806040, 0x6080A0]
WORD_LIST = [('连击', 0xFFE040), ('暴击', 0xFF4040), ('闪避', 0xFFFFFF), ('升级', 0x60FF60),
             ('！', 0xFFE040), ('？', 0xFFE040)]

def digit_sheet(name, colour, glyphs='0123456789'):
    img = Img(8 * len(glyphs), 16)
    img.text(0, 0, glyphs, rgb(colour))
    image(name, img)
    return [(8 * i, 0, 8, 16) for i in range(len(glyphs))]

def level_atoms():
    atoms = []
    for name, c in SPRITE_COLOURS:
        solid(name, 64, 96, c)
        atoms.append((name, [(0, 0, 24, 48), (0, 0, 24, 8), (0, 0, 40, 8), (0, 0, 48, 16), (0, 0, 16, 12),
                             (0, 0, 32, 32), (0, 0, 40, 24), (0, 0, 32, 40), (0, 0, 16, 8), (0, 0, 44, 32),
                             (0, 0, 24, 44), (0, 0, 64, 96)]))
    for name, c in (('a_dig_y', 0xFFE040), ('a_dig_w', 0xFFFFFF), ('a_dig_r', 0xFF4040)):
        atoms.append((name, digit_sheet(name, c)))
    icons = Img(40 * 16, 40)
    for i, t in enumerate([s[0] for s in SKILLS] + [n[0] for n, _ in ITEMS]):
        icons.rect(40 * i, 0, 40, 40, rgb(ICON_COLOURS[i % 8]))
        icons.center_text(40 * i, 0, 40, 40, t, rgb(0xFFFFFF))
    image('a_icons', icons)
    atoms.append(('a_icons', [(40 * i, 0, 40, 40) for i in range(16)]))
    faces = Img(128, 64)
    for i, (t, c) in enumerate((('长老', 0x30B040), ('主角', 0x2060E0))):
        faces.rect(64 * i, 0, 64, 64, rgb(c)); faces.center_text(64 * i, 0, 64, 64, t, rgb(0xFFFFFF))
    image('a_faces', faces)
    atoms.append(('a_faces', [(0, 0, 64, 64), (64, 0, 64, 64)]))
    solid('a_aura', 64, 96, 0xFF8000, 110)
    atoms.append(('a_aura', [(0, 0, 40, 64), (0, 0, 48, 72), (0, 0, 64, 96)]))
    words = Img(40 * len(WORD_LIST), 20)
    for i, (t, c) in enumerate(WORD_LIST): words.center_text(40 * i, 0, 40, 20, t, rgb(c))
    image('a_words', words)
    atoms.append(('a_words', [(40 * i, 0, 40, 20) for i in range(len(WORD_LIST))]))
    return atoms

# Module numbers of the solid atoms (all modules start at 0,0 of the one-colour image).
M = dict(body=(0, 24, 48), fist=(1, 24, 8), long=(2, 40, 8), lying=(3, 48, 16), shot=(4, 16, 12),
         block=(5, 32, 32), spikes=(6, 40, 24), gun=(7, 32, 40), pad=(8, 16, 8), wide=(9, 44, 32),
         crouch=(10, 24, 44), big=(11, 64, 96))

def part(atom, shape, x, y):
    """A part whose top-left is x, y from the origin (the feet)."""
    return (atom, M[shape][0], x, y)

def body_part(atom, shape='body', dx=0):
    _, w, h = M[shape]
    return part(atom, shape, dx - w // 2, -h)

BODY_BOX = (-12, -48, 12, 0)

def fighter(atom, weapon, code_walk, enemy):
    """Hero (26 actions, states 3..28 -> actions 0..25) or an enemy (24 actions) pack."""
    p = Pack(slots=1)
    stand = p.comp([body_part(atom)], BODY_BOX)
    step = p.comp([body_part(atom, 'crouch', 2)], BODY_BOX)
    def strike(shape, y, reach):
        return p.comp([body_part(atom), part(weapon, shape, 8, y)], BODY_BOX, (0, y - 12, reach, y + 20))
    windup = p.comp([body_part(atom, 'crouch', -3)], BODY_BOX)
    lying = p.comp([body_part(atom, 'lying')], (-24, -16, 24, 0))
    hurt = p.comp([body_part(atom, 'crouch', -4)], BODY_BOX)
    walk_step = 2 if enemy else 0
    p.action([(stand, 8)])                                                # 0 idle (state 3)
    p.action([(step, 4, walk_step), (stand, 4, walk_step)], code=code_walk)  # 1 walk (4)
    p.action([(step, 3, 2 * walk_step), (stand, 3, 2 * walk_step)] * 2, code=6)  # 2 run/dash (5)
    wind = 8 if enemy else 2
    for shape, y, reach in (('fist', -32, 44), ('fist', -24, 44), ('long', -34, 52), ('long', -14, 52), ('wide', -40, 56)):
        p.action([(windup, wind), (strike(shape, y, reach), 3, 0, 1), (stand, wind)])  # 3..7 attacks (6..10)
    for i in range(10):                                                   # 8..17 skills (11..20)
        if enemy:
            p.action([(stand, 6)])
        elif i == 0:   # fire ball: frame event 9 spawns particle group 0*16+1
            p.action([(windup, 3), (strike('fist', -32, 44), 1, 0, 1, 9, 0, 1), (stand, 6)])
        else:
            p.action([(windup, 3), (strike('wide' if i % 2 else 'long', -36, 64 + 4 * i), 4, 0, 1), (stand, 4)])
    p.action([(windup, 2), (hurt, 4), (stand, 2)])                        # 18 dodge (21)
    p.action([(hurt, 3), (hurt, 3), (stand, 2)])                          # 19 hit (22)
    p.action([(hurt, 3), (lying, 4), (stand, 3)])                         # 20 hit hard (23)
    p.action([(step, 3), (stand, 3)])                                     # 21 get up (24)
    p.action([(windup, 6), (stand, 6)] if enemy else [(windup, 2), (strike('wide', -40, 56), 3, 0, 1), (stand, 3)])  # 22 (25)
    p.action([(hurt, 4), (lying, 6)] + [(lying, 4)] * 4)                  # 23 death (26)
    if not enemy:
        p.action([(stand, 8)])                                            # 24 (27)
        p.action([(step, 3), (stand, 3)])                                 # 25 (28)
    return p

def frames_action(p, frames, **kw):
    """An action from (parts, ticks) frames."""
    return p.action([(p.comp(parts), ticks) for parts, ticks in frames], **kw)

def effect_pack(digit_atom, extra=()):
    """Digits 0..9 (actions 0..9), then the given extra actions."""
    p = Pack()
    for d in range(10): frames_action(p, [([(digit_atom, d, -4, -16)], 16)])
    for frames in extra: frames_action(p, frames)
    return p

def spark(big=False):
    s = 'block' if big else 'shot'
    return [([part(FLASH, s, -M[s][1] // 2, -40 - M[s][2] // 2)], 2), ([part(FLASH, 'pad', -8, -44)], 2)]

def word(i, ticks=12, dy=-70):
    return [([(WORDS, i, -20, dy)], ticks)]

def level_packs():
    packs = {}
    packs[0] = fighter(HERO, FIST, 4, False)
    packs[1] = effect_pack(DIG_Y)                                          # slot 0: combo digits
    packs[3] = effect_pack(DIG_W, [[([(FACES, 0, 0, 0)], 8)], [([(FACES, 1, 0, 0)], 8)]])  # slot 1: faces
    packs[4] = effect_pack(DIG_R, [[([(ICONS, i, -20, -20)], 8)] for i in range(16)])     # slot 2: icons
    fx = Pack()                             # slot 3: 0 combo word, 1 crit word, 2..8 sparks, 43 dodge, 48 aura
    for frames in [word(0, 24, -100), word(1)] + [spark()] * 5 + [spark(True)] * 2 + [spark()] * 34 + [word(2)] \
            + [spark()] * 4 + [[([(AURA, 0, -20, -64)], 3), ([(AURA, 1, -24, -68)], 3)]]:
        frames_action(fx, frames)
    packs[5] = fx
    packs[6] = fighter(ENEMY, ENEMY, 0, True)
    packs[7] = fighter(FLEE, FLEE, 0, True)
    npc = Pack()
    npc.action([(npc.comp([body_part(NPC)], BODY_BOX), 12), (npc.comp([body_part(NPC, 'crouch')], BODY_BOX), 12)])
    packs[9] = npc
    trap = Pack()
    pad = trap.comp([part(TRAP, 'long', -20, -8)], (-20, -8, 20, 0))
    up = trap.comp([part(TRAP, 'spikes', -20, -24)], (-20, -8, 20, 0), (-20, -24, 20, 0))
    trap.action([(pad, 8)])
    trap.action([(pad, 4), (up, 4, 0, 1), (up, 8), (pad, 4)])
    packs[10] = trap
    tur = Pack()
    base = tur.comp([part(TURRET, 'gun', -16, -40)], (-16, -40, 16, 0))
    fire = tur.comp([part(TURRET, 'gun', -16, -40), part(TURRET, 'pad', 16, -32)], (-16, -40, 16, 0))
    tur.action([(base, 8)])
    tur.action([(base, 6), (fire, 1, 0, 1, 9, 0, 2), (fire, 6), (base, 6)])
    packs[11] = tur
    ch = Pack()
    ch.action([(ch.comp([part(CHASE, 'block', -16, -32)], (-16, -32, 16, 0)), 10),
               (ch.comp([part(CHASE, 'wide', -22, -32)], (-16, -32, 16, 0), (-22, -32, 22, 0)), 6, 0, 1)])
    packs[12] = ch
    shots = Pack()                                       # particle templates (g.dat field 1 = 13)
    shots.action([(shots.comp([part(SHOT, 'shot', -8, -6)], (-8, -6, 8, 6), (-8, -6, 8, 6)), 4)])      # 0 fly
    shots.action([(shots.comp([part(FLASH, 'block', -16, -16)], (-8, -6, 8, 6)), 2)] * 2)                # 1 burst
    shots.action([(shots.comp([part(BULLET, 'pad', -8, -4)], (-8, -4, 8, 4), (-8, -4, 8, 4)), 4)])       # 2 bullet
    shots.action([(shots.comp([(AURA, 2, -32, -48)], (-8, -8, 8, 8)), 4)] * 3)                          # 3 burst
    packs[13] = shots
    lv = Pack()                                          # slot 6: level-up word, NPC task marks 4/5
    for frames in [spark(), word(3, 24), spark(), spark(), word(5, 6, -10) + word(5, 6, -14), word(4, 6, -10) + word(4, 6, -14)]:
        frames_action(lv, frames)
    packs[14] = lv
    return packs

ANIMATION_COUNT = 16                      # slots read animations 15, 8 and 2 besides the packs
SHARED_ANIMATIONS = {2: 5, 8: 5, 15: 5}   # file-name map (w.dat): these names open 5.ani

# ---------------------------------------------------------------- maps and levels
TILE = 32
TILE_COLOURS = [0x18203A, 0x5A5A64, 0x6A6A74, 0x6A4A3A]

def map_atoms():
    img = Img(TILE * 4, TILE)
    for i, c in enumerate(TILE_COLOURS): img.rect(TILE * i, 0, TILE, TILE, rgb(c))
    image('t_tiles', img)
    return [('t_tiles', [(TILE * i, 0, TILE, TILE) for i in range(4)])]

# e.dat entry kinds: (sprite type, flag byte B)
KINDS = [('player', 0, 0), ('fighter', 20, 0), ('flee', 21, 0), ('npc', 16, 0), ('trap', 30, 0),
         ('turret', 31, 0), ('chase', 35, 0), ('start', 0, 32), ('exit', 0, 64), ('goal', 0, 128)]
KIND = {k[0]: i for i, k in enumerate(KINDS)}
PACK = dict(player=0, fighter=6, flee=7, npc=9, trap=10, turret=11, chase=12)

def entry(kind, x=0, y=240, flags=2 | 8 | 16, **f):
    """31 shorts: the fields Level.load and the sprite classes read (0 kind, 2 flags, 6 pack, 8/9 x/y, ...)."""
    e = [0] * 31
    e[0], e[2], e[4], e[6], e[8], e[9] = KIND[kind], flags, 1, PACK.get(kind, -1), x, y
    e[3] = 3 if kind in ('fighter', 'flee') else 0
    e[10:14] = [x - 24, y - 64, x + 24, y + 8]
    e[15], e[16], e[17] = 0, 0, -1
    if kind in ('fighter', 'flee'):
        e[19], e[21], e[22], e[23], e[24], e[29], e[30] = 0, 60, 40, 480, 240, 1, 3
        e[26], e[27], e[28] = 30, 2, 50
    for k, v in f.items(): e[int(k[1:])] = v
    return e

def level_bytes(width, scroll, entries, scripts):
    """Map (TileMap.read), scripts (ConfigStore.load), level data (Level.load)."""
    h = 10
    a = [(3 if r < 5 else 1 + (c + r) % 2) if not scroll else 0 for r in range(h) for c in range(width)]
    b = [0 if r < 5 or not scroll else 1 + (c + r) % 2 for r in range(h) for c in range(width)]
    coll = [1 if r < 5 else 0 for r in range(h) for c in range(width)]
    o = Out().short(width).short(h).byte(TILE).byte(TILE).byte(0).byte(0)
    o.raw(bytes(a)).raw(bytes(b)).raw(bytes(coll))
    o.short(len(scripts))
    for trigger, value, commands in scripts:
        o.byte(trigger).short(value).short(len(commands))
        for op, args, text in commands:
            o.byte(op).byte(len(args)).shorts(args).utf(text)
    o.long((1 << ANIMATION_COUNT) - 1).long((1 << 18) - 1)      # every animation and atom used
    o.short(14).short(14).int(2 if scroll else 0).short(0).short(len(entries))
    o.raw(offsets_table([Out().shorts(e).b for e in entries]))
    return o.b

ELDER = ('长老：年轻人，你终于来了。\n最近街上来了一群坏人，\n他们到处捣乱，欺负路人。\n'
         '镇上的人都不敢出门了。\n你身手不错，\n能帮我们赶走他们吗？\n打倒他们之后，\n去东边的出口找我。\n拜托你了！')

def level0():
    e = [entry('player', 180, 250, 24, f15=1, f16=1),
         entry('start', flags=2, f6=180), entry('exit', flags=2, f15=60, f16=200, f17=10),
         entry('goal', flags=2, f6=1400),
         entry('npc', 300, 196, f17=0), entry('trap', 380, 290, f4=0, f17=10),
         entry('fighter', 420, 250, 2 | 16), entry('chase', 640, 196, f17=8),
         entry('flee', 820, 256, 2 | 16, f29=2), entry('turret', 1000, 220, f17=8, f18=48),
         entry('fighter', 700, 250, 2, f18=1, f19=1)]
    scripts = [(0, 0, [(6, [38, 1], ''), (0, [0, 0, 10], ELDER),
                       (0, [1, 0, -1], '夜幕降临，街道上一片寂静。\n远处传来了打斗的声音……'),
                       (1, [0], ''), (7, [1], ''), (5, [700, 160, 8], ''), (0, [1, 0, -1], '坏人们出现了！'),
                       (3, [0], '')]),
               (1, 260, [(6, [41, 1], ''), (4, [0, 0], '任务奖励：100金币'), (2, [0], '')])]
    return level_bytes(48, False, e, scripts)

def level1():
    e = [entry('player', 180, 250, 24, f15=1, f16=1),
         entry('start', flags=2, f6=180), entry('exit', flags=2, f15=90, f16=300, f17=15),
         entry('goal', flags=2, f6=1900), entry('trap', 360, 280, f4=0, f17=12),
         entry('fighter', 520, 240, 2 | 16), entry('flee', 800, 260, 2 | 16, f29=2),
         entry('chase', 1000, 196, f17=10), entry('fighter', 1200, 250, 2 | 16, f30=4),
         entry('turret', 1500, 200, f17=10, f18=48)]
    return level_bytes(64, True, e, [])

# ---------------------------------------------------------------- screen layout (u.dat, v.dat)
PANEL, BTN, HI, DIM, ON, OFF = 0x202838, 0x305090, 0xF0C020, 0x505050, 0x30A040, 0xB03030
PICS = []                      # distinct UI pictures (w, h, bg, alpha, text, fg); action = index

def pic(w, h, bg, text='', fg=0xFFFFFF, alpha=255):
    key = (w, h, bg, alpha, text, fg)
    if key not in PICS: PICS.append(key)
    return PICS.index(key)

# A cell: (x, y, w, h) on the 512x320 screen, then the action drawn while not visible and while visible.
def nothing(): return (0, 0, 0, 0, -1, -1)
def area(x, y, w, h): return (x, y, w, h, -1, -1)                          # text or gauge drawn by code
def panel(x, y, w, h, c=PANEL, a=240): p = pic(w, h, c, alpha=a); return (x, y, w, h, p, p)
def label(x, y, w, h, t, fg=0xFFE8A0): p = pic(w, h, None, t, fg); return (x, y, w, h, p, p)
def button(x, y, w, h, t, c=BTN):
    return (x, y, w, h, pic(w, h, c, t), pic(w, h, HI, t, 0x000000))
def toggle(x, y, w, h, t, on):
    return (x, y, w, h, pic(w, h, DIM, t), pic(w, h, ON if on else OFF, t))
def badge(x, y, w, h, t, c, fg=0xFFFFFF): p = pic(w, h, c, t, fg); return (x, y, w, h, p, p)
BACK = lambda: button(424, 4, 80, 28, '返回')

def category(count, cells):
    return [cells.get(i, nothing()) for i in range(count)]

def layout():
    C = {}
    C[0] = category(7, {0: panel(0, 0, 512, 36, 0x101828), **{2 + i: button(8 + 96 * i, 4, 90, 28, t)
                        for i, t in enumerate(('属性', '技能', '商店', '设置'))}})
    rows = [110, 146, 182, 218]
    C[1] = category(26, {0: panel(8, 40, 496, 276), 3: BACK(),
                         **{c: label(24, y, 64, 28, t) for c, y, t in zip((1, 2, 13, 19), rows, ('力量', '速度', '暴击', '闪避'))},
                         **{4 + i: button(184, y, 40, 28, '+') for i, y in enumerate(rows)},
                         **{15 + i: badge(96, y, 80, 28, '', 0x101820) for i, y in enumerate(rows)},
                         8: button(256, 270, 96, 32, '确认'), 9: button(368, 270, 96, 32, '重置'),
                         23: label(24, 46, 48, 20, '生命'), 10: badge(76, 50, 200, 12, '', 0x401010),
                         20: label(300, 46, 48, 20, '等级'), 11: area(352, 46, 48, 20),
                         24: label(24, 72, 48, 20, '经验'), 14: badge(76, 76, 200, 10, '', 0x103010),
                         12: area(300, 72, 120, 20), 21: label(300, 110, 48, 28, '点数'), 22: area(352, 110, 60, 28)})
    C[2] = category(37, {0: panel(8, 40, 496, 276), 3: BACK(), 1: label(300, 60, 64, 20, '快捷栏'),
                         2: label(16, 144, 80, 18, '技能列表'),
                         5: badge(420, 140, 64, 20, '预览', 0x404048),
                         **{6 + i: badge(24 + 56 * (i % 5), 44 + 50 * (i // 5), 48, 48, '', 0x404048) for i in range(10)},
                         **{16 + i: button(16 + 94 * (i % 5), 164 + 36 * (i // 5), 72, 32, SKILLS[i]) for i in range(10)},
                         **{27 + i: badge(90 + 94 * (i % 5), 172 + 36 * (i // 5), 16, 16, '锁', 0x802020) for i in range(10)},
                         26: button(24, 248, 80, 32, '清除')})
    shop = ('生命上限', '法力上限', '暴气时间', '等级+5', '隐藏关卡', '全部技能')
    C[3] = category(20, {0: panel(8, 40, 496, 276), 4: BACK(), 5: area(256, 288, 0, 0),
                         1: label(320, 60, 56, 24, '金币'), 6: area(380, 60, 100, 24),
                         **{13 + i: button(24, 48 + 36 * i, 200, 32, t) for i, t in enumerate(shop)},
                         **{7 + i: area(232, 48 + 36 * i, 60, 32) for i in range(6)},
                         19: button(380, 100, 100, 32, '充值')})
    C[4] = category(8, {2 + i: button(352, 120 + 44 * i, 140, 36, t)
                        for i, t in enumerate(('开始游戏', '帮助', '说明', '选项'))})
    C[5] = category(9, {0: panel(96, 80, 320, 200), 1: label(136, 110, 64, 32, '音乐'),
                        2: label(136, 170, 64, 32, '音效'),
                        5: toggle(216, 110, 72, 32, '开', True), 6: toggle(296, 110, 72, 32, '关', False),
                        7: toggle(216, 170, 72, 32, '开', True), 8: toggle(296, 170, 72, 32, '关', False),
                        3: button(216, 234, 80, 32, '返回')})
    stages = {}
    for s in range(5):
        y = 48 + 52 * s
        stages[9 + s] = (136, y, 200, 40, pic(200, 40, DIM, '未开启', 0xC0C0C0), pic(200, 40, BTN, '第%d关' % (s + 1)))
        for i in range(3):
            stages[16 + 3 * s + i] = (352 + 36 * i, y + 4, 32, 32, pic(32, 32, 0xF0C020, '星', 0x000000),
                                      pic(32, 32, 0x404050, '星', 0x808080))
    C[6] = category(37, {0: panel(0, 0, 512, 320, 0x141C2C, 255), 3: BACK(), **stages,
                         **{4 + c: button(16, 48 + 44 * c, 96, 36, t)
                            for c, t in enumerate(('第一章', '第二章', '第三章', '第四章', '隐藏'))}})
    arrows = {33: (48, 188, '↑'), 34: (2, 234, '←'), 35: (48, 280, '↓'), 11: (94, 234, '→')}
    C[8] = category(39, {0: button(0, 0, 50, 50, '角色'), 6: label(52, 6, 18, 18, 'Lv'), 10: area(70, 6, 40, 18),
                         2: badge(121, 7, 150, 12, '', 0x301010), 3: badge(110, 27, 130, 10, '', 0x101830),
                         37: area(276, 4, 100, 16), 38: area(245, 24, 100, 14),
                         5: badge(412, 32, 96, 20, '', 0x000000), 4: panel(0, 186, 128, 128, 0x303848, 120),
                         **{c: (x, y, 32, 32, pic(32, 32, 0x505868, t), pic(32, 32, HI, t, 0x000000))
                            for c, (x, y, t) in arrows.items()},
                         **{12 + i: panel(136, 60 + 20 * i, 240, 18, 0x000000, 160) for i in range(3)},
                         **{15 + i: area(140, 61 + 20 * i, 232, 18) for i in range(3)},
                         18: badge(4, 52, 44, 18, '加点', 0xC06020),
                         20: badge(404, 58, 56, 18, '连击', 0x806000), 32: badge(462, 58, 44, 18, '暴气', 0xC04000),
                         21: area(404, 80, 100, 6), 36: area(404, 90, 100, 30),
                         22: button(456, 4, 50, 24, '商店'), 23: button(400, 4, 50, 24, '属性'),
                         **{25 + i: (150 + 50 * i, 272, 44, 44, pic(44, 44, 0x404048, str(i + 1), 0x909090),
                                     pic(44, 44, HI, str(i + 1), 0x000000)) for i in range(5)},
                         30: button(350, 236, 44, 32, '翻页'),
                         31: (446, 254, 62, 62, pic(62, 62, 0xC02828, '攻击'), pic(62, 62, 0xFF6040, '攻击'))})
    C[9] = category(11, {1: panel(4, 216, 504, 100), 3: badge(90, 196, 120, 20, '', 0x305090),
                         2: badge(302, 196, 120, 20, '', 0x305090), 5: area(90, 196, 120, 20),
                         4: area(302, 196, 120, 20), 7: area(96, 224, 404, 84), 6: area(12, 224, 404, 84),
                         8: area(16, 240, 64, 64), 9: area(496, 240, 64, 64), 10: area(12, 224, 488, 84)})
    C[10] = category(3, {1: panel(106, 140, 300, 40, 0x000000, 200), 2: area(106, 152, 300, 16)})
    C[12] = category(7, {1: panel(96, 60, 320, 200), 2: area(96, 66, 320, 28),
                         **{3 + i: (112, 104 + 36 * i, 288, 28, -1, pic(288, 28, 0xD0D0D0))
                            for i in range(4)}})
    tabs = ('道具', '武器', '衣服', '头盔', '饰品', '鞋子')
    C[14] = category(43, {0: panel(16, 16, 480, 288), **{31 + i: button(24 + 76 * i, 22, 72, 28, t) for i, t in enumerate(tabs)},
                          **{7 + i: (24 + 50 * (i % 8), 60 + 50 * (i // 8), 44, 44, pic(44, 44, 0x404048),
                                     pic(44, 44, HI)) for i in range(24)},
                          42: badge(440, 60, 12, 144, '', 0x101010), 39: area(24, 214, 200, 18),
                          1: label(228, 214, 40, 18, '价格'), 38: area(268, 214, 60, 18),
                          2: label(352, 214, 48, 18, '金币'), 41: area(400, 214, 80, 18), 40: area(24, 236, 456, 60)})
    C[15] = category(6, {1: panel(96, 60, 320, 200), 4: area(108, 70, 296, 120),
                         2: button(124, 206, 112, 36, '确定'), 5: button(124, 206, 112, 36, '确定'),
                         3: button(276, 206, 112, 36, '领取')})
    C[16] = category(8, {1: panel(96, 60, 320, 200), 7: label(96, 64, 320, 24, '任务列表'),
                         **{2 + i: (112, 96 + 32 * i, 288, 28, -1, pic(288, 28, 0x5080C0))
                            for i in range(5)}})
    C[17] = category(3, {1: panel(32, 96, 448, 128, 0x000000, 220), 2: area(48, 108, 416, 104)})
    C[18] = category(5, {1: panel(96, 80, 320, 160), 3: area(96, 86, 320, 24), 2: area(112, 120, 288, 70),
                         4: badge(208, 200, 96, 28, '确定', BTN)})
    C[19] = category(11, {0: panel(8, 40, 496, 276), 3: BACK(), 1: label(100, 70, 64, 32, '音乐'),
                          2: label(100, 120, 64, 32, '音效'),
                          5: toggle(180, 70, 72, 32, '开', True), 6: toggle(260, 70, 72, 32, '关', False),
                          7: toggle(180, 120, 72, 32, '开', True), 8: toggle(260, 120, 72, 32, '关', False),
                          9: button(180, 180, 152, 36, '选择关卡'), 10: button(180, 230, 152, 36, '返回标题')})
    C[22] = category(16, {1: panel(96, 30, 320, 260), 15: label(96, 36, 320, 28, '关卡完成'),
                          **{2 + i: badge(176 + 56 * i, 70, 48, 48, '星', 0xF0C020, 0x000000) for i in range(3)},
                          **{11 + i: label(128, 130 + 28 * i, 80, 24, t) for i, t in enumerate(('用时', '受伤', '连击', '星级'))},
                          **{5 + i: area(224, 130 + 28 * i, 120, 24) for i in range(4)},
                          9: button(120, 246, 128, 36, '选择关卡'), 10: button(264, 246, 128, 36, '下一关')})
    C[25] = category(6, {1: panel(96, 90, 320, 150), 4: area(96, 100, 320, 24), 5: area(112, 130, 288, 40),
                         2: button(136, 190, 96, 36, '确定'), 3: button(280, 190, 96, 36, '取消')})
    C[27] = category(7, {1: panel(96, 80, 320, 160), 2: area(96, 86, 320, 28),
                         5: label(160, 130, 72, 28, '数量'), 3: area(240, 130, 80, 28),
                         6: label(160, 170, 72, 28, '总价'), 4: area(240, 170, 80, 28)})
    C[29] = category(5, {1: panel(96, 70, 320, 180), 2: area(112, 80, 288, 100),
                         3: button(136, 196, 104, 36, '购买'), 4: button(272, 196, 104, 36, '关闭')})
    C[30] = category(8, {0: panel(0, 0, 512, 320, 0x141C2C, 255), 1: label(0, 20, 512, 32, '充值金币'),
                         **{2 + i: button(176, 64 + 44 * i, 160, 36, '%d金币' % g) for i, g in enumerate((1000, 600, 280, 110, 50))},
                         7: button(424, 276, 80, 32, '返回')})
    C[31] = category(7, {1: label(56, 100, 400, 40, '激活完整游戏'), 2: button(136, 180, 104, 40, '购买'),
                         3: button(272, 180, 104, 40, '返回')})
    return [C.get(i, []) for i in range(32)]

def ui_bytes():
    cats = layout()
    o = Out().short(0).short(len(cats))                 # no names; 32 categories
    for cells in cats:
        o.short(len(cells))
        for x, y, w, h, normal, visible in cells:
            f = [0] * 18
            f[3], f[9], f[10], f[11], f[12], f[16] = normal, x - 168, y - 56, w, h, visible
            o.shorts(f)
    # v.dat: animation 0 draws picture k as action k, centred on the cell; atoms are picture sheets.
    sheets, modules, x, y, row, sheet = [], [], 0, 0, 0, []
    for w, h, bg, alpha, text, fg in PICS:
        if x + w > 512: x, y, row = 0, y + row, 0
        if y + h > 512:
            sheets.append(sheet); sheet, x, y, row = [], 0, 0, 0
        sheet.append((x, y, w, h, bg, alpha, text, fg)); modules.append((len(sheets), len(sheet) - 1, w, h))
        x, row = x + w, max(row, h)
    sheets.append(sheet)
    atoms = []
    for i, sh in enumerate(sheets):
        img = Img(512, max(y + h for x, y, w, h, *_ in sh))
        for x, y, w, h, bg, alpha, text, fg in sh:
            if bg is not None: img.rect(x, y, w, h, rgb(bg, alpha))
            if text: img.center_text(x, y, w, h, text, rgb(fg))
        image('ui%d' % i, img)
        atoms.append(atom_bytes('ui%d' % i, [(x, y, w, h) for x, y, w, h, *_ in sh]))
    p0 = Pack()
    for s, m, w, h in modules:
        p0.action([(p0.comp([(s, m, -(w // 2), -(h // 2))]), 1)])
    p1 = Pack()
    p1.action([(p1.comp([(0, 0, 0, 0)]), 1)])
    v = Out().short(2).short(len(atoms)).raw(offsets_table([p0.bytes(), p1.bytes()])).raw(offsets_table(atoms))
    return o.b, v.b

def title_pack():
    """o.dat: the title scene behind the title buttons (action 0 once, then action 1)."""
    solid('title_bg', 512, 320, 0x182848)
    p = Pack()
    bg = (0, 0, -256, -160)
    hero = lambda dx: (1, 0, dx - 12, 0)
    enemy = lambda dx: (2, 0, dx - 12, 0)
    p.action([(p.comp([bg, hero(-220), enemy(-20)]), 24)])
    p.action([(p.comp([bg, hero(-160), enemy(-40)]), 12), (p.comp([bg, hero(-156), enemy(-44)]), 12)])
    atoms = [atom_bytes('title_bg', [(0, 0, 512, 320)]), atom_bytes('a_hero', [(0, 0, 24, 48)]),
             atom_bytes('a_enemy', [(0, 0, 24, 48)])]
    return Out().short(1).short(len(atoms)).raw(offsets_table([p.bytes()])).raw(offsets_table(atoms)).b

# ---------------------------------------------------------------- tables
def table(rows):
    o = Out().short(len(rows))
    for r in rows: o.short(len(r)).shorts(r)
    return o.b

def texts(rows):
    o = Out().short(len(rows))
    for r in rows:
        o.short(len(r))
        for t in r: o.utf(t)
    return o.b

def linear(per_level, base=0): return [0, 0, per_level * 100, base * 100]

# growth rows: stats 0 HP, 1 MP, 2 str, 3 spd, 4 crit, 5 dodge, 6 atk, 7 skill atk, 8 def, 9 XP
GROWTH = [[linear(100), linear(50), linear(2), linear(1), linear(1), linear(1), linear(10), linear(5), linear(3), linear(50)],
          [linear(20, 20), linear(0), linear(0), linear(0), linear(0, 10), linear(0, 5), linear(3, 5), linear(0), linear(1), linear(10, 20)],
          [linear(15, 15), linear(0), linear(0), linear(0), linear(0, 5), linear(0, 20), linear(2, 5), linear(0), linear(1), linear(10, 30)]]

def items_row(slot, **stats):
    r = [slot] + [0] * 10
    for k, v in stats.items(): r[1 + int(k[1:])] = v
    return r

def gamedata():
    o = Out()
    o.raw(table([[10, 3 + i % 4, 10 + i] for i in range(10)]))                # skills: cost, cooldown s, icon
    o.raw(table([[0] * 6 + [150 + 20 * i] for i in range(10)]))               # skill power %
    o.short(len(GROWTH))
    for g in GROWTH: o.raw(table(g))
    o.raw(table([[0, 1, 2, 3, 4], [5, 6, -1, -1, -1]]))                       # skill layout
    o.raw(table([[5, 5]]))                                                    # slots per page
    o.raw(table([items_row(0, s0=20), items_row(0, s0=60), items_row(0, s6=5), items_row(1, s8=3),
                 items_row(2, s0=20), items_row(4, s4=5)]))                   # items
    o.raw(table([[3]]))                                                       # hero start level
    o.raw(table([[2]]))                                                       # hero's first item
    o.raw(table([[5, 1, 10, 20], [5, 1, 30, 21], [0, 1, 40, 22], [1, 1, 40, 23], [2, 1, 30, 24], [3, 2, 60, 25]]))
    o.raw(table([[10, 20], [30, 21], [40, 22], [40, 23], [30, 24], [60, 25]]))
    o.raw(texts([list(i) for i in ITEMS])).raw(texts([list(i) for i in ITEMS]))
    o.raw(texts([['', '', '']] * len(ITEMS)))
    o.raw(table([[0, 1]])).raw(table([[2, 3, 4, 5]]))                         # shop type 0
    return o.b

def tasks():
    o = Out().short(1).short(2)                                               # group 0 (NPC 0): 2 tasks
    for name, text, reward, gold, var, subs in (
            ('清理街道', '长老的委托：\n打倒街上的坏人。\n奖励：100金币', '完成任务，获得100金币！', 100, 41,
             [(0, 0, '长老：年轻人，街上来了一群坏人，你能帮我赶走他们吗？', 0, 10),
              (2, 0, '长老：太好了，谢谢你！', 0, 10)]),
            ('寻找旧书', '长老的旧书不见了。\n奖励：50金币', '找到了旧书，获得50金币！', 50, 42,
             [(0, 1, '（长老的一本旧书不见了……）', 0, -1)])):
        o.utf(name).utf(text).utf(reward).short(gold).short(var).short(1).short(len(subs))
        for status, mode, t, variant, icon in subs:
            o.byte(status).byte(mode).utf(t).byte(variant).short(icon)
    return o.b

HELP = ('操作说明\n移动：方向键，或按住左下角的圆盘\n攻击：5键，或点右下角的攻击按钮\n'
        '技能：1、3、7、9键，或点下方的技能按钮\n菜单：左软键，或点左上角的角色按钮\n打倒所有敌人，走到出口即可过关')
TIPS = ['连续攻击可以提高连击数，连击越高伤害越大。', '在商店里可以用金币购买道具和装备。', '技能需要消耗法力，注意法力值。']
SOUNDS = ['hit.ogg', 'swing.ogg']
ASSET_SOUNDS = ['Tmp.ogg', 'touch1.ogg', 'touch2.ogg', 'touch3.ogg', 'touch4.ogg', 'touch5.ogg', 'bash1.ogg',
                'bash2.ogg', 'menu_item_change.ogg', 'start.ogg', 'menu_open.ogg', 'menu_close.ogg',
                'printer.ogg', 'nhwan_start.ogg']

def sound_table():
    """r.dat: effect names (id = position), then (condition, [(type, param, effect)]) lookups."""
    o = Out().short(len(SOUNDS))
    for n in SOUNDS: o.utf(n)
    rows = {0: [(a, 1, 1) for a in range(3, 8)], 6: [(a, 1, 1) for a in range(3, 8)], 13: [(1, 0, 0)]}
    o.short(len(rows))
    for cond, recs in rows.items():
        o.short(cond).short(len(recs))
        for r in recs: o.shorts(r)
    return o.b

def key_slots():
    """a1.dat: (key masks, priority, repeat, high, timeout, low); high 1 move, 3 attack, 4 quick skill."""
    slots = [([4], 1, 1, 1, 3, 0), ([8], 1, 1, 1, 3, 1), ([1], 1, 1, 1, 3, 2), ([2], 1, 1, 1, 3, 3),
             ([262144], 2, 0, 3, 3, 0), ([32], 3, 0, 4, 3, 0), ([128], 3, 0, 4, 3, 1), ([2048], 3, 0, 4, 3, 2),
             ([8192], 3, 0, 4, 3, 3)]
    o = Out().byte(len(slots))
    for masks, prio, rep, high, timeout, low in slots:
        o.byte(len(masks))
        for m in masks: o.int(m)
        o.byte(prio).byte(rep).byte(high).byte(timeout).byte(low)
    return o.b

def particles(o):
    """ParticleTable inside g.dat: 34 groups of 14-short rows (1 hero fire ball, 2 turret bullet, 33 overheat)."""
    rows = {1: [[0, 13, 0, 0, 0, 8, 1, 0, 0, 20, -30, 16, 0, 0]],
            2: [[0, 13, 2, 0, 0, 6, -1, 0, 0, 18, -30, 16, 0, 0]],
            33: [[0, 13, 3, 0, 0, 0, -1, 0, 0, 256, 200, 0, 0, 0]]}
    o.short(34)
    for g in range(34):
        o.short(len(rows.get(g, [])))
        for r in rows.get(g, []): o.shorts(r)

# ---------------------------------------------------------------- font (h.dat) from the code and the data
def code_characters():
    chars = set()
    for d, _, files in os.walk(os.path.join(ROOT, 'src', 'main', 'java')):
        for f in files:
            if not f.endswith('.java'): continue
            src = open(os.path.join(d, f), encoding='utf-8').read()
            src = re.sub(r'\\u+([0-9a-fA-F]{4})', lambda m: chr(int(m.group(1), 16)), src)
            for m in re.finditer(r'//[^\n]*|/\*.*?\*/|"(?:[^"\\\n]|\\.)*"|\'(?:[^\'\\\n]|\\.)+\'', src, re.S):
                if m.group(0)[0] in '"\'': chars |= set(m.group(0)[1:-1])
    return chars

def font_bytes():
    chars = {chr(c) for c in range(32, 127)} | code_characters() | set(''.join(TEXTS))
    codes = sorted({ord(c) for c in chars if 32 <= ord(c) < 65536 and ord(c) in GLYPHS},
                   key=lambda c: c - 65536 if c >= 32768 else c)
    o = Out().byte(16).short(len(codes))
    for c in codes: o.short(c - 65536 if c >= 32768 else c)
    for c in codes:
        w, rows = glyph(chr(c))
        while len(rows) > 13:   # the game steps lines 14 px apart: merge the most alike neighbour rows
            i = min(range(len(rows) - 1), key=lambda i: bin(rows[i] ^ rows[i + 1]).count('1'))
            rows[i:i + 2] = [rows[i] | rows[i + 1]]
        bits = bytearray(32)
        for r, row in enumerate(rows):
            for col in range(w):
                if row >> (w - 1 - col) & 1: bits[(r * 16 + col) // 8] |= 1 << ((r * 16 + col) % 8)
        o.raw(bits)
    return o.b

# ---------------------------------------------------------------- screens' own images
def misc_images():
    solid('logo', 160, 80, 0x2060E0, word='LOGO')
    for i, (n, t) in enumerate((('help', '移动'), ('help1', '攻击'), ('help2', '技能'))):
        img = Img(512, 320, rgb(0x182838))
        img.center_text(0, 60, 512, 40, '帮助 %d/3' % (i + 1), rgb(0xFFE8A0))
        img.center_text(0, 140, 512, 40, t + '：' + HELP.split('\n')[i + 1].split('：')[1], rgb(0xFFFFFF))
        image(n, img)
    solid('story_bg_1', 512, 320, 0x101830)
    solid('story_bg_2', 512, 320, 0x301810)
    story = Img(128, 199)                                   # four columns read right to left
    for i, t in enumerate(('很久以前', '城市陷入了混乱', '一位少年', '挺身而出')):
        for j, c in enumerate(t): story.text(96 - 32 * i + 8, 8 + 16 * j, c, rgb(0xFFFFFF))
    image('story_text', story)
    solid('skip', 64, 32, 0x305090, word='跳过')
    solid('loadBg', 512, 24, 0x202838)
    solid('loadBar', 496, 12, 0x40C060)
    for n, c, top in (('jietou_mid_bg', 0x283850, 60), ('laji_mid_bg', 0x384028, 60), ('gongchang_mid_bg', 0x403028, 80)):
        img = Img(256, 120)
        img.rect(0, top, 256, 120 - top, rgb(c)); img.rect(32, top - 40, 64, 40, rgb(c)); img.rect(160, top - 24, 48, 24, rgb(c))
        image(n, img)
    solid('wenhao', 24, 24, 0x303040, word='？', fg=0xFFE040)
    solid('clear_up_tip', 320, 80, 0x305090, word='恭喜通关！')
    solid('dialogCover', 512, 16, 0x000000)
    for n, c in (('num_w', 0xFFFFFF), ('num_g', 0x60FF60), ('xuecaoshuzi', 0xFFD0D0), ('hero_level', 0xFFE040)):
        digit_sheet(n, c, '0123456789/')
    digit_sheet('levelCheckNumber', 0xFFE040, '0123456789:')   # the result screen's time uses ':' as glyph 10
    solid('corner', 32, 8, 0xFFE040)
    solid('hp_bar_bottom', 8, 14, 0x802020); solid('hp_bar_middle', 10, 14, 0xC04040)
    solid('sp_bar_bottom', 8, 10, 0x203080); solid('sp_bar_middle', 10, 10, 0x4060C0)
    solid('sp_bar_cover', 10, 10, 0x6080E0); solid('sp_bar_cover_pre', 10, 10, 0x80A0FF)

def sounds():
    tmp = os.path.join(ASSETS, 'sounds', 'silence.tmp.ogg')
    os.makedirs(os.path.dirname(tmp), exist_ok=True)
    subprocess.run(['sox', '-R', '-n', '-r', '8000', '-c', '1', tmp, 'trim', '0', '0.1'], check=True)
    data = open(tmp, 'rb').read()
    os.remove(tmp)
    for n in ASSET_SOUNDS + SOUNDS: save('sounds/' + n, data)

# ---------------------------------------------------------------- write everything
def main():
    names = {'%d.level' % n: '1.level' for n in range(2, 67)}
    names.update({'%d.ani' % a: '%d.ani' % b for a, b in SHARED_ANIMATIONS.items()})
    w = Out().int(len(names))
    for k, v in names.items(): w.utf(k).utf(v)
    save('data/w.dat', w.b)
    atoms, tiles, packs = level_atoms(), map_atoms(), level_packs()
    for i, (name, mods) in enumerate(atoms): save('res/atoms/%d.atom' % i, atom_bytes(name, mods))
    for i, p in packs.items(): save('res/animations/%d.ani' % i, p.bytes())
    e = Out().shorts([1, 3, 4, 5, ANIMATION_COUNT, len(tiles), len(atoms)]).byte(len(KINDS))
    for i, (_, sprite_type, flags) in enumerate(KINDS): e.short(i).short(sprite_type).byte(0).byte(flags).byte(0)
    save('data/e.dat', e.b)
    save('res/maps/config.mi', Out().short(4).shorts([0, 0, 0, 1, 0, 2, 0, 3]).b)       # style 0 of layer A
    save('res/maps/config.bi', Out().short(3).shorts([-1, 0, 0, 1, 0, 2]).b)           # style 0 of layer B
    save('res/maps/config.atoms', offsets_table([atom_bytes(n, m) for n, m in tiles]))
    save('res/levels/0.level', level0())
    save('res/levels/1.level', level1())
    u, v = ui_bytes()
    save('data/u.dat', u); save('data/v.dat', v); save('data/o.dat', title_pack())
    save('data/i.dat', gamedata())
    g = Out().short(0)
    particles(g)
    save('data/g.dat', g.short(0).short(0).short(0).b)
    d = Out().short(1).utf('接下来做什么？').short(40).short(3)
    for r in ('继续前进', '四处看看', '先休息一下'): d.utf(r)
    save('data/d.dat', d.b)
    j = Out().int(0).int(1).utf(HELP).int(len(TIPS))
    for t in TIPS: j.utf(t)
    save('data/j.dat', j.b)
    save('data/y.dat', tasks())
    n = Out().short(48)
    for i in range(48): n.short(0).byte(1 if i == 20 else 0)                        # 20: kept in the save
    save('data/n.dat', n.b)
    save('data/z.dat', Out().byte(2).shorts([0, 1, 1, 1]).b)
    save('data/r.dat', sound_table())
    save('data/a1.dat', key_slots())
    misc_images()
    sounds()
    save('data/h.dat', font_bytes())                                                    # last: sees every text

if __name__ == '__main__':
    main()
