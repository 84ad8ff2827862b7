/*
 * Tests DBManager, which stores HistoryEntity rows, each with a name and a module, and queries
 * them by module. Each test opens its own DBManager on the App context and checks both the rows
 * returned and their order.
 */
package com.melvodor.client.android.database;

import static org.junit.Assert.assertEquals;

import com.melvodor.client.android.base.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search history each search screen keeps under its module.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Stores one history row for the given module.
     */
    private static void add(DBManager db, String name, String module) {
        HistoryEntity entity = new HistoryEntity();
        entity.setName(name);
        entity.setModule(module);
        db.add(entity);
    }

    /**
     * Collects names in query order, so one list assert checks both the content and the order.
     */
    private static List<String> names(List<HistoryEntity> list) {
        List<String> names = new ArrayList<>();
        for (HistoryEntity e : list) {
            names.add(e.getName());
        }
        return names;
    }

    @Test
    public void aModuleShowsItsSevenLatestWordsNewestFirst() {
        DBManager db = new DBManager(App.getInstance());
        // Nine words in module "6", more than one query returns.
        for (int i = 1; i <= 9; i++) {
            add(db, "word" + i, "6");
        }
        add(db, "printer", "2");

        // query returns at most seven rows, newest first: word9 down to word3, with word1 and
        // word2 left out. Rows from module "2" are not included.
        assertEquals(List.of("word9", "word8", "word7", "word6", "word5", "word4", "word3"), names(db.query("6")));
        assertEquals(List.of("printer"), names(db.query("2")));
        // A module with no rows gives an empty list.
        assertEquals(List.of(), names(db.query("5")));
    }

    @Test
    public void deletingOneWordRemovesItEverywhereAndClearingAModuleEmptiesIt() {
        DBManager db = new DBManager(App.getInstance());
        add(db, "desk", "6");
        add(db, "chair", "6");
        add(db, "desk", "2");

        // deleteOne matches by name in every module, so "desk" goes from both "6" and "2".
        db.deleteOne("desk");
        assertEquals(List.of("chair"), names(db.query("6")));
        assertEquals(List.of(), names(db.query("2")));

        // What the search screen checks after clearing its history.
        db.delete("6");
        assertEquals(List.of(), names(db.query("6")));
        // A new DBManager reads the same store, so the clear has been written.
        assertEquals(List.of(), names(new DBManager(App.getInstance()).query("6")));
    }

    @Test
    public void aWordSearchedAfterClearingIsKept() {
        DBManager db = new DBManager(App.getInstance());
        add(db, "desk", "3");
        db.delete("3");
        add(db, "lamp", "3");
        // Deleting a name that was already cleared leaves the newer word alone.
        db.deleteOne("desk");
        assertEquals(List.of("lamp"), names(db.query("3")));
    }
}
