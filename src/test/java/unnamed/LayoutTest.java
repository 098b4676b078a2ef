/*
 * Checks that every anchor point and rectangle the panel reads from sprite animation 4 falls
 * inside a 240x320 screen when placed relative to the screen centre at 120,160.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LayoutTest {
    private static void onScreen(String what, int x, int y, int width, int height) {
        assertTrue(what + " at " + x + "," + y, x >= 0 && y >= 0 && x + width <= 240 && y + height <= 320);
    }

    /** Every point and rect index the panel reads exists and lies on the 240x320 screen. */
    @Test
    public void everyAnchorThePanelReadsLiesOnTheScreen() {
        SpriteAnim anim = new SpriteAnim("/system/ani/4.sp2", "/system/ani/4", true);
        // Indexed by action: how many points and how many rects the panel reads for each action.
        int[] points = {10, 14, 3, 3, 6, 3, 8, 6};
        int[] rects = {0, 0, 0, 3, 2, 2, 3, 1};
        // Where the member cards go: action 2's three, and the one card of actions 3, 4 and 5.
        int[][] cards = {{2, 0}, {2, 1}, {2, 2}, {3, 0}, {4, 3}, {5, 0}};
        for (int action = 0; action < points.length; ++action) {
            for (int i = 0; i < points[action]; ++i) {
                // Points of action 1 are offsets inside a member card, so they are checked once
                // against each card anchor in cards rather than against the centre alone.
                if (action != 1) {
                    onScreen("point " + action + "/" + i, 120 + anim.pointX(action, i), 160 + anim.pointY(action, i), 0, 0);
                    continue;
                }
                for (int c = 0; c < cards.length; ++c) {
                    onScreen("card point " + i, 120 + anim.pointX(cards[c][0], cards[c][1]) + anim.pointX(1, i),
                            160 + anim.pointY(cards[c][0], cards[c][1]) + anim.pointY(1, i), 0, 0);
                }
            }
            // A rect passes only when both its corner and its far edge (x + width, y + height)
            // stay within the screen.
            for (int i = 0; i < rects[action]; ++i) {
                onScreen("rect " + action + "/" + i, 120 + anim.rectX(action, i), 160 + anim.rectY(action, i),
                        anim.rectWidth(action, i), anim.rectHeight(action, i));
            }
        }
    }
}
