/*
 * Same state cycle as FirstBoss, but the definition is looked up with findBoss2Type.
 */
package game.actor2;

import game.GameManager;
import game.data.BossType;

/**
 * SecondBoss - 第二个首领: 规则同第一个首领, 数据取自敌人表
 */
public class SecondBoss extends FirstBoss {

    protected BossType findDef(int id) {
        return GameManager.getInstance().findBoss2Type(id);
    }
}
