package game.actor2;

import game.GameManager;
import game.actor.Enemy;
import game.data.AnimRecord;
import game.data.FrameTable;

public class SpriteTrack {
    private short[] offsetsX;
    private short[] offsetsY;
    private short spawnX;
    private short spawnY;
    public FrameTable table;
    private Enemy enemy;
    private Creature creature;
    public boolean firstRun = true;
    private boolean playing;
    private short curIndex;
    public AnimRecord anim;
    public short count;
    private short emitted;
    private short tickCount;
    private boolean holding;
    private short holdCounter;
    private short offsetIndex;
    private short frameCursor;

    public SpriteTrack(Enemy enemy) {
        this.enemy = enemy;
    }

    public void bind(FrameTable table) {
        this.table = table;
        this.curIndex = -1;
        reset();
    }

    public void setSpawnPoint(int x, int y) {
        this.spawnX = (short)x;
        this.spawnY = (short)y;
        offsetsX = new short[table.spawnCount];
        offsetsY = new short[table.spawnCount];
        for (int i = 0; i < table.spawnCount; i++) {
            offsetsX[i] = (short)Actor.toScreenX(table.spawnCellXs[i]);
            offsetsY[i] = (short)Actor.toScreenY(table.spawnCellYs[i]);
        }
    }

    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        if (firstRun) {
            curIndex = -1;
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

    private AnimRecord frameAt(int i) {
        if (i < 0 || i >= table.groupCount) return null;
        short s = table.groupIds[i];
        return GameManager.getInstance().findEnemyGroup(s);
    }

    private void stepIndex() {
        reset();
        if (table.kind == 1) {
            curIndex = (short)(table.extra - 1);
        } else if (table.kind == 2) {
            curIndex++;
            curIndex %= table.groupCount;
        } else if (table.kind == 3) {
            curIndex++;
            if (curIndex >= table.groupCount) {
                curIndex = -1;
                stop();
            }
        }
        anim = frameAt(curIndex);
    }

    private void resetFrame() {
        if (table.mode == 1)
            count = 1;
        else if (table.mode == 2)
            count = anim.memberCount;
        emitted = 0;
    }

    private void advanceFrame(boolean full) {
        stepIndex();
        if (anim != null) {
            resetFrame();
            emit(full);
        }
    }

    private void reset() {
        count = 0;
        emitted = 0;
        tickCount = 0;
        holding = false;
        holdCounter = 0;
        offsetIndex = -1;
        frameCursor = -1;
    }

    public void tick() {
        tickCount++;
        if (enemy != null) enemy.setStage((byte)1);
        if (creature != null) {
            creature.onReset();
            return;
        }
        if (!isFinished() && table.mode == 1) {
            count++;
            if (count > anim.memberCount) count = anim.memberCount;
        }
        if (!playing) return;
        runStep();
    }

    private void runStep() {
        if (isFinished())
            advanceFrame(false);
        else
            emit(false);
    }

    private void emit(boolean full) {
        if (count > 0) {
            if (anim.loops <= 0)
                emitAll();
            else
                holdFrame(full);
        }
    }

    private void emitAll() {
        while (count > 0) {
            spawnNext();
            count--;
            emitted++;
        }
        holding = false;
    }

    private void holdFrame(boolean full) {
        if (!holding) {
            holdCounter = 0;
            holding = true;
        }
        if (full) holdCounter = anim.loops;
    }

    private void stepHold() {
        if (holding) {
            if (count > 0) {
                holdCounter++;
                if (holdCounter >= anim.loops) {
                    holdCounter = 0;
                    spawnNext();
                    count--;
                    emitted++;
                }
            }
            if (count <= 0) holding = false;
        }
    }

    public short getHoldTicks() {
        return holdCounter;
    }

    public void spawnNext() {
        short offX = 0;
        short offY = 0;
        if (table.spawnCount <= 0) {
            offX = spawnX;
            offY = spawnY;
        } else {
            offsetIndex++;
            offsetIndex %= table.spawnCount;
            offX = offsetsX[offsetIndex];
            offY = offsetsY[offsetIndex];
        }
        frameCursor++;
        frameCursor %= anim.memberCount;
        int bef = anim.getMemberId(frameCursor);
        GameManager.getInstance().spawnEnemy(bef, offX, offY, (byte)3)
            .attachTrack(this);
    }

    private boolean isFinished() {
        if (anim == null || tickCount >= anim.memberCount) return true;
        return false;
    }
}
