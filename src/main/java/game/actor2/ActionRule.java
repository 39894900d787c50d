package game.actor2;

import game.script.StepQueue;

/**
 * 行动规则
 */
public class ActionRule {
    // 规则编号
    public int type;
    // 步骤序列
    public StepQueue target;
    // 可行动
    public boolean enabled;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    // 触发帧
    public int index;
    public int valueA;
    public int valueB;

    public ActionRule(int type) {
        this.type = type;
    }
}
