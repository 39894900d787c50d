#!/usr/bin/env python3
"""Makes the game's resource archives src/main/resources/r0.xdf .. r17.xdf.

Re-run from the repository root:

    python3 tools/make_archives.py            # write the archives
    python3 tools/make_archives.py --check    # write, then read every archive back
    python3 tools/make_archives.py --dump DIR # also write every entry as DIR/r<n>/<name>

Everything the archives hold is written here as source: placeholder art (single-colour PNGs of the size the
code draws and cuts), minimal sounds (one-note MIDI, silent WAV) and the data tables, level file, map and
object file as lists of records, laid out exactly as the game's readers read them (big-endian, Java
DataInputStream; UTF = writeUTF). One function per archive; add a record to a table or an entry to an
archive function and re-run.

Container (app.core.XdfArchive): UTF "XDF", short 336, short n, bool convertNames, int 0, then n rows
{int name.hashCode(), int absolute offset, byte type} sorted by hash, then the payloads in row order.
Payload types: 3 = PNG without signature/IEND (int size, short nIDAT, byte flags, IHDR data+CRC, IDATs),
2 = MIDI without "MThd 00000006" (int size, rest), 0 = raw (int size, bytes).
"""
import os
import struct
import sys
import zlib

OUT = os.path.join('src', 'main', 'resources')


# ---------------------------------------------------------------------------------------------------------
# Encoders

def jhash(s):
    h = 0
    for c in s:
        h = (31 * h + ord(c)) & 0xFFFFFFFF
    return h - (1 << 32) if h & 0x80000000 else h


class Out:
    """Big-endian writer with the DataOutputStream calls the readers mirror."""

    def __init__(self):
        self.b = bytearray()

    def byte(self, v):
        self.b += struct.pack('>b', v)
        return self

    def bool(self, v):
        self.b += b'\x01' if v else b'\x00'
        return self

    def short(self, *vs):
        for v in vs:
            self.b += struct.pack('>h', v)
        return self

    def int(self, *vs):
        for v in vs:
            self.b += struct.pack('>i', v)
        return self

    def utf(self, s):
        data = s.encode('utf-8')
        self.b += struct.pack('>H', len(data)) + data
        return self

    def raw(self, data):
        self.b += data
        return self

    def shorts(self, vs):
        """short count + count shorts"""
        return self.short(len(vs), *vs)

    def bytes(self):
        return bytes(self.b)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)


def png(w, h, colour=0xFFFFFFFF, blocks=()):
    """RGBA PNG filled with colour (0xRRGGBBAA); blocks = [(x, y, w, h, colour)] painted over it."""
    px = [[colour] * w for _ in range(h)]
    for bx, by, bw, bh, c in blocks:
        for y in range(by, by + bh):
            for x in range(bx, bx + bw):
                px[y][x] = c
    rows = b''.join(b'\x00' + b''.join(struct.pack('>I', c) for c in row) for row in px)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def png_payload(data):
    """Type 3 payload: keeps IHDR, PLTE, tRNS and IDAT chunks (the reader rebuilds signature and IEND)."""
    pos, ihdr, plte, trns, idats = 8, None, None, None, []
    while pos < len(data):
        n, kind = struct.unpack('>I4s', data[pos:pos + 8])
        body = data[pos + 8:pos + 12 + n]
        if kind == b'IHDR':
            ihdr = body
        elif kind == b'PLTE':
            plte = body
        elif kind == b'tRNS':
            trns = body
        elif kind == b'IDAT':
            idats.append(body)
        pos += 12 + n
    size = 8 + 25 + sum(12 + len(c) - 4 for c in [plte, trns] + idats if c is not None) + 12
    o = Out().int(size).short(len(idats)).byte((1 if plte else 0) | (2 if trns else 0)).raw(ihdr)
    for c in [plte, trns] + idats:
        if c is not None:
            o.int(len(c) - 4).raw(c)
    return o.bytes()


def midi(notes=((72, 24), (76, 24), (79, 48)), program=0):
    """Format-0 MIDI, 96 ticks a beat: a program change and the notes (key, length in ticks) one after another."""
    def vlq(v):
        out = [v & 0x7F]
        v >>= 7
        while v:
            out.insert(0, (v & 0x7F) | 0x80)
            v >>= 7
        return bytes(out)
    track = b'\x00\xc0' + bytes([program])
    for key, length in notes:
        track += b'\x00\x90' + bytes([key, 96]) + vlq(length) + b'\x80' + bytes([key, 0])
    track += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def wav(samples=800, rate=8000):
    """8-bit mono PCM, silent."""
    data = b'\x80' * samples
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)
    return (b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(data)) + b'WAVE'
            + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(data)) + data)


ORIGIN = {
    'feet': lambda w, h: (-(w // 2), -h),
    'center': lambda w, h: (-(w // 2), -(h // 2)),
    'top': lambda w, h: (0, 0),
}


def sprite(w, h, origin='center', frames=64, anims=None, rects=None, cells=4):
    """SpriteData (.sprite, 'SPRX' version 33) for an image that is one box of w x h.

    Every frame draws the box once at the origin; its bounds are the box, its rects are `rects`
    (list of (x, y, w, h), default 4 x the bounds) and its cells `cells` x the origin point.
    anims: list of frame lists, default anim i = [frame i] for every frame."""
    ox, oy = ORIGIN[origin](w, h)
    rects = rects or [(ox, oy, w, h)] * 4
    anims = anims or [[i] for i in range(frames)]
    o = Out().int(0x53505258).byte(33).byte(0)
    o.int(1).int(0, 0, w, h)
    o.int(frames)
    for f in range(frames):
        o.int(1, len(rects), cells)
        o.int(oy, oy + h, ox, ox + w)
        o.int(0, ox, oy, 0)
        for r in rects:
            o.int(*r)
        for c in range(cells):
            o.int(0, 0)
    o.int(len(anims))
    for seq in anims:
        o.int(len(seq)).byte(0).int(0)
        o.int(*seq)
    return o.bytes()


def ring(name, w, h, colour, origin='center', **kw):
    """name.png + name.sprite: an image and its SpriteData, paired into a Ring by the loaders."""
    return [(name + '.png', png(w, h, colour)), (name + '.sprite', sprite(w, h, origin, **kw))]


def image(name, w, h, colour=0xFFFFFFFF, blocks=()):
    return [(name + '.png', png(w, h, colour, blocks))]


def entry_type(name):
    if name.endswith('.png'):
        return 3
    if name.endswith('.mid'):
        return 2
    return 0


def payload(name, data):
    kind = entry_type(name)
    if kind == 3:
        return png_payload(data)
    if kind == 2:
        return struct.pack('>i', len(data)) + data[8:]
    return struct.pack('>i', len(data)) + data


def xdf(entries):
    rows = sorted((jhash(name), name, payload(name, data)) for name, data in entries)
    hashes = [r[0] for r in rows]
    assert len(set(hashes)) == len(hashes), 'hash clash in ' + repr([r[1] for r in rows])
    o = Out().utf('XDF').short(336).short(len(rows)).bool(False).int(0)
    offset = 14 + 9 * len(rows)
    for h, name, data in rows:
        o.int(h).int(offset).byte(entry_type(name))
        offset += len(data)
    for h, name, data in rows:
        o.raw(data)
    return o.bytes()


# ---------------------------------------------------------------------------------------------------------
# Colours (0xRRGGBBAA)

CLEAR = 0x00000000
WHITE = 0xFFFFFFFF
UI = 0x3A5FCDFF
UI_DARK = 0x1C2E66C0
GOLD = 0xE8C040FF
RED = 0xD03030FF
BLUE = 0x3070D0FF
PLAYER = 0xF08020FF
ENEMY = 0x8040A0FF
EFFECT = 0xFFFF80A0
GROUND = 0x8B5A2BFF
PLATFORM = 0x3C9C3CFF
WALL = 0x707070FF


# ---------------------------------------------------------------------------------------------------------
# r0: edition splash (mode 5/6 fade: gf), logos (state 1), SoundChoiceSplash set and music (mode 2), web view logo

def r0():
    e = []
    # gf: anim 0 = front frames 0..14 (frames 9..14 fill rect 0), anim 1 = back frames 16..30, anim 2 = frame 15;
    # the end picture draws frames 15 and 30
    e += ring('gf', 96, 32, UI, 'center', frames=31,
              anims=[list(range(0, 15)), list(range(16, 31)), [15]], rects=[(-48, 20, 96, 4)], cells=1)
    e += image('gameLogo', 160, 60, UI) + image('yes', 32, 16, BLUE) + image('no', 32, 16, RED)
    e += image('yesorno', 160, 40, UI_DARK) + image('line', 240, 2, WHITE)
    for i in range(6):
        e += image('logo%d' % i, 60, 30, UI)                 # logo1, logo2 also serve the state-1 logos
    e += image('bg', 1, 1, 0x000000FF) + image('logo51', 60, 30, UI) + image('logo52', 60, 30, UI)
    e += image('last', 160, 60, UI)
    e += [('sound.mid', midi())]
    return e


# ---------------------------------------------------------------------------------------------------------
# r1: title, sound question, main menu, shared UI rings (prefix mui)

# (id, width, height, colour, origin); every ring gets the 64-frame / 64-animation sprite
MUI_RINGS = [
    (1, 32, 16, UI, 'center'),         # soft-key buttons: start/load/settings/help (anims 0..7)
    (35, 24, 12, UI, 'center'),        # ok / cancel
    (38, 24, 12, UI, 'center'),        # back / menu
    (18, 16, 16, UI, 'center'),        # hint
    (23, 160, 40, UI, 'center'),       # title frame (also on the sound question)
    (24, 180, 120, UI_DARK, 'center'),  # box
    (26, 200, 160, UI_DARK, 'center'),  # panel
    (27, 16, 16, GOLD, 'center'),      # cursor
    (28, 7 * 24, 24, UI, 'top'),       # menu icons (MUI_STEPS)
    (29, 24, 24, RED, 'center'),       # boss
    (30, 24, 8, RED, 'top'),           # health
    (31, 24, 8, BLUE, 'top'),          # ammo
    (36, 8, 8, GOLD, 'center'),        # bullet
    (37, 16, 16, UI, 'center'),        # tag frame
    (41, 200, 200, UI_DARK, 'center'),  # menu frame
    (32, 24, 24, UI_DARK, 'top'),      # bag: grid frame (BagScreen.bagFrame)
    (33, 24, 24, GOLD, 'top'),         # bag: selection cursor
]


# rings whose frames show steps or entries: id -> (colour of each step, from the left, cumulative, origin);
# frame k (and step k of animation 0, Ring.setPosition) shows the image's slices 0..k (cumulative) or slice k
MUI_STEPS = {
    23: ([GOLD] * 6, True, 'center'),          # volume 0..5 (OptionMenu.setVolume)
    24: ([GOLD, UI_DARK], False, 'center'),    # vibration on / off (OptionMenu.setVibration)
    28: ([RED, BLUE, GOLD, PLATFORM, PLAYER, ENEMY, WHITE], False, 'top'),  # main menu entries 0..6
}
# rect 0 of the menu cursor (origin at the bottom right corner): the window the entry's icon shows in
MUI_RECTS = {27: [(-140, -44, 32, 32)] * 4}


def stepped_ring(name, w, h, colours, cumulative, origin):
    """name.png of len(colours) slices + a sprite whose frame k draws step k (anim 0 = frames 0..n-1)."""
    n = len(colours)
    sw = w // n
    boxes = [(0, 0, sw * (k + 1), h) if cumulative else (sw * k, 0, sw, h) for k in range(n)]
    ox, oy = ORIGIN[origin](w if cumulative else sw, h)
    o = Out().int(0x53505258).byte(33).byte(0)
    o.int(n)
    for b in boxes:
        o.int(*b)
    o.int(n)
    for k, (bx, by, bw, bh) in enumerate(boxes):
        o.int(1, 4, 4)
        o.int(oy, oy + h, ox, ox + bw)
        o.int(k, ox, oy, 0)
        for _ in range(4):
            o.int(ox, oy, bw, h)
        for _ in range(4):
            o.int(0, 0)
    anims = [list(range(n))] + [[k] for k in range(1, n)]
    o.int(len(anims))
    for seq in anims:
        o.int(len(seq)).byte(0).int(0)
        o.int(*seq)
    blocks = [(k * sw, 0, sw - 2, h, c) for k, c in enumerate(colours)]
    return [(name + '.png', png(w, h, CLEAR, blocks)), (name + '.sprite', o.bytes())]


def r1():
    e = []
    for i, w, h, colour, origin in MUI_RINGS:
        if i in MUI_STEPS:
            e += stepped_ring('mui%d' % i, w, h, *MUI_STEPS[i])
            continue
        e += ring('mui%d' % i, w, h, colour, origin, rects=MUI_RECTS.get(i))
    e += image('mui12', 160, 40, UI)                     # title image
    e += image('mui14', 13 * 8, 8, WHITE)                # strip of 13 cells (createByGrid 1 x 13)
    e += image('mui25', 120, 40, UI)                     # logo, also on the level loading screen
    e += image('openSound', 160, 40, UI) + image('openSoundGood', 160, 40, GOLD)
    e += image('endLogo', 160, 60, UI)
    return e


# ---------------------------------------------------------------------------------------------------------
# r4: music and sounds (music set per map, sound set of the level)

MUSIC = ['menu.mid', 's1.mid', 's2.mid', 's3.mid', 'boss.mid', 'die.mid', 'dizi.mid']
SOUNDS = ['xiaohou.wav', 'dahou.wav', 'quanda.wav', 'huandaoju.wav', 'jinbi.wav', 'shuaguai.wav',
          'kaimen.wav', 'guanmen.wav']


def r4():
    return [(n, midi()) for n in MUSIC] + [(n, wav()) for n in SOUNDS]


# ---------------------------------------------------------------------------------------------------------
# r5: game data tables (*.std), level files (m{map}_{stage}.gdf), tilesets, maps and object files

H = jhash

# system.std (GameManager.readConfig): short, then the bytes Actor.gravity, gravityReduction, maxFallSpeed, knockbackFriction
SYSTEM = dict(gravity=4, gravityReduction=2, maxFallSpeed=10, knockbackFriction=6)

# playerType.std (GameManager.readPlayerTypes -> PlayerType.readData), record 0 = the player. Fields marked +1
# are stored one above the value the game uses. What Combatant takes each field for is in the comments.
PLAYER_TYPES = [
    dict(guardAmount=2,                                    # guard amount
         slamHitFrame=4, slamDamage=30, slamForce=6,                # slam: trigger frame +1, damage, force
         bodyWidth=16, bodyHeight=40,                        # body hit box
         damagePercent=100,                            # damage percent
         events=[(2, 10, 4), (2, 12, 4), (2, 14, 5), (2, 16, 6), (2, 20, 8)],  # 5 combo hits: frame +1, damage, force
         npcs=[(2, 20, 4), (2, 25, 5), (2, 30, 6), (2, 35, 7), (2, 40, 8)],    # 5 skills: frame +1, damage, force
         tail=dict(runSpeed=6,                     # run speed
                   groundBoxFrame=0, airBoxFrame=1,          # collision frame on the ground, in the air
                   stepSpeed=3,                         # step speed
                   ledgeScanStart=1, guardJumpLift=4, jumpLift=4,  # ledge scan start; retreat steps
                   knockBackX=4, knockBackY=8,                # knock-back when hit (x, y)
                   searchWidth=160, searchHeight=80,             # search range
                   jumpSpeedX=6, jumpSpeedY=22,       # jump (x speed, y speed)
                   ledgeScanEnd=4,                        # ledge scan end
                   baseHealth=100, baseMana=50)),  # base health, base mana
]
MAP_TAIL = ['runSpeed', 'groundBoxFrame', 'airBoxFrame', 'stepSpeed', 'ledgeScanStart', 'guardJumpLift', 'jumpLift', 'knockBackX', 'knockBackY',
            'searchWidth', 'searchHeight', 'jumpSpeedX', 'jumpSpeedY', 'ledgeScanEnd', 'baseHealth', 'baseMana']

# bossType.std (GameManager.readBossTypes): boss kinds 1..3 (BossType lists), boss 4 (LastBossType list)
SHOP_FIELDS = ['health', 'stock', 'attack1HitFrame', 'attack2HitFrame', 'attack3HitFrame', 'attack1Damage', 'attack2Damage', 'attack3Damage',
               'attack1KnockBack', 'attack2KnockBack', 'attack3KnockBack']
# per kind: id (= the boss's defId), imageId (= its boss{n} art in r8), then per attack (states 6, 7, 8): hit frame
# +1 (attack1HitFrame, attack2HitFrame, attack3HitFrame), damage (attack1Damage, attack2Damage, attack3Damage),
# knock-back (attack1KnockBack, attack2KnockBack, attack3KnockBack).
# Boss 4 (LastBossType) keeps only id, imageId and health: its readData sets the rest.
BOSS_TYPES = [[dict(id=1, imageId=1, mapId=0, items=[], health=0, stock=0, attack1HitFrame=3, attack2HitFrame=3, attack3HitFrame=3,
                    attack1Damage=3, attack2Damage=3, attack3Damage=4, attack1KnockBack=4, attack2KnockBack=6, attack3KnockBack=8)],
              [dict(id=2, imageId=2, mapId=0, items=[], health=0, stock=0, attack1HitFrame=3, attack2HitFrame=3, attack3HitFrame=3,
                    attack1Damage=3, attack2Damage=4, attack3Damage=4, attack1KnockBack=4, attack2KnockBack=6, attack3KnockBack=8)],
              [dict(id=3, imageId=3, mapId=0, items=[], health=0, stock=0, attack1HitFrame=3, attack2HitFrame=3, attack3HitFrame=3,
                    attack1Damage=4, attack2Damage=4, attack3Damage=5, attack1KnockBack=4, attack2KnockBack=6, attack3KnockBack=8)],
              [dict(id=4, imageId=4, mapId=0, items=[], health=40, stock=0, attack1HitFrame=0, attack2HitFrame=0, attack3HitFrame=0,
                    attack1Damage=0, attack2Damage=0, attack3Damage=0, attack1KnockBack=0, attack2KnockBack=0, attack3KnockBack=0)]]

# enemyType.std (GameManager.readEnemyTypes -> EnemyType.load); +1 fields: boxFrame, frames, attackHitFrame, stepFrame.
# aiKind = AI kind, imageId / spriteId = image / sprite number of the enemy's emy{n}.png / emy{n}.sprite in r7,
# frames = the animation of each state (15), attackHitFrame = attack hit frame, stepFrame = step frame (all +1)
ENEMY_TYPES = [
    dict(id=H('daDaoBing'), aiKind=1, imageId=1, spriteId=1, boxFrame=1, frames=list(range(1, 16)), attackHitFrame=2,
         knockBackSpeed=4, stepFrame=3, offsetX=4, offsetY=0, flags=0, scaleX=0, scaleY=0, alpha=0),
    dict(id=H('changMaoBing'), aiKind=2, imageId=1, spriteId=1, boxFrame=1, frames=list(range(1, 16)), attackHitFrame=2,
         knockBackSpeed=4, stepFrame=3, offsetX=4, offsetY=0, flags=0, scaleX=0, scaleY=0, alpha=0),
    dict(id=H('yeRenBing'), aiKind=3, imageId=1, spriteId=1, boxFrame=1, frames=list(range(1, 16)), attackHitFrame=2,
         knockBackSpeed=4, stepFrame=3, offsetX=4, offsetY=0, flags=0, scaleX=0, scaleY=0, alpha=0),
]

# enemyData.std (GameManager.readEnemyData -> MonsterRecord.readData). As MonsterSprite uses them: canAttack = may
# attack, canLeap = may leap (state 5), sightAhead = sight ahead (px), sightBelow = sight below, leapRange = leap range,
# attackRange = attack range, walkStep = walk step, patrolStep = patrol step, attackCooldown = attack cooldown, leapWait = leap wait,
# downTime = down time before it gets up again (-1: dies), manaReward = energy the player gets, deathTriggerId = trigger
# id fired at death (0 none), dropPackageId = drop package (package.std); shotKinds = shot kinds by direction (0 none);
# tier = -1 for a common enemy (flinches and is knocked back when hit), knockBackX / knockBackY = knock-back x / y
MONSTER_FLAGS = [('canAttack', 'bool'), ('sightBelow', 'short'), ('flying', 'bool'), ('immune', 'bool'), ('knockBackY', 'short'),
                 ('ranged', 'bool'), ('elite', 'bool'), ('canLeap', 'bool'), ('stunnable', 'bool'),
                 ('sleeping', 'bool')]
MONSTER_STATS = ['attack', 'sightAhead', 'leapRange', 'attackRange', 'walkStep', 'patrolStep', 'hpMax', 'leapWait', 'attackCooldown', 'downTime',
                 'manaReward', 'deathTriggerId']
MONSTER_TAIL = ['spriteWidth', 'spriteHeight', 'knockBackX', 'attackAnim', 'deathAnim']
ENEMY_DATA = [
    dict(id=1, typeId=H('daDaoBing'), canAttack=True, sightBelow=10, flying=False, immune=False, knockBackY=2, ranged=False,
         elite=False, canLeap=False, stunnable=True, sleeping=False,
         attack=5, sightAhead=120, leapRange=0, attackRange=30, walkStep=3, patrolStep=2, hpMax=100, leapWait=1, attackCooldown=15, downTime=-1,
         manaReward=10, deathTriggerId=0, shotKinds=[0], tier=-1, dropPackageId=1, radius=6,
         spriteWidth=24, spriteHeight=40, knockBackX=6, attackAnim=2, deathAnim=4),
    dict(id=2, typeId=H('changMaoBing'), canAttack=True, sightBelow=10, flying=False, immune=False, knockBackY=2, ranged=False,
         elite=False, canLeap=False, stunnable=True, sleeping=False,
         attack=5, sightAhead=120, leapRange=0, attackRange=30, walkStep=3, patrolStep=2, hpMax=100, leapWait=1, attackCooldown=15, downTime=-1,
         manaReward=10, deathTriggerId=0, shotKinds=[0], tier=-1, dropPackageId=1, radius=6,
         spriteWidth=24, spriteHeight=40, knockBackX=6, attackAnim=2, deathAnim=4),
    dict(id=3, typeId=H('yeRenBing'), canAttack=True, sightBelow=10, flying=False, immune=False, knockBackY=2, ranged=False,
         elite=False, canLeap=False, stunnable=True, sleeping=False,
         attack=5, sightAhead=120, leapRange=0, attackRange=30, walkStep=3, patrolStep=2, hpMax=100, leapWait=1, attackCooldown=15, downTime=-1,
         manaReward=10, deathTriggerId=0, shotKinds=[0], tier=-1, dropPackageId=1, radius=6,
         spriteWidth=24, spriteHeight=40, knockBackX=6, attackAnim=2, deathAnim=4),
]

# enemyGroup.std (GameManager.readEnemyGroups -> EnemyGroup): id, loops, enemyData ids
ENEMY_GROUPS = [dict(id=1, loops=1, members=[1]),
                dict(id=2, loops=8, members=[1, 2])]    # the spawner's wave: enemyData 1 and 2, 8 ticks apart

# enemyFactory.std (GameManager.readEnemyFactories -> EnemyFactory): id, kind, mode, group ids, fixedGroup, points
ENEMY_FACTORIES = [dict(id=1, kind=0, mode=0, groups=[1], fixedGroup=0, points=[]),
                   # kind 3 = each group once, mode 2 = every member of a group; points = spawn cells
                   dict(id=2, kind=3, mode=2, groups=[2], fixedGroup=0, points=[(42, 16)])]

# propType.std (EntityRegistry.readPropTypes -> PropType); boxFrame/animIndex stored +1; kind 8 has 4 more fields
PROP_TYPES = [
    dict(name='jinBi', kind=1, title='金币', icon=1, boxFrame=1, animIndex=1, cost=0, hint='钱币', amount=10),
    dict(name='jinBi2', kind=1, title='金元宝', icon=1, boxFrame=1, animIndex=1, cost=0, hint='钱币', amount=50),
    dict(name='hp1', kind=3, title='小还魂丹', icon=2, boxFrame=1, animIndex=1, cost=20, hint='恢复生命', amount=50),
    dict(name='hp2', kind=3, title='大还魂丹', icon=2, boxFrame=1, animIndex=1, cost=50, hint='恢复生命', amount=150),
    dict(name='sp1', kind=5, title='小聚灵丹', icon=3, boxFrame=1, animIndex=1, cost=20, hint='恢复法力', amount=30),
    dict(name='sp2', kind=5, title='大聚灵丹', icon=3, boxFrame=1, animIndex=1, cost=50, hint='恢复法力', amount=90),
    dict(name='key0', kind=2, title='钥匙', icon=4, boxFrame=1, animIndex=1, cost=0, hint='开门', amount=1),
    dict(name='key1', kind=2, title='钥匙', icon=4, boxFrame=1, animIndex=1, cost=0, hint='开门', amount=1),
    dict(name='key2', kind=2, title='钥匙', icon=4, boxFrame=1, animIndex=1, cost=0, hint='开门', amount=1),
    dict(name='key3', kind=2, title='钥匙', icon=4, boxFrame=1, animIndex=1, cost=0, hint='开门', amount=1),
    dict(name='jinLingZi', kind=4, title='金铃子', icon=5, boxFrame=1, animIndex=1, cost=100, hint='宝物', amount=1),
    dict(name='lingLongPei', kind=2, title='玲珑佩', icon=6, boxFrame=1, animIndex=1, cost=100, hint='宝物', amount=60),
    dict(name='dingShenFu', kind=2, title='定身符', icon=7, boxFrame=1, animIndex=1, cost=100, hint='宝物', amount=100),
    dict(name='huGuJiu', kind=2, title='虎骨酒', icon=8, boxFrame=1, animIndex=1, cost=100, hint='宝物', amount=200),
    dict(name='cuiXiao', kind=6, title='翠箫', icon=9, boxFrame=1, animIndex=1, cost=200, hint='法宝', amount=1),
    dict(name='jingXie', kind=6, title='精血', icon=9, boxFrame=1, animIndex=1, cost=200, hint='法宝', amount=1),
    dict(name='huoChan', kind=6, title='火蟾', icon=9, boxFrame=1, animIndex=1, cost=200, hint='法宝', amount=1),
]

# package.std (EntityRegistry.readDropPackages -> DropPackage): drop packages, (prop name, weight %)
PACKAGES = [dict(id=1, drops=[('jinBi', 100)])]

# shotType.std (GameManager.readShotTypes -> ShotType); boxFrame and stateAnims stored +1
SHOT_TYPES = [
    dict(name='changMao', imageId=1, spriteId=1, extraDamage=1, size=1, boxFrame=0, weight=1, stateAnims=[1]),
    dict(name='guTou', imageId=1, spriteId=2, extraDamage=1, size=1, boxFrame=0, weight=1, stateAnims=[1]),
    dict(name='huaBan', imageId=1, spriteId=3, extraDamage=1, size=1, boxFrame=0, weight=1, stateAnims=[1]),
]

# weaponType.std (GameManager.readWeaponTypes -> WeaponType); type 3 has no more fields
WEAPON_TYPES = [
    dict(name='quanTou', type=3),
    dict(name='shiTou', type=1, shotTypeId=H('guTou'), manaCost=1, range=1, attack=8, knockBack=0, speed=6, duration=20,
         angles=[0], acceleration=0),
    dict(name='huaBan', type=1, shotTypeId=H('huaBan'), manaCost=1, range=1, attack=8, knockBack=0, speed=6, duration=20,
         angles=[0], acceleration=0),
    dict(name='cuiXiao', type=1, shotTypeId=H('changMao'), manaCost=1, range=1, attack=10, knockBack=0, speed=8,
         duration=20, angles=[0], acceleration=0),
    dict(name='jingXie', type=1, shotTypeId=H('guTou'), manaCost=1, range=1, attack=15, knockBack=0, speed=8,
         duration=20, angles=[0], acceleration=0),
    dict(name='huoChan', type=1, shotTypeId=H('huaBan'), manaCost=1, range=1, attack=20, knockBack=0, speed=8,
         duration=20, angles=[0], acceleration=0),
]


def table(records, write):
    o = Out().short(len(records))
    for r in records:
        write(o, r)
    return o.bytes()


def std_system():
    s = SYSTEM
    return Out().short(0).byte(s['gravity']).byte(s['gravityReduction']).byte(s['maxFallSpeed']).byte(s['knockbackFriction']).bytes()


def std_player_types():
    def write(o, r):
        o.byte(r['guardAmount']).short(r['slamHitFrame'], r['slamDamage'], r['slamForce'], r['bodyWidth'], r['bodyHeight'], r['damagePercent'])
        o.short(len(r['events']))
        for ev in r['events']:
            o.short(*ev)
        o.short(len(r['npcs']))
        for npc in r['npcs']:
            o.short(*npc)
        o.short(*[r['tail'][k] for k in MAP_TAIL])
    return table(PLAYER_TYPES, write)


def write_shop(o, r):
    o.short(r['id'], r['imageId'], r['mapId']).shorts(r['items'])
    o.short(*[r[k] for k in SHOP_FIELDS])


def std_boss_types():
    return b''.join(table(kind, write_shop) for kind in BOSS_TYPES)


def std_enemy_types():
    def write(o, r):
        o.int(r['id']).short(r['aiKind'], r['imageId'], r['spriteId'], r['boxFrame']).shorts(r['frames'])
        o.short(r['attackHitFrame'], r['knockBackSpeed'], r['stepFrame'], r['offsetX'], r['offsetY'], r['flags'],
                r['scaleX'], r['scaleY'], r['alpha'])
    return table(ENEMY_TYPES, write)


def std_enemy_data():
    def write(o, r):
        o.short(r['id']).int(r['typeId'])
        for k, kind in MONSTER_FLAGS:
            getattr(o, kind)(r[k])
        o.short(*[r[k] for k in MONSTER_STATS])
        o.int(len(r['shotKinds'])).int(*r['shotKinds'])
        o.short(r['tier']).int(r['dropPackageId']).short(r['radius'], 0)
        o.short(*[r[k] for k in MONSTER_TAIL])
    return table(ENEMY_DATA, write)


def std_enemy_groups():
    return table(ENEMY_GROUPS, lambda o, r: o.short(r['id'], r['loops']).shorts(r['members']))


def std_enemy_factories():
    def write(o, r):
        o.short(r['id']).byte(r['kind']).short(0).byte(r['mode']).byte(0).shorts(r['groups'])
        o.short(r['fixedGroup'], len(r['points']))
        for x, y in r['points']:
            o.short(x, y).byte(0)
    return table(ENEMY_FACTORIES, write)


def std_prop_types():
    def write(o, r):
        o.int(H(r['name'])).short(r['kind']).utf(r['title']).short(r['icon'], r['boxFrame'], r['animIndex'], r['cost'])
        o.utf(r['hint']).short(r.get('cooldown', 0))
        o.bool(r.get('visible', True)).bool(r.get('enabled', True)).bool(r.get('stackable', True))
        o.bool(r.get('locked', False)).short(r['amount'], r.get('order', 0))
        if r['kind'] == 8:
            o.short(r['extraA']).bool(r['extraFlag']).short(r['extraB']).int(r['extraC'])
    return table(PROP_TYPES, write)


def std_packages():
    def write(o, r):
        o.int(r['id']).short(len(r['drops']))
        for name, weight in r['drops']:
            o.int(H(name)).short(weight)
    return table(PACKAGES, write)


def std_shot_types():
    def write(o, r):
        o.int(H(r['name'])).short(r['imageId'], r['spriteId'], r['extraDamage'], r['size'], r['boxFrame'], r['weight'])
        o.shorts(r['stateAnims'])
    return table(SHOT_TYPES, write)


def std_weapon_types():
    def write(o, r):
        o.int(H(r['name'])).short(r['type'])
        if r['type'] != 3:
            o.int(r['shotTypeId']).short(r['manaCost'], r['range'], r['attack'], r['knockBack'], r['speed'], r['duration'])
            o.shorts(r['angles']).short(r['acceleration'])
    return table(WEAPON_TYPES, write)


# --- levels ------------------------------------------------------------------------------------------------
# Map cell (short): (tile index + 1) << 8 | transform << 5 | collision type
# (0 air, 1 solid floor, 2 wall, 5 platform, 16..27 slopes). Panel cells are 16 x 16.

TILESETS = {
    # name: tile colours, one 16 x 16 cell each, left to right (tile index 0, 1, ...)
    'tile1.png': [GROUND, PLATFORM, WALL],
}
FLOOR = (0 + 1) << 8 | 1
PLATFORM_CELL = (1 + 1) << 8 | 5
WALL_CELL = (2 + 1) << 8 | 2


def tileset(colours):
    return png(16 * len(colours), 16, CLEAR, [(16 * i, 0, 16, 16, c) for i, c in enumerate(colours)])


def level_map(name, rows, cols, fills):
    """TileLayer.loadMaps: UTF name, int cols, int rows, int layers, then each layer column by column.
    fills = [(row0, col0, row1, col1, cell)], inclusive, painted in order."""
    grid = [[0] * cols for _ in range(rows)]
    for r0_, c0, r1_, c1, cell in fills:
        for r in range(r0_, r1_ + 1):
            for c in range(c0, c1 + 1):
                grid[r][c] = cell
    o = Out().utf(name).int(cols, rows, 1)
    for c in range(cols):
        o.short(*(row[c] for row in grid))
    return o.bytes()


# Level files: m{map}_{stage}.gdf (GameStateManager.loadDataFile), its map and its object file.
LEVELS = [
    dict(gdf='m1_1.gdf', tiles='tile1.png', map='m1_1.map', objects='o1_1.dat',
         camera=(120, 100, 100), panel=None, extra=None,
         rows=20, cols=60,
         fills=[(17, 0, 19, 59, FLOOR),            # ground, rows 17..19
                (0, 0, 16, 0, WALL_CELL),          # left edge
                (0, 59, 16, 59, WALL_CELL),        # right edge
                (14, 5, 14, 10, PLATFORM_CELL),    # platform
                (11, 26, 11, 31, PLATFORM_CELL)],  # higher platform
         # SpawnPoint spawn points: id (0 = new game), flag, layer, cell x, cell y (feet on the cell's
         # bottom), facing (3 left, 4 right), speed, looping, delay, duration, priority
         spawns=[dict(id=0, flag=0, layer=1, x=3, y=16, facing=4)],
         # the player: spawn = SpawnPoint id it starts on (new game), startStat, minMana (least energy limit)
         player=dict(spawn=0, startStat=0, minMana=0),
         # enemies: slot, enemyData id (1, 2, 3: AI kinds 1, 2, 3), cell x, cell y (feet), facing (3 left, 4 right)
         enemies=[dict(slot=1, data=1, x=20, y=16, type=3), dict(slot=2, data=2, x=34, y=16, type=3),
                  dict(slot=3, data=3, x=46, y=16, type=3)],
         bossIds=[],
         # pickups on the ground: slot, prop name (propType.std), cell x, cell y, facing, gold, trigger id
         pickups=[dict(slot=1, prop='jinBi', x=8, y=16, kind=4, gold=0, score=0),
                  dict(slot=2, prop='hp1', x=10, y=16, kind=4, gold=0, score=0)],
         # the exit at the right end: on to stage 1-2 (entry SpawnPoint 0)
         objects_in=[dict(type=14, slot=1, points=[[57, 13], [58, 16]], extra=(1, 2, 0, 0)),
                     # the spawner: factory 2, at cell 42,16, body 0 (its own area: cells 38..44, entering it
                     # starts the spawner), hp 10, trigger at death 0; its tile makes it one the player can strike
                     dict(type=50, slot=1, tile=1, points=[[38, 12], [44, 16]], extra=(2, 42, 16, 0, 10, 0))]),
    # 1-5 (a boss stage, GameStateManager.isBossStage): the four bosses one after another (GameManager.advanceBoss);
    # each boss: slot, defId (its bossType.std record), hit box w, h, facing (3 left, 4 right), health, step
    # speed, x, y (the cell it starts on), score, cooldown, range (distance it stops at); boss 4 adds cycleLimit (turns between its
    # states 32), waveLimit (between states 33) and a countdown (-1 none)
    dict(gdf='m1_5.gdf', tiles='tile1.png', map='m1_5.map', objects='o1_5.dat',
         camera=(120, 100, 100), panel=None, extra=None,
         rows=20, cols=30,
         fills=[(17, 0, 19, 29, FLOOR), (0, 0, 16, 0, WALL_CELL), (0, 29, 16, 29, WALL_CELL)],
         spawns=[dict(id=0, flag=0, layer=1, x=3, y=16, facing=4)],
         player=dict(spawn=0, startStat=0, minMana=0),
         enemies=[],
         bossIds=[],
         bosses=[dict(slot=1, defId=1, hitW=40, hitH=56, facing=3, health=60, speed=3, x=20, y=16, range=30),
                 dict(slot=2, defId=2, hitW=40, hitH=56, facing=3, health=60, speed=3, x=20, y=16, range=30),
                 dict(slot=3, defId=3, hitW=40, hitH=56, facing=3, health=60, speed=3, x=20, y=16, range=30),
                 dict(slot=4, defId=4, hitW=24, hitH=40, facing=3, health=120, speed=4, x=20, y=16, range=20,
                      cycleLimit=200, waveLimit=120, delay=-1)],
         pickups=[]),
]

# stage objects: 1-2 holds every stage-object kind, from the spawn (cell 3) rightwards; zones fire the triggers
LEVELS += [
    dict(gdf='m1_2.gdf', tiles='tile1.png', map='m1_2.map', objects='o1_2.dat',
         camera=(120, 100, 100), panel='p1_2.std', extra='s1_2.dat',
         rows=20, cols=60,
         fills=[(17, 0, 19, 59, FLOOR), (0, 0, 16, 0, WALL_CELL), (0, 59, 16, 59, WALL_CELL)],
         spawns=[dict(id=0, flag=0, layer=1, x=3, y=16, facing=4)],
         player=dict(spawn=0, startStat=0, minMana=0), bossIds=[], pickups=[],
         enemies=[dict(slot=1, data=1, x=11, y=16, type=3)],           # after the checkpoint: a death respawns there
         triggers=[(1, -1, [(23, 1, 1)]),                               # NPC 1 speaks (dialogue 1)
                   (2, 1, [(22, 1, 1), (6, 1, 1), (8, 1, 1)]),          # scroll lock, lane moves, door opens
                   (3, 1, [(51, 100, 0)])],                            # script chain 100
         objects_in=[dict(type=29, slot=1, tile=1, points=[[6, 16]]),                  # pop-up hint
                     dict(type=16, slot=1, tile=1, points=[[9, 16]], extra=(9, 16, 4)),  # checkpoint
                     dict(type=12, slot=1, points=[[12, 13], [12, 16]], extra=(1, 0)),  # zone -> trigger 1
                     dict(type=23, slot=1, points=[[13, 16]], extra=(1, False, 0, 0, False, 0, 0)),  # NPC
                     dict(type=9, slot=1, tile=1, points=[[16, 16]]),                  # strike to open
                     dict(type=12, slot=2, points=[[19, 13], [19, 16]], extra=(2, 0)),  # zone -> trigger 2
                     dict(type=22, slot=1, points=[[14, 0], [40, 19]]),                # scroll lock area
                     dict(type=6, slot=1, tile=1, points=[[22, 12], [26, 12]]),        # lane: moves 22 -> 26
                     dict(type=8, slot=1, tile=1, solid=True, points=[[28, 16], [28, 12]]),  # sliding door
                     dict(type=43, slot=1, tile=1, points=[[31, 13], [33, 16]], extra=(32, 16, 0)),  # path
                     dict(type=24, slot=1, tile=1, points=[[35, 16]], extra=(1, 1, 1, 2)),  # switch
                     dict(type=49, slot=1, tile=1, points=[[36, 16]]),                 # lever (the script moves it)
                     dict(type=17, slot=1, tile=1, points=[[37, 16]]),
                     dict(type=1, slot=1, tile=1, solid=True, platform=True, points=[[40, 16]]),  # gives way when stood on
                     dict(type=45, slot=1, tile=1, points=[[0, 4]],                    # scrolling strip
                          extra=(1, 4, 1, 0, 100, 100, False, False, False, 8, 2)),
                     dict(type=12, slot=3, points=[[44, 13], [44, 16]], extra=(3, 0))]),  # zone -> script
] + [
    # stage 1-3 (where the cut-scene of stage 1-2's script leads): its exit goes on to stage 1-4, which has two:
    # on the right to stage 1-5, on the left (behind the spawn, out of the player's reach there) to the world map
    # (map 100)
    dict(gdf='m1_%d.gdf' % n, tiles='tile1.png', map='m1_%d.map' % n, objects='o1_%d.dat' % n,
         camera=(120, 100, 100), panel=None, extra=None,
         rows=20, cols=30,
         fills=[(17, 0, 19, 29, FLOOR), (0, 0, 16, 0, WALL_CELL), (0, 29, 16, 29, WALL_CELL)],
         spawns=[dict(id=0, flag=0, layer=1, x=spawn_x, y=16, facing=4)],
         player=dict(spawn=0, startStat=0, minMana=0), enemies=[], bossIds=[], pickups=pickups,
         objects_in=[dict(type=14, slot=k + 1, points=points, extra=exit_to) for k, (points, exit_to) in enumerate(exits)])
    for n, spawn_x, exits, pickups in ((3, 3, [([[10, 13], [11, 16]], (1, 4, 0, 0))],
                                        [dict(slot=1, prop='jinBi', x=6, y=16, kind=4, gold=0, score=0),
                                         dict(slot=2, prop='sp1', x=7, y=16, kind=4, gold=0, score=0)]),
                                       (4, 6, [([[12, 13], [13, 16]], (1, 5, 0, 0)), ([[1, 13], [1, 16]], (100, 1, 0, 0))], []))
]

# stage scripts (a .gdf's extra file, LevelData.readChains + readSteps, written as story()): chains and steps
# (id, kind, targetCategory, targetType, targetId, args, ready); kind 5 = message (dialogue id), 311 on targetCategory 6 = move a map object
# (type targetType, id targetId) to x args[0] at speed args[1], 6 = wait, 7 with args (4, n) = cut-scene g{n}.gst
SCRIPTS = {
    's1_2.dat': dict(chains=[(100, [(1, True), (2, True), (3, True), (4, True)])],
                     steps=[(1, 5, 0, 0, 0, [2], True),
                            (2, 311, 6, 49, 1, [36 * 16 + 32, 4, 0, 1, 0, 0], True),
                            (3, 6, 0, 0, 0, [5], True),
                            (4, 7, 0, 0, 0, [4, 2], True)]),
}

# dialogue panels (/r13, DialogBox.loadData, written as story_texts): id, name, lines
PANELS = {
    'p1_2.std': [(1, '村民', ['前面就是山寨了。', '小心山贼！']),
                 (2, '村民', ['山贼来了！'])],
}



def gdf(lv):
    """Level file: header, camera, flag, panel/object/extra file names, player offset, the four actor
    blocks (player state, enemies, boss ids, 4 bosses: all empty = 9 zero bytes), pickups."""
    o = Out().utf(lv['tiles']).utf(lv['map']).short(0, 0)
    o.short(*lv['camera'])
    o.bool(False)
    for name in (lv['panel'], lv['objects'], lv['extra']):
        if name:
            o.short(1).utf(name)
        else:
            o.short(0)
    o.bool(False)
    o.short(len(lv['enemies']))                       # GameManager.readActors: MonsterSprite.readFrom
    for m in lv['enemies']:
        o.short(m['slot'], m['data'], m['x'], m['y']).byte(m['type'])
    pl = lv['player']                                  # readPlayerState: has, Combatant.readState
    o.bool(pl is not None)
    if pl:
        o.byte(pl['spawn']).short(pl['startStat'], pl['minMana'])
    o.shorts(lv['bossIds'])                            # readBossIds
    bosses = lv.get('bosses', [])                      # readBosses: 4 x {has, Character.readState}
    for k in range(4):
        o.bool(k < len(bosses))
        if k < len(bosses):
            b = bosses[k]
            o.short(b['slot'], b['defId'], b['hitW'], b['hitH'], b['facing'], b['health'], b['speed'], b['x'], b['y'])
            o.int(b.get('score', 100)).short(0, b['range'])
            if k == 3:
                o.short(b['cycleLimit'], b['waveLimit'], b['delay'])
    o.short(len(lv['pickups']))
    for p in lv['pickups']:
        o.short(p['slot']).int(H(p['prop'])).short(p['x'], p['y'], p['kind'], p['gold'], p['score'])
    return o.bytes()


OBJECT_LISTS = 19


# Stage objects (LevelData.readAllObjects): the list each type is read into, in file order, and the fields
# each type reads after MapObject's own (12 ZoneTrigger = zone trigger: trigger id, zone id; 14 StageExit =
# exit: map (100 = world map), stage, entry SpawnPoint id, zone id; 16 Checkpoint = checkpoint: respawn cell x,
# y, facing; 23 Npc = NPC: dialogue id in the panel file + 6 icon fields; 24 SwitchActor: state, value,
# range start, end; 43 PathActor: cell x, y, zone id; 45 ClipActor: rows, cols, speed x, speed y, depth x, y,
# sync x, y, screen-fixed, width, height). PathActor goes with the ProximityActors: the pathActors list (which
# findObjectByType searches for type 43) is neither ticked nor drawn, and a PathActor is found by nothing.
OBJECT_LIST_TYPES = [[1], [6, 8], [9], [12], [14], [16], [17], [], [], [22], [23], [24], [29, 43], [], [45], [], [],
                     [49], [50]]
OBJECT_EXTRA = {50: 'hhhhhh', 12: 'hh', 14: 'bbhh', 16: 'hhb', 23: 'h?bh?bh', 24: 'bbbb', 43: 'hhh', 45: 'hhhhhh???hh'}


def map_object(o, ob):
    """MapObject.load: slot, r9 tile id (0 none), base frame, absolute, target (0 = the view's), visible, alpha %,
    flipped, solid, platform, enabled, anchor points (cells), current point, loop; then the type's own fields."""
    o.short(ob['type'], ob['slot'], ob.get('tile', 0), 1).bool(False).short(0).bool(True).short(100)
    o.bool(False).bool(ob.get('solid', False)).bool(ob.get('platform', False)).bool(True)
    o.short(len(ob['points']))
    for pt in ob['points']:
        o.shorts(pt)
    o.short(ob.get('current', 0)).bool(False)
    for kind, v in zip(OBJECT_EXTRA.get(ob['type'], ''), ob.get('extra', ())):
        {'h': o.short, 'b': o.byte, '?': o.bool}[kind](v)


def object_file(lv):
    """LevelData.load: triggers, zones, SpawnPoint spawn points, map-object tile ids, 19 object lists.
    Trigger: id, uses (-1 always), actions (type, id, value; type 51 = start script chain id)."""
    o = Out().short(len(lv.get('triggers', [])))
    for tid, uses, actions in lv.get('triggers', []):
        o.short(tid, uses, len(actions))
        for kind, target, value in actions:
            o.short(kind, target).byte(value)
    o.short(0)
    o.short(len(lv['spawns']))
    for s in lv['spawns']:
        o.short(s['id'], s['flag']).byte(s['layer']).short(s['x'], s['y']).byte(s['facing'])
        o.short(s.get('speed', 0)).bool(s.get('looping', False))
        o.short(s.get('delay', 0), s.get('duration', 0), s.get('priority', 0))
    tiles = sorted(set(ob['tile'] for ob in lv.get('objects_in', []) if ob.get('tile')))
    o.shorts(tiles).short(len(tiles))
    for t in tiles:
        o.bool(True)
    for i in range(OBJECT_LISTS):
        obs = [ob for ob in lv.get('objects_in', []) if ob['type'] in OBJECT_LIST_TYPES[i]]
        o.short(len(obs))
        for ob in obs:
            map_object(o, ob)
    return o.bytes()


def r5():
    e = [('system.std', std_system()), ('playerType.std', std_player_types()),
         ('bossType.std', std_boss_types()), ('enemyType.std', std_enemy_types()),
         ('enemyData.std', std_enemy_data()), ('enemyGroup.std', std_enemy_groups()),
         ('enemyFactory.std', std_enemy_factories()), ('propType.std', std_prop_types()),
         ('package.std', std_packages()), ('shotType.std', std_shot_types()),
         ('weaponType.std', std_weapon_types()), ('dataDeploy.std', Out().short(0).bytes())]
    e += [(name, tileset(colours)) for name, colours in TILESETS.items()]
    for lv in LEVELS:
        e += [(lv['gdf'], gdf(lv)), (lv['objects'], object_file(lv)),
              (lv['map'], level_map(lv['map'], lv['rows'], lv['cols'], lv['fills']))]
    e += [(name, story(sc)) for name, sc in SCRIPTS.items()]
    return e


# ---------------------------------------------------------------------------------------------------------
# r6: player (player{n}), r7: enemies (emy{n}), r8: bosses (boss{n}), r9: map objects (t{n})

# characters: every animation runs the frames 0..3, so an attack reaches its hit frame (1..3) before it ends;
# rect 0 (the attack box) reaches 16 px beyond the body on both sides
CHAR = dict(frames=4, anims=[[0, 1, 2, 3]] * 64, rects=[(-28, -40, 56, 40)] + [(-12, -40, 24, 40)] * 3)


def r6():
    return ring('player1', 24, 40, PLAYER, 'feet', **CHAR)


ENEMY_IMAGES = [1]


def r7():
    return sum((ring('emy%d' % i, 24, 40, ENEMY, 'feet', **CHAR) for i in ENEMY_IMAGES), [])


# bosses 1..3: boss{n}.png + .sprite, 48 x 64; states play animations 0..6 (FirstBoss.applyState), the attacks
# the frames 0..3 (hit frame 2, bossType.std), standing (anim 0, the one state it can be hurt in) 16 frames, walking
# (anims 1, 2) and dying (anim 3) without the hit frame; rect 0 (the attack box) reaches 24 px beyond the body on both sides.
# Boss 4 is drawn with player1.png (GameManager.advanceBoss), so boss4.sprite alone, cut for it (24 x 40); its
# hit frames are fixed in LastBossType (14, 16, 21, 26, 31, 50): each attack animation (11..15, 17) passes its own
BOSS_COLOURS = [RED, BLUE, GOLD]
BOSS = dict(frames=4, anims=[[0, 1] * 8, [0, 1, 0, 1], [0, 1], [0, 3, 0, 3]] + [[0, 1, 2, 3]] * 28, rects=[(-48, -64, 96, 64)] + [(-20, -64, 40, 64)] * 3)
BOSS4 = dict(frames=64, anims=[[0, 1] * 8, [0, 1, 0, 1], [0, 1]] + [[0, 3, 0, 3]] * 8
             + [[0, 21, 3], [0, 14, 3], [0, 16, 3], [0, 26, 3], [0, 31, 3], [0, 3], [0, 50, 3]] + [[0, 3, 0, 3]] * 14, rects=[(-36, -40, 72, 40)] + [(-12, -40, 24, 40)] * 3)


def r8():
    e = sum((ring('boss%d' % (i + 1), 48, 64, c, 'feet', **BOSS) for i, c in enumerate(BOSS_COLOURS)), [])
    return e + [('boss4.sprite', sprite(24, 40, 'feet', **BOSS4))]


def boss_ui(n):
    """boss{n}UI (r12, GameStateManager.drawBossRing, origin bottom centre): frames 0..6 draw the bar's frame
    (module 0), frame 7 its red fill (module 1), cut to the boss's health; rect 0 = the bar. Anim 1 = the bar
    coming in (frames 1..6), then anim 0."""
    w, h, x, y = 160, 8, -80, -56
    o = Out().int(0x53505258).byte(33).byte(0)
    o.int(2).int(0, 0, w, h).int(0, h, w, h)
    o.int(8)
    for f in range(8):
        o.int(1, 1, 1).int(y, y + h, x, x + w).int(1 if f == 7 else 0, x, y, 0).int(x, y, w, h).int(0, 0)
    anims = [[0], [1, 2, 3, 4, 5, 6]]
    o.int(len(anims))
    for seq in anims:
        o.int(len(seq)).byte(0).int(0).int(*seq)
    frame = [(0, 0, w, 1, WHITE), (0, h - 1, w, 1, WHITE), (0, 0, 1, h, WHITE), (w - 1, 0, 1, h, WHITE)]
    return [('boss%dUI.png' % n, png(w, 2 * h, CLEAR, frame + [(1, h + 1, w - 2, h - 2, RED)])),
            ('boss%dUI.sprite' % n, o.bytes())]


# ---------------------------------------------------------------------------------------------------------
# r10: effects (e{n}) and number sprites, r11: pickups (p1..p9), r12: in-game GUI, r14: shots

EFFECT_IDS = [7, 10, 12, 20] + list(range(49, 64))


def r10():
    e = sum((ring('e%d' % i, 32, 32, EFFECT, 'center') for i in EFFECT_IDS), [])
    e += ring('bigNum', 12, 16, GOLD, 'center') + ring('middleNum', 10, 12, GOLD, 'center')
    e += ring('smallNum', 8, 10, WHITE, 'center') + ring('boo', 32, 16, RED, 'center')
    return e


PICKUP_COLOURS = [GOLD, RED, BLUE, WALL, GOLD, GOLD, GOLD, GOLD, PLATFORM]


def r11():
    return sum((ring('p%d' % (i + 1), 12, 12, c, 'feet') for i, c in enumerate(PICKUP_COLOURS)), [])


# (id, width, height, colour, origin, rects of frame 0..63)
GUI_RINGS = [
    (11, 100, 24, UI_DARK, 'top', [(30, 13, 60, 5), (30, 4, 60, 5)]),   # main panel: rect 0 mp, 1 hp bar
    (13, 24, 24, UI, 'center', None),      # item cell
    (14, 32, 16, UI, 'center', None),      # soft keys
    (17, 24, 24, UI, 'center', None),      # ring centre
    (22, 32, 32, UI, 'center', None),      # stage overlay
    (23, 32, 32, UI, 'center', None),
    (24, 24, 24, UI, 'top', None),         # item-slot icon
    (25, 24, 24, UI, 'center', None),      # spare ring
    (20, 200, 24, UI, 'top', None),        # story text: sub-menu header
    (21, 16, 16, UI_DARK, 'top', None),    # story text: panel background (9-cell frame)
]


def hud_panel():
    """gui12, BattleHud's side panel: frame 0 the panel (rect 0 the health box, rect 1 the energy box), frames 1
    and 2 the full health and energy bars, which BattleHud clips to the player's health and energy."""
    img = png(60, 24, UI_DARK, [(0, 16, 52, 4, RED), (0, 20, 52, 4, BLUE)])
    boxes = [(0, 0, 60, 16), (0, 16, 52, 4), (0, 20, 52, 4)]
    parts = [(0, 0, 0), (1, 4, 3), (2, 4, 9)]
    rects = [(4, 3, 52, 4), (4, 9, 52, 4)]
    o = Out().int(0x53505258).byte(33).byte(0)
    o.int(len(boxes))
    for b in boxes:
        o.int(*b)
    o.int(64)
    for f in range(64):
        box, x, y = parts[f] if f < len(parts) else parts[0]
        o.int(1, len(rects), 1)
        o.int(0, 16, 0, 60)
        o.int(box, x, y, 0)
        for r in rects:
            o.int(*r)
        o.int(0, 0)
    o.int(64)
    for a in range(64):
        o.int(1).byte(0).int(0)
        o.int(a)
    return [('gui12.png', img), ('gui12.sprite', o.bytes())]


def r12():
    e = image('anyKeyContinue', 120, 16, WHITE) + hud_panel()
    for i, w, h, colour, origin, rects in GUI_RINGS:
        e += ring('gui%d' % i, w, h, colour, origin, rects=rects)
    e += image('gui9', 24, 12, UI) + image('gui10', 11 * 8, 8, WHITE)     # gui10: 11 digit cells
    e += sum((boss_ui(n) for n in (1, 2, 3, 4)), [])
    e += image('gui16', 1, 1, 0x000000FF) + image('gui18', 1, 1, UI_DARK) + image('gui19', 24, 24, GOLD)
    return e


def r14():
    return sum((ring('shot%d' % i, 12, 12, RED, 'center') for i in (1, 2, 3)), [])


# ---------------------------------------------------------------------------------------------------------
# r17: story scripts g{n}.gst (GameStateManager.loadCutSceneScripts: LevelData.readChains, then readSteps; played
# from chain 2000 by startCutScene) and their text files d{n}.std (DialogBox.loadData)

# chains: (start id, [(step id, repeat)]); steps: (id, kind, targetCategory, targetType, targetId, args, ready)
STORIES = {
    1: dict(chains=[(2000, [(1, True)])],
            steps=[(1, 620, 0, 0, 0, [1, 1], True)],        # 620: load stage 1-1 (args map, stage)
            texts=[]),
    # the cut-scene at the end of stage 1-2's script: sprite mov1 scrolls in, a line of text, then stage 1-3
    2: dict(chains=[(2000, [(i, True) for i in range(1, 8)])],
            steps=[(1, 601, 0, 0, 0, [1], True),                       # load sprite mov1 (sprite 0)
                   (2, 602, 0, 0, 0, [0, 0, 0, 0, 240, 320], True),    # view: origin, position, size
                   (3, 605, 0, 0, 0, [0, 120, 160], True),             # sprite 0 to (120, 160)
                   (4, 606, 0, 0, 0, [0, 1, 1], True),                 # scroll it in
                   (5, 613, 0, 0, 0, [1, -1, 0, 0, 0], True),             # text 1 of d2.std
                   (6, 607, 0, 0, 0, [50], True),                      # wait 50 frames: the line typed out, then read
                   (7, 620, 0, 0, 0, [1, 3], True)],                   # load stage 1-3
            texts=[(1, '', ['\\y9山贼的山寨就在前面……'])]),             # \y9: white (MainCanvas tags)
    # after the last boss (actor2.FinalBoss.onActionEnd): 7 = GameStateManager.handleSpecial, action 1 = the ending
    6: dict(chains=[(2000, [(1, True)])],
            steps=[(1, 7, 0, 0, 0, [1], True)],
            texts=[]),
}


def story(st):
    o = Out().short(len(st['chains']))
    for start, steps in st['chains']:
        o.short(start, len(steps))
        for sid, repeat in steps:
            o.short(sid).bool(repeat)
    o.short(len(st['steps']))
    for sid, kind, value, time, extra, args, ready in st['steps']:
        o.short(sid, kind, value, time, extra).shorts(args).bool(ready)
    return o.bytes()


def story_texts(texts):
    """DialogBox.loadData: short n + n x {short id, UTF name, short c, byte icon, byte iconPos, bool, c x UTF}"""
    o = Out().short(len(texts))
    for tid, name, lines in texts:
        o.short(tid).utf(name).short(len(lines)).byte(-1).byte(0).bool(True)
        for line in lines:
            o.utf(line)
    return o.bytes()


def r17():
    e = []
    for n, st in sorted(STORIES.items()):
        e += [('g%d.gst' % n, story(st)), ('d%d.std' % n, story_texts(st['texts']))]
    e += ring('mov1', 48, 48, PLAYER, 'center')
    return e


def r9():
    """map objects t{n}: one 16 x 16 ring; object frame k = animation k"""
    return ring('t1', 16, 16, WALL, 'feet')


def r13():
    return [(name, story_texts(texts)) for name, texts in PANELS.items()]


def empty():
    """Archives with nothing in them yet: r2 (unreferenced), r3 level backgrounds bg{n} (maps 3-4), r8 bosses,
    r9 map objects t{n}, r13 panel files, r15/r16 (unreferenced), r17 cut-scenes and dialogues."""
    return []


ARCHIVES = {0: r0, 1: r1, 2: empty, 3: empty, 4: r4, 5: r5, 6: r6, 7: r7, 8: r8, 9: r9, 10: r10, 11: r11,
            12: r12, 13: r13, 14: r14, 15: empty, 16: empty, 17: r17}


# ---------------------------------------------------------------------------------------------------------
# --check: read every archive back as XdfArchive does

def read_archive(path):
    data = open(path, 'rb').read()
    n_tag = struct.unpack('>H', data[:2])[0]
    assert data[2:2 + n_tag] == b'XDF'
    pos = 2 + n_tag
    version, n, convert, _ = struct.unpack('>hh?i', data[pos:pos + 9])
    assert version == 336 and not convert
    pos += 9
    rows = [struct.unpack('>iib', data[pos + 9 * i:pos + 9 * i + 9]) for i in range(n)]
    assert n == 0 or rows[0][1] == pos + 9 * n
    assert [r[0] for r in rows] == sorted(r[0] for r in rows)
    out = {}
    for i, (h, off, kind) in enumerate(rows):
        size = struct.unpack('>i', data[off:off + 4])[0]
        if kind == 3:
            nidat, flags = struct.unpack('>hb', data[off + 4:off + 7])
            p = off + 7 + 17
            parts = [b'\x89PNG\r\n\x1a\n', struct.pack('>I', 13), b'IHDR', data[off + 7:off + 24]]
            for kinds in ([b'PLTE'] if flags & 1 else []) + ([b'tRNS'] if flags & 2 else []) + [b'IDAT'] * nidat:
                ln = struct.unpack('>I', data[p:p + 4])[0]
                parts += [data[p:p + 4], kinds, data[p + 4:p + 8 + ln]]
                p += 8 + ln
            blob = b''.join(parts) + chunk(b'IEND', b'')
            assert len(blob) == size, 'png size'
            end = p
        elif kind == 2:
            blob = b'MThd\x00\x00\x00\x06' + data[off + 4:off + 4 + size - 8]
            end = off + 4 + size - 8
        else:
            blob = data[off + 4:off + 4 + size]
            end = off + 4 + size
        nxt = rows[i + 1][1] if i + 1 < n else len(data)
        assert end == nxt, 'entry %d ends at %d, next at %d' % (i, end, nxt)
        out[h] = blob
    return out


def check(number, entries):
    got = read_archive(os.path.join(OUT, 'r%d.xdf' % number))
    for name, data in entries:
        assert got[jhash(name)] == data, 'r%d %s differs' % (number, name)
    return len(got)


def main():
    os.makedirs(OUT, exist_ok=True)
    dump = sys.argv[sys.argv.index('--dump') + 1] if '--dump' in sys.argv else None
    for number, make in sorted(ARCHIVES.items()):
        entries = make()
        for name, data in entries if dump else ():
            os.makedirs(os.path.join(dump, 'r%d' % number), exist_ok=True)
            with open(os.path.join(dump, 'r%d' % number, name), 'wb') as f:
                f.write(data)
        with open(os.path.join(OUT, 'r%d.xdf' % number), 'wb') as f:
            f.write(xdf(entries))
        if '--check' in sys.argv:
            print('r%d.xdf: %d entries read back' % (number, check(number, entries)))


if __name__ == '__main__':
    main()
