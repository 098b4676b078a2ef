/*
 * Runs the panel's system menu (entry 5) on a fresh game: save and load, the volume page, help and
 * quit. Before each test the menu is opened with its cursor on the first command, and command
 * moves down from there. Load is checked by changing many kinds of state after a save and
 * expecting all of them back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SystemTest {
    private GameContext game;
    private EquipPanel panel;

    @Before
    public void systemMenu() throws Exception {
        game = Game.start();
        panel = Game.openPanel(5);
        Game.press(Canvas.FIRE);
    }

    /**
     * Moves relative to the top row, so it is correct only while the cursor has not been moved by
     * an earlier command.
     */
    private void command(int index) throws Exception {
        Game.press(Canvas.DOWN, index);
        Game.press(Canvas.FIRE);
    }

    private Object mode() throws Exception {
        return Game.field(panel, "mode");
    }

    @Test
    public void loadBringsTheSavedGameBackOnTheField() throws Exception {
        command(0);
        assertEquals(1, game.world.menu.queue.count);
        Game.press(Canvas.FIRE);
        // After the save, money, scene id, the disabled flag, the weapon, the potion count (5
        // minus 5) and a quest flag are each changed, so that load has to restore every one.
        game.world.money = 1;
        game.scene.id = 7;
        Game.member(0).disabled = true;
        Game.member(0).equip(ItemUtil.find(12), true);
        ItemUtil.addItem(1, -5);
        game.quests.done[1] = 1;

        command(1);
        assertSame(game.scene, Game.screen());
        assertEquals(500, game.world.money);
        assertEquals(1, game.scene.id);
        assertFalse(Game.member(0).disabled);
        assertEquals(11, Game.member(0).equipped[0]);
        assertEquals(5, Game.member(0).getStat(6, 3));
        assertEquals(1, ItemUtil.find(12).count);
        assertEquals(5, ItemUtil.find(1).count);
        assertEquals(0, game.quests.done[1]);
    }

    @Test
    public void loadWithNoSaveLeavesTheGameAsItIs() throws Exception {
        game.world.money = 1;
        Equipment hero = Game.member(0);
        command(1);
        assertSame(game.scene, Game.screen());
        assertEquals(1, game.world.money);
        // With no save, the party is not rebuilt: the same member object stays in place and money
        // keeps the changed value of 1.
        assertSame(hero, Game.member(0));
    }

    @Test
    public void volumePageConfirmKeepsAndCancelRestores() throws Exception {
        int volume = Draw.volume;
        command(2);
        // Pressing LEFT once per volume step brings the volume to 0, which also mutes the audio.
        // Cancelling with -7 puts back both the old volume and the sound.
        Game.press(Canvas.LEFT, volume);
        assertEquals(0, Draw.volume);
        assertTrue(game.audio.isMuted());
        Game.press(-7);
        assertEquals(volume, Draw.volume);
        assertFalse(game.audio.isMuted());
        assertEquals(Byte.valueOf((byte) 5), mode());

        // FIRE reopens the volume page, since the cursor is still on that row. One RIGHT then
        // confirming keeps volume + 1 and stays in mode 5.
        Game.press(Canvas.FIRE);
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.FIRE);
        assertEquals(volume + 1, Draw.volume);
        assertEquals(Byte.valueOf((byte) 5), mode());
    }

    @Test
    public void helpWaitsForAKeyAndReturnsToTheMenu() throws Exception {
        command(3);
        assertEquals(1, game.world.menu.queue.count);
        Game.press(Canvas.UP);
        assertEquals(0, game.world.menu.queue.count);
        // The menu row is still 3, read from scrollOffset, so the UP press only closed the help
        // text.
        assertEquals(Integer.valueOf(3), Game.field(panel, "scrollOffset"));
    }

    @Test
    public void quitAsksThenEndsTheMidlet() throws Exception {
        command(4);
        // Cancelling the question stays in the menu with the MIDlet still running. Only FIRE
        // followed by -6 ends it.
        Game.press(-7);
        assertEquals(Byte.valueOf((byte) 5), mode());
        assertNotNull(MIDletBridge.getMIDletContext(game));
        Game.press(Canvas.FIRE);
        Game.press(-6);
        assertNull(MIDletBridge.getMIDletContext(game));
        // Clearing the static game keeps the next start from calling quit on a MIDlet that has
        // already ended.
        Game.game = null;
    }
}
