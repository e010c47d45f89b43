/*
 * Checks FavoriteStore rules. Favourites are stored once per picture and counted on the test
 * server. Category favourite counts match whole category strings. A removed known category stays
 * unchosen after a restart. isNewComerListNew is checked against the ids kept in the NEWCOMER_TEMP
 * Realm.
 */
package com.solletro.whb.rules;

import com.solletro.whb.AppHost;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Objects.PicObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules under J7, J10, J13: favourites, chosen and known categories, the newcomer "new" verdict. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Test
    public void favouriteIsAddedOnceCountedOnTheServerAndRemovedWithAllItsRows() throws Exception {
        AppHost.start();
        PicObject pic = ThreadPoolAndBase.mainList.get(0);
        assertFalse(FavoriteStore.isPicFavorite(pic));
        FavoriteStore.addPicToFavorites(pic);
        // The second add leaves one stored row, yet the server counter is expected to reach 2, so
        // each call reports to the server.
        FavoriteStore.addPicToFavorites(pic);
        assertTrue(FavoriteStore.isPicFavorite(pic));
        assertEquals(1, FavoriteStore.getFavorites().stream().filter(p -> p.getId() == pic.getId()).count());
        AppHost.waitFor("favourite counters", 20000, () -> AppHost.server.count("Favorites", pic.getId()) == 2);
        PicObject twelveAndFive = new PicObject(7, pic.getUrl(), "x.png", Arrays.asList("12", "5"), "", "", false, 0, 0);
        FavoriteStore.addPicToFavorites(twelveAndFive);
        // The picture has categories "12" and "5". A count of 0 for "2" shows that matching uses
        // the whole string, not a substring.
        assertEquals(0, FavoriteStore.getFavoritesByCategory("2"));
        assertEquals(1, FavoriteStore.getFavoritesByCategory("12"));
        FavoriteStore.removePicFromFavorites(twelveAndFive);
        FavoriteStore.removePicFromFavorites(pic);
        assertFalse(FavoriteStore.isPicFavorite(pic));
        // After both removals no favourite remains, including the row for the two-category
        // picture.
        assertTrue(FavoriteStore.getFavorites().isEmpty());
    }

    @Test
    public void removedKnownCategoryStaysUnchosenOnTheNextStart() throws Exception {
        AppHost.start();
        for (int id : new int[]{1, 2, 3, 4, 5, 11}) {
            assertTrue(FavoriteStore.isCatinList(id));
            assertTrue(FavoriteStore.isCategoryKnown(id));
        }
        // Id 99 was never seen, so it is neither known nor chosen.
        assertFalse(FavoriteStore.isCategoryKnown(99));
        FavoriteStore.removeCategoryFromList(1);
        assertFalse(FavoriteStore.isCatinList(1));
        // A second start must not add category 1 back, because it is known and was unchosen by the
        // user.
        AppHost.start();
        assertFalse(FavoriteStore.isCatinList(1));
        assertEquals(Arrays.asList("space", "cities", "animals", "abstract", "sexy"), names());
        FavoriteStore.addCategoryToList(1);
        FavoriteStore.addCategoryToList(1);
        ThreadPoolAndBase.createUserCategories();
        // Adding twice and rebuilding lists "nature" once, in second place after "space".
        assertEquals(Arrays.asList("space", "nature", "cities", "animals", "abstract", "sexy"), names());
        FavoriteStore.removeCategoryFromList(1);
        assertFalse(FavoriteStore.isCatinList(1));
    }

    private static java.util.List<String> names() {
        return ThreadPoolAndBase.user_categories.stream().map(Category_simple::getName).collect(Collectors.toList());
    }

    @Test
    public void newcomerListIsNewWhenNothingIsStoredOrAStoredIdIsGone() {
        // Clears the stored newcomer ids so the test starts with an empty store.
        Realm.getInstance(new RealmConfiguration.Builder().name("NEWCOMER_TEMP").build()).deleteAll();
        assertTrue(FavoriteStore.isNewComerListNew(new ArrayList<>(Arrays.asList(1, 2))));
        // With nothing stored, the list counts as new each time, so the check alone stores
        // nothing.
        assertTrue(FavoriteStore.isNewComerListNew(new ArrayList<>(Arrays.asList(1, 2))));
        FavoriteStore.addNewComerTemp(1);
        FavoriteStore.addNewComerTemp(2);
        // Stored ids 1 and 2 are both in the list, so it is not new.
        assertFalse(FavoriteStore.isNewComerListNew(new ArrayList<>(Arrays.asList(1, 2, 3))));
        assertTrue(FavoriteStore.isNewComerListNew(new ArrayList<>(Arrays.asList(2, 3))));
        // The same list right after a "new" verdict is not new, so that verdict replaced the
        // stored ids with 2 and 3. Dropping 2 then makes the list new again.
        assertFalse(FavoriteStore.isNewComerListNew(new ArrayList<>(Arrays.asList(2, 3))));
        assertTrue(FavoriteStore.isNewComerListNew(new ArrayList<>(Arrays.asList(3))));
    }
}
