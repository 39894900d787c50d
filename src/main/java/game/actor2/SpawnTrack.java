/*
 * Releases enemies from an EnemyFactory table: bind the table, set the spawn point, then drive it
 * with start, tick and tryAdvance. table.kind picks the next group: 1 uses a fixed group, 2 cycles
 * through all groups, and 3 makes one pass and then stops. table.mode 1 adds one pending member
 * per tick up to the group size, while mode 2 queues the whole group at once. Groups with loops
 * above 0 release one member every loops calls of tryAdvance. Every spawned enemy gets this track
 * attached.
 */
package game.actor2;

import game.GameManager;
import game.actor.EnemySpawner;
import game.data.EnemyGroup;
import game.data.EnemyFactory;

public class SpawnTrack {
    private short[] spawnXs;
    private short[] spawnYs;
    private short spawnX;
    private short spawnY;
    public EnemyFactory table;
    private EnemySpawner spawner;
    private Creature creature;
    /**
     * The first start selects a group from scratch; later starts resume the current group through
     * runStep.
     */
    public boolean firstRun = true;
    private boolean playing;
    private short groupIndex;
    public EnemyGroup group;
    public short pending;
    private short spawned;
    private short tickCount;
    private boolean holding;
    private short holdCounter;
    private short spawnIndex;
    private short memberIndex;

    public SpawnTrack(EnemySpawner spawner) {
        this.spawner = spawner;
    }

    public void bind(EnemyFactory table) {
        this.table = table;
        // Starting from -1 makes the first increment in stepIndex land on group 0; bind must come
        // before setSpawnPoint, which reads table.spawnCount.
        this.groupIndex = -1;
        reset();
    }

    public void setSpawnPoint(int x, int y) {
        this.spawnX = (short)x;
        this.spawnY = (short)y;
        spawnXs = new short[table.spawnCount];
        spawnYs = new short[table.spawnCount];
        for (int i = 0; i < table.spawnCount; i++) {
            spawnXs[i] = (short)Actor.toScreenX(table.spawnCellXs[i]);
            spawnYs[i] = (short)Actor.toScreenY(table.spawnCellYs[i]);
        }
    }

    public void start() {
        // Calling start while already playing does nothing, so repeat calls cannot restart the
        // group.
        if (playing) {
            return;
        }
        playing = true;
        if (firstRun) {
            groupIndex = -1;
            firstRun = false;
            advanceFrame(true);
        } else {
            runStep();
        }
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
    }

    public void tryAdvance() {
        if (playing) stepHold();
    }

    public boolean isPlaying() {
        return playing;
    }

    private EnemyGroup groupAt(int i) {
        if (i < 0 || i >= table.groupCount) return null;
        short s = table.groupIds[i];
        return GameManager.getInstance().findEnemyGroup(s);
    }

    private void stepIndex() {
        reset();
        // fixedGroup is 1-based. Kind 2 with three groups visits -1→0→1→2→0. Kind 3 falls back to
        // -1 and stops after the last group, so groupAt returns null and nothing is emitted. Any
        // other kind keeps the same index.
        if (table.kind == 1) {
            groupIndex = (short)(table.fixedGroup - 1);
        } else if (table.kind == 2) {
            groupIndex++;
            groupIndex %= table.groupCount;
        } else if (table.kind == 3) {
            groupIndex++;
            if (groupIndex >= table.groupCount) {
                groupIndex = -1;
                stop();
            }
        }
        group = groupAt(groupIndex);
    }

    private void resetFrame() {
        // A mode other than 1 or 2 leaves pending at 0, so the group emits nothing; group is
        // non-null here because advanceFrame checks it first.
        if (table.mode == 1)
            pending = 1;
        else if (table.mode == 2)
            pending = group.memberCount;
        spawned = 0;
    }

    private void advanceFrame(boolean full) {
        stepIndex();
        if (group != null) {
            resetFrame();
            emit(full);
        }
    }

    private void reset() {
        pending = 0;
        spawned = 0;
        tickCount = 0;
        holding = false;
        holdCounter = 0;
        spawnIndex = -1;
        memberIndex = -1;
    }

    public void tick() {
        // Ticks are counted even while stopped, so the group still moves toward finished.
        tickCount++;
        if (spawner != null) spawner.setStage((byte)1);
        if (creature != null) {
            creature.onReset();
            return;
        }
        // In mode 1, each tick queues one more member, capped at the group's memberCount;
        // !isFinished guarantees group is non-null here.
        if (!isFinished() && table.mode == 1) {
            pending++;
            if (pending > group.memberCount) pending = group.memberCount;
        }
        if (!playing) return;
        runStep();
    }

    private void runStep() {
        // A group counts as finished once tickCount reaches its memberCount; stepIndex then calls
        // reset, which zeroes tickCount for the next group.
        if (isFinished())
            advanceFrame(false);
        else
            emit(false);
    }

    private void emit(boolean full) {
        if (pending > 0) {
            // With loops at 0 or less, all pending members spawn at once; otherwise they wait for
            // stepHold.
            if (group.loops <= 0)
                emitAll();
            else
                holdFrame(full);
        }
    }

    private void emitAll() {
        while (pending > 0) {
            spawnNext();
            pending--;
            spawned++;
        }
        holding = false;
    }

    private void holdFrame(boolean full) {
        if (!holding) {
            holdCounter = 0;
            holding = true;
        }
        // Setting the counter to loops makes the next stepHold spawn at once. For example, with
        // loops 4 the counter goes 4→5≥4, so a member spawns and the count restarts, and then one
        // spawns every fourth call.
        if (full) holdCounter = group.loops;
    }

    private void stepHold() {
        if (holding) {
            if (pending > 0) {
                holdCounter++;
                if (holdCounter >= group.loops) {
                    holdCounter = 0;
                    spawnNext();
                    pending--;
                    spawned++;
                }
            }
            if (pending <= 0) holding = false;
        }
    }

    public short getHoldTicks() {
        return holdCounter;
    }

    public void spawnNext() {
        short x = 0;
        short y = 0;
        if (table.spawnCount <= 0) {
            x = spawnX;
            y = spawnY;
        } else {
            // Spawn cells and group members are each chosen round-robin, with indexes starting at
            // -1 so the first spawn uses index 0.
            spawnIndex++;
            spawnIndex %= table.spawnCount;
            x = spawnXs[spawnIndex];
            y = spawnYs[spawnIndex];
        }
        memberIndex++;
        memberIndex %= group.memberCount;
        int memberId = group.getMemberId(memberIndex);
        // Each enemy is spawned with type 3 and linked back to this track.
        GameManager.getInstance().spawnEnemy(memberId, x, y, (byte)3)
            .attachTrack(this);
    }

    private boolean isFinished() {
        if (group == null || tickCount >= group.memberCount) return true;
        return false;
    }
}
