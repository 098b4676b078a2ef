/*
 * Drives the equipment and item panels through real key presses on a freshly started game, then
 * checks each member's stats, equipped slots and bag counts. Each test starts a new game in
 * newGame, so every one begins from the same party and bag: for example, 金创药 starts at 5 and 回气丹
 * at 3. Refusals are checked by the message queue count, and by the fact that the key which
 * dismisses a message does nothing else.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class EquipmentTest {
    private GameContext game;

    @Before
    public void newGame() throws Exception {
        game = Game.start();
    }

    private String[] markers(EquipPanel panel) throws Exception {
        return (String[]) Game.field(panel, "statDiffs");
    }

    @Test
    public void equipSwapsThePieceWithTheBagAndUnequipPutsItBack() throws Exception {
        Equipment hero = Game.member(0);
        EquipPanel panel = Game.openPanel(1);
        Game.press(Canvas.FIRE); // focus on the parts
        Game.press(Canvas.FIRE); // part 0, the weapon: 铁剑 (攻击+5) is on
        Game.press(Canvas.DOWN); // 青锋剑: 攻击+9, 防御-2
        // The difference markers are read before the second FIRE, so the panel computes them while
        // the cursor only rests on a candidate, without equipping it.
        assertEquals(";", markers(panel)[2]);
        assertEquals("<", markers(panel)[3]);
        Game.press(Canvas.FIRE);
        assertEquals(12, hero.equipped[0]);
        assertEquals(9, hero.getStat(6, 3));
        assertEquals(-2, hero.getStat(7, 3));
        // The swap moves the old piece back to the bag and takes the new one out: 青锋剑 (id 12) goes
        // from 1 to 0 and 铁剑 (id 11) from 0 to 1.
        assertEquals(0, ItemUtil.find(12).count);
        assertEquals(1, ItemUtil.find(11).count);

        Game.press(Canvas.FIRE); // part 0 again
        Game.press(Canvas.FIRE); // 卸下装备
        assertEquals(0, hero.equipped[0]);
        assertEquals(0, hero.getStat(6, 3));
        assertEquals(0, hero.getStat(7, 3));
        assertEquals(1, ItemUtil.find(12).count);
    }

    @Test
    public void healthStaysWithinTheMaximumThatASwapOrUnequipLowers() throws Exception {
        Equipment monk = Game.member(1); // 130 of 130 HP in 皮甲 (生命上限+30)
        Game.openPanel(1);
        Game.press(Canvas.FIRE);
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.DOWN); // part 1, the armour
        Game.press(Canvas.FIRE);
        Game.press(Canvas.DOWN); // 布衣: 生命上限+20
        Game.press(Canvas.FIRE);
        // Going from +30 to +20 lowers the maximum from 130 to 120, and the current HP of 130 is
        // clamped down with it. Unequipping then leaves the base of 100 for both.
        assertEquals(120, monk.getStat(2, 3));
        assertEquals(120, monk.getStat(3, 0));

        Game.press(Canvas.DOWN);
        // Here FIRE opens the part and FIRE again picks the unequip row that the DOWN press moved
        // to.
        Game.press(Canvas.FIRE, 2); // 卸下装备
        assertEquals(100, monk.getStat(2, 3));
        assertEquals(100, monk.getStat(3, 0));
    }

    @Test
    public void potionHealsTheChosenMemberUpToTheMaximumAndLeavesTheBag() throws Exception {
        Equipment hero = Game.member(0); // 70 of 120 HP
        Game.openPanel(2);
        Game.press(Canvas.FIRE, 2); // into the consumables
        Game.press(Canvas.FIRE); // 金创药, +60 HP
        // 70 + 60 would be 130, so the result is capped at the maximum of 120, and one 金创药 leaves
        // the bag (5 to 4).
        assertEquals(120, hero.getStat(3, 0));
        assertEquals(4, ItemUtil.find(1).count);
    }

    @Test
    public void equipRefusalsShowTheirMessageWhichTakesTheNextKey() throws Exception {
        Equipment hero = Game.member(0);
        EquipPanel panel = Game.openPanel(1);
        Game.press(Canvas.FIRE);
        Game.press(Canvas.FIRE);
        Game.press(Canvas.DOWN, 3); // 铁扇, for another profession
        Game.press(Canvas.FIRE);
        assertEquals(1, game.world.menu.queue.count);
        Game.press(Canvas.UP); // only dismisses the message
        assertEquals(0, game.world.menu.queue.count);
        // The cursor is still on row 3, which shows that the UP press was used up by the message.
        assertEquals(Integer.valueOf(3), Game.field(panel, "cursor"));
        assertEquals(11, hero.equipped[0]);

        Game.press(Canvas.UP); // 玄铁重剑, level 10
        Game.press(Canvas.FIRE);
        assertEquals(1, game.world.menu.queue.count);
        // Negative codes are passed to the canvas as raw soft keys rather than mapped through
        // getKeyCode. Whatever -7 does here, the level 10 piece must stay in the bag and attack
        // keeps 铁剑's +5.
        Game.press(-7);
        assertEquals(11, hero.equipped[0]);
        assertEquals(1, ItemUtil.find(13).count);
        assertEquals(5, hero.getStat(6, 3));
    }

    @Test
    public void membersWithFullHealthOrEnergyRefuseTheirItem() throws Exception {
        Game.openPanel(2);
        Game.press(Canvas.FIRE, 2); // into the consumables
        Game.press(Canvas.RIGHT); // member 2: HP and energy full
        Game.press(Canvas.FIRE); // 金创药
        Game.press(-6);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE); // 回气丹
        // Both counts are unchanged. Only one message is left queued because -6 dismissed the
        // first refusal and the second one is still showing.
        assertEquals(5, ItemUtil.find(1).count);
        assertEquals(3, ItemUtil.find(2).count);
        assertEquals(1, game.world.menu.queue.count);
    }

    @Test
    public void disabledMemberTakesOnlyTheRevivingItem() throws Exception {
        Equipment fallen = Game.member(2);
        Game.openPanel(2);
        Game.press(Canvas.FIRE, 2); // into the consumables
        Game.press(Canvas.LEFT); // member 3, down with 0 HP
        Game.press(Canvas.FIRE); // 金创药
        // Ordinary healing is refused while the member is disabled, so HP stays 0. Only the
        // reviving item both lifts the flag and adds its 50 HP.
        assertEquals(0, fallen.getStat(3, 0));
        Game.press(-6);
        Game.press(Canvas.DOWN, 3);
        Game.press(Canvas.FIRE); // 续命散: +50 HP, revives
        assertFalse(fallen.disabled);
        assertEquals(50, fallen.getStat(3, 0));
        assertEquals(0, ItemUtil.find(4).count);
    }

    @Test
    public void partyItemTreatsEveryMemberForOneUnit() throws Exception {
        Game.openPanel(2);
        Game.press(Canvas.FIRE, 2); // into the consumables
        Game.press(Canvas.DOWN, 2);
        Game.press(Canvas.FIRE); // 大还丹: +80 HP, +40 energy to all
        // One 大还丹 treats all three members: 70 + 80 is capped at 120, the full member stays at
        // 130, and the fallen member goes from 0 to 80. The count drops only from 2 to 1.
        assertEquals(120, Game.member(0).getStat(3, 0));
        assertEquals(60, Game.member(0).getStat(5, 0));
        assertEquals(130, Game.member(1).getStat(3, 0));
        assertEquals(80, Game.member(2).getStat(3, 0));
        assertEquals(1, ItemUtil.find(3).count);
    }
}
