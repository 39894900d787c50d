/*
 * Data record for one action rule: only the type is set by the constructor; steps, hit flags and
 * hit values keep their defaults until callers assign them.
 */
package game.actor2;

import game.script.StepQueue;

/**
 * 行动规则
 */
public class ActionRule {
    // 规则编号
    public int type;
    // 步骤序列
    public StepQueue steps;
    // 可被击中
    public boolean hittable;
    public boolean hitsOnFrame;
    public boolean hitsOnContact;
    public boolean knocksDown;
    // 触发帧
    public int hitFrame;
    public int damage;
    public int knockBack;

    public ActionRule(int type) {
        this.type = type;
    }
}
