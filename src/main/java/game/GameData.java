/*
 * Holds static game content and flags: help, story, skill and tip texts, the about text, and
 * stageTable. Each stageTable row is {map, stage}, and MapState unlocks the rows in table order.
 * aboutInfo is built only when initAbout runs.
 */
package game;

public class GameData {
	
	/* 版本类型：5 为受限的示例测试版本 */
	public static byte mode = 5;
	
	/* 声音可用 */
	public static boolean soundSupported = true;
	
	/* 使用离屏缓冲绘制 */
	public static boolean useOffscreenBuffer = false;
	
	/* 试玩版：不显示触屏按键提示 */
	public static boolean trialMode = true;
	
	/**
	 * Null until initAbout fills it.
	 */
	public static String[] aboutInfo;
	
	public static String[][] helpTexts = new String[][] {
		{
			"游戏操作",
			"方向键：移动",
			"5键：攻击",
			"数字键：技能",
			"左软键：游戏菜单",
			"右软键：角色菜单"
		},
		{
			"游戏说明",
			"打败敌人可以获得金钱和物品",
			"物品放入背包中使用",
			"到达记录点时自动记录关卡",
			"离开地图后可在世界地图中",
			"选择关卡"
		}
	};
	
	public static String[] storyText = new String[] {
		"恭喜通关！",
		"祝您游戏愉快!"
	};
	
	public static String[][] skillInfo = new String[][] {
		{ "技能一", "消耗少量法力，攻击前方敌人" },
		{ "技能二", "消耗法力，攻击周围敌人" },
		{ "绝技：消耗全部法力，攻击全屏敌人" }
	};
	
	public static String[] skillUsage = new String[] {
		"点击屏幕按键：攻击",
		"点击屏幕按键：跳跃",
		"点击屏幕按键：技能一",
		"点击屏幕按键：技能二",
		"点击屏幕按键：绝技"
	};
	
	public static String[] skillDescriptions = new String[] {
		"攻击：5键",
		"跳跃：方向键",
		"技能一：数字键",
		"技能二：数字键",
		"绝技：数字键"
	};
	
	/* 世界地图上的关卡：{地图, 关卡} */
	public static byte[][] stageTable = new byte[][] {
		{ 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 5, 1 }, { 6, 1 }
	};
	
	public static String[] tips = new String[] {
		"提示：到达记录点会自动记录关卡",
		"提示：金钱可以在商店购买物品",
		"提示：背包中的物品可以随时使用"
	};
	
	/**
	 * Builds a fresh array on each call rather than at class load.
	 */
	public static void initAbout() {
		aboutInfo = new String[] {
			"游戏名称：示例游戏",
			"版本：1.0",
			"出品：示例公司",
			"客服电话：000-00000000"
		};
	}
}
