/*
 * Checks CssColor's parsing of hex, rgb, rgba, hsl and named values, along with its dark and warm
 * tests. It also checks DataBundle equality and TagDatabase's team table. The colour tests are
 * static calls; the team test builds its own TagDatabase on the Robolectric application.
 */
package com.renvetro.everiosync4moverio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvetro.everiosync4moverio.platform.data.CssColor;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.database.TagDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** CssColor's parse rules, DataBundle's equality and the team database the board and the team list read. */
@RunWith(RobolectricTestRunner.class)
public class TagDataTest {

    @Test
    public void cssColourValuesAndNamesParse() {
        // Three-digit hex doubles each digit and gets full alpha, so #f80 gives 0xffff8800.
        // Surrounding spaces and upper case are accepted as well.
        assertEquals(0xffff8800, CssColor.parseColor("#f80"));
        assertEquals(0xffff8800, CssColor.parseColor(" #FF8800 "));
        assertEquals(0xffff8800, CssColor.parseColor("rgb(255, 136, 0)"));
        assertEquals(0xffff0000, CssColor.parseColor("rgb(100%, 0%, 0%)"));
        // Channels outside 0 to 255 are clamped: 300 becomes 255 and -5 becomes 0.
        assertEquals(0xffff0000, CssColor.parseColor("rgb(300, -5, 0)"));
        // The rgba alpha of 0.5 ends up as 0x80 in the top byte.
        assertEquals(0x800000ff, CssColor.parseColor("rgba(0, 0, 255, 0.5)"));
        assertEquals(0xff00ff00, CssColor.parseColor("hsl(120, 100%, 50%)"));
        // A hue of 360 lands on red just as 0 does, and 25% lightness halves full red to 0x80.
        assertEquals(0xff800000, CssColor.parseColor("hsl(360, 100%, 25%)"));
        // Names match regardless of case, and transparent is all zero, alpha included.
        assertEquals(0xff000080, CssColor.parseColor("NavY"));
        assertEquals(0, CssColor.parseColor("transparent"));
        // Every recommended name must parse without throwing.
        for (String name : CssColor.getRecommendColorNames()) {
            CssColor.parseColor(name);
        }
    }

    @Test
    public void nullOrUnknownColoursThrowIllegalArgument() {
        // Null and the empty string fail like the other values. The rest cover a wrong hex length,
        // bad hex digits, a wrong argument count for rgb or rgba, hsl values without percent signs
        // and an unknown name.
        String[] bad = {null, "", "#12", "#ggg", "#1234567", "rgb(1, 2)", "rgba(1, 2, 3)", "rgb(1, 2, 3, 1)",
                "hsl(120, 100, 50)", "darkish"};
        for (String value : bad) {
            try {
                CssColor.parseColor(value);
                fail(value);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void darkAndWarmColours() {
        assertTrue(CssColor.isDark(CssColor.parseColor("navy")));
        assertFalse(CssColor.isDark(CssColor.parseColor("yellow")));
        assertTrue(CssColor.isWarm(CssColor.parseColor("red")));
        assertFalse(CssColor.isWarm(CssColor.parseColor("blue")));
        assertFalse(CssColor.isWarm(CssColor.parseColor("gray")));
    }

    @Test
    public void teamsStartWithTwoAndKeepTheirPlaceAndUniqueNames() throws IOException {
        TagDatabase db = new TagDatabase(RuntimeEnvironment.getApplication());
        // A new database starts with Home, coloured red, followed by Visitor.
        assertArrayEquals(new String[] {"Home", "Visitor"}, db.getTeamNames());
        assertEquals("red", db.getTeam("Home").color);

        TagDatabase.Team team = new TagDatabase.Team();
        team.name = "Eagles";
        team.color = "green";
        db.insertTeam(team);
        try {
            // A second team with a name already taken is refused with an IOException.
            db.insertTeam(team.copy());
            fail("a second Eagles");
        } catch (IOException expected) {
        }
        team.name = "Hawks";
        // Renaming Home to Hawks keeps the team in first place instead of moving it to the end.
        db.updateTeam(team, "Home");
        assertArrayEquals(new String[] {"Hawks", "Visitor", "Eagles"}, db.getTeamNames());
        assertEquals("green", db.getTeam("Hawks").color);
        db.deleteTeam("Visitor");
        assertNull(db.getTeam("Visitor"));
        assertArrayEquals(new String[] {"Hawks", "Eagles"}, db.getTeamNames());
    }

    @Test
    public void dataBundlesHoldingTheSameValuesAreEqual() {
        DataBundle a = new DataBundle();
        a.putString("names.1", "Eagles");
        a.putIntArray("gids", new int[] {1, 2});
        // Equality compares contents, so a bundle and its copy are equal and share a hash.
        // Changing one element of an int array breaks the equality.
        DataBundle b = new DataBundle(a);
        assertEquals(a, a);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.putIntArray("gids", new int[] {1, 3});
        assertNotEquals(a, b);
    }
}
