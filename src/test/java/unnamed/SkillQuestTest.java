/*
 * Exercises the skill upgrade page and the quest page of the panel by key presses on a fresh game.
 * Upgrade tests check money (500 at start) and the member's skill ids. Quest tests rebuild the
 * shown quest from the panel's tab, scroll offset and cursor, using the game's quest groups.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SkillQuestTest {
    private GameContext game;

    @Before
    public void newGame() throws Exception {
        game = Game.start();
    }

    @Test
    public void upgradePaysAndReplacesTheSkillByItsNextLevel() throws Exception {
        EquipPanel panel = Game.openPanel(3);
        Game.press(Canvas.FIRE); // into the list
        Game.press(Canvas.FIRE); // 剑气 1/3: the upgrade page
        Game.press(Canvas.FIRE); // upgrade for 100
        // The upgrade costs 100 (500 to 400), and the skill id becomes 102 both on the member and
        // in the panel's displayed list.
        assertEquals(400, game.world.money);
        assertEquals(102, Game.member(0).skills[0]);
        assertEquals(102, ((Item) ((Vector) Game.field(panel, "itemList")).elementAt(0)).id);
    }

    /** Opens the upgrade page of a member's skill and confirms it; the refusal must leave all as it was. */
    private void refused(int member, int row, String[] message) throws Exception {
        // The skills are copied before pressing so the refusal can be compared against them; only
        // the first two slots are checked afterwards.
        short[] skills = (short[]) Game.member(member).skills.clone();
        Game.press(Canvas.RIGHT, member);
        Game.press(Canvas.DOWN, row);
        Game.press(Canvas.FIRE);
        Game.press(Canvas.FIRE);
        assertEquals(1, game.world.menu.queue.count);
        assertEquals(message.length, ((Vector) Game.field(game.world.menu, "lines")).size());
        // The message must have exactly as many lines as expected, and its last line must match.
        assertEquals(message[message.length - 1], ((Vector) Game.field(game.world.menu, "lines")).lastElement());
        Game.press(Canvas.FIRE); // dismisses the message only
        Game.press(-7); // back to the list
        // Moving back by the same counts returns to member 0, row 0, which the next call's
        // relative moves depend on.
        Game.press(Canvas.UP, row);
        Game.press(Canvas.LEFT, member);
        assertEquals(500, game.world.money);
        assertEquals(skills[0], Game.member(member).skills[0]);
        assertEquals(skills[1], Game.member(member).skills[1]);
    }

    @Test
    public void upgradeRefusalsLeaveMoneyAndSkillsUntouched() throws Exception {
        Game.openPanel(3);
        Game.press(Canvas.FIRE);
        refused(0, 1, new String[]{"等级不足！", "需要8级"}); // 疾风斩's next level needs 8
        refused(1, 0, new String[]{"金钱不足！"}); // 回春术 costs 900
        refused(2, 1, new String[]{"已达到最高等级！"}); // 狮子吼 1/1
    }

    private String shownQuest(EquipPanel panel) throws Exception {
        int tab = ((Integer) Game.field(panel, "selectedPart")).intValue();
        // The visible row index plus the scroll offset gives the row within the tab's group, and
        // names are looked up through groups[tab][row].
        int row = ((Integer) Game.field(panel, "scrollOffset")).intValue()
                + ((Integer) Game.field(panel, "cursor")).intValue();
        return game.quests.names[game.quests.groups[tab][row]];
    }

    @Test
    public void questPageShowsTheQuestOfTheTabAndRow() throws Exception {
        EquipPanel panel = Game.openPanel(4);
        Game.press(Canvas.FIRE);
        assertEquals("初入江湖", shownQuest(panel));
        // Row 3 lies below the three visible rows, so the panel must raise its scroll offset for
        // the sum to reach it.
        Game.press(Canvas.DOWN, 3); // past the three visible rows: the list scrolls
        assertEquals("夜探古寺", shownQuest(panel));
        Game.press(Canvas.LEFT);
        assertEquals("奇石", shownQuest(panel));
        Game.press(Canvas.DOWN);
        assertEquals("醉道人", shownQuest(panel));
    }
}
