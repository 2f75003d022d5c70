/*
 * Exercises the database tasks against Robolectric's application. Each test starts by inserting
 * skins A, B (favourite) and C, then loads, pages, updates or clears them. Every task reports
 * through a callback. await turns that callback into a returned value by idling the main looper
 * one frame at a time until the value arrives.
 */
package skin.db.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.model.skin.Skin;
import support.Screens;
import support.Wait;

/** The database tasks the download, the lists and the favourites rest on. */
@RunWith(RobolectricTestRunner.class)
public class SkinTasksTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ArrayList<Skin> skins = new ArrayList<>(Arrays.asList(
                skin("A", false), skin("B", true), skin("C", false)));
        // Setup fails unless the insert task reports true.
        assertTrue(await(done -> new InsertSkinsTask(app, skins, done::accept).execute()));
    }

    @Test
    public void insertedSkinsLoadBackWholeAndByPage() {
        List<Skin> rows = rows();
        assertEquals(3, rows.size());
        Skin b = rows.get(1);
        // The row's fields follow the constructor arguments: B's title, then tB, iB and rB, and
        // favourite true from the flag 1.
        assertEquals(Arrays.asList("B", "tB", "iB", "rB", true),
                Arrays.asList(b.title, b.text, b.image, b.resource, b.favorite));
        assertEquals(Arrays.asList(false, true, false), Screens.favourites(rows));

        // With three rows, execute(2, 1) gives the rows at indexes 1 and 2, and execute(20, 3)
        // gives none. This fits a page size followed by a starting offset.
        List<Skin> page = await(done -> new LoadSkinsPageTask(app, done::accept).execute(2, 1));
        assertEquals(Arrays.asList(rows.get(1).id, rows.get(2).id),
                Arrays.asList(page.get(0).id, page.get(1).id));
        assertEquals(2, page.size());
        assertEquals(0, this.<List<Skin>>await(
                done -> new LoadSkinsPageTask(app, done::accept).execute(20, 3)).size());
    }

    @Test
    public void favouriteUpdatesWriteOnlyTheirRows() {
        List<Skin> rows = rows();
        Skin a = rows.get(0);
        // Only the in-memory flag changes here. UpdateFavoriteTask writes it for this row, and a
        // fresh load then shows A and B as favourites.
        a.setFavorite(true);
        assertTrue(await(done -> new UpdateFavoriteTask(app, done::accept).execute(a)));
        assertEquals(Arrays.asList(true, true, false), Screens.favourites(rows()));

        // B is marked selected, then UpdateFavoritesTask runs over A and B with false. Only the
        // selected B comes back changed and loses its flag, while A stays a favourite.
        rows.get(1).setSelected(true);
        List<Skin> changed = await(done -> new UpdateFavoritesTask(
                app, rows.subList(0, 2), done::accept).execute(false));
        assertEquals(1, changed.size());
        assertEquals(rows.get(1).id, changed.get(0).id);
        assertEquals(Arrays.asList(true, false, false), Screens.favourites(rows()));
    }

    @Test
    public void clearEmptiesTheTable() {
        assertTrue(await(done -> new ClearSkinsTask(app, done::accept).execute()));
        assertEquals(0, rows().size());
    }

    private List<Skin> rows() {
        return await(done -> new LoadSkinsTask(app, done::accept).execute());
    }

    /**
     * The start function receives a setter as the task's callback. Wait.until then idles the
     * looper until a non-null value is set and throws after 10 s. A callback that delivers null
     * therefore ends in that timeout.
     */
    private <T> T await(Consumer<Consumer<T>> start) {
        AtomicReference<T> result = new AtomicReference<>();
        start.accept(result::set);
        Wait.until(() -> result.get() != null);
        return result.get();
    }

    private static Skin skin(String title, boolean favourite) {
        // Text, image and resource are built from the title with the prefixes t, i and r, so B
        // gives tB, iB and rB. The favourite flag is stored as 1 or 0.
        return new Skin(0, title, "t" + title, "i" + title, "r" + title, favourite ? 1 : 0);
    }
}
