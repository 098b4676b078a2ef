/*
 * Checks that a new game starts on its field scene with audio track 1, that the panel opens in
 * mode 0 with at least two party members, and that leaving with -7 returns to the same scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void panelOpensFromTheFieldOnItsOverviewAndLeavesBackToIt() throws Exception {
        GameContext game = Game.start();
        assertSame(game.scene, Game.screen());
        assertEquals(1, game.audio.track);

        EquipPanel panel = Game.openPanel(0);
        assertEquals(Byte.valueOf((byte) 0), Game.field(panel, "mode"));
        assertTrue(game.world.party.size() >= 2);

        Game.press(Canvas.RIGHT);
        // RIGHT on the overview moves the strip index to 1; LEFT brings it back before -7 so that
        // the exit is taken from entry 0.
        assertEquals(Integer.valueOf(1), Game.field(panel, "menuIndex"));
        Game.press(Canvas.LEFT);
        Game.press(-7);
        assertSame(game.scene, Game.screen());
    }
}
