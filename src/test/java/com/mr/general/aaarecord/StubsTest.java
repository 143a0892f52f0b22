package com.mr.general.aaarecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.mr.general.aaarecord.bean.RecFile;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.List;

public class StubsTest extends AppTest {

    @Test
    public void savedRowsComeBackAndUpdateAndDeleteActOnOneRowOnly() throws Exception {
        RecFile first = recording("First", "2026-01-01_10:00:00", "00:00:01", "0.1MB", 1);
        RecFile second = recording("Second", "2026-01-02_10:00:00", "00:00:02", "0.2MB", 2);
        assertTrue(second.getId() > first.getId());
        List<RecFile> rows = DataSupport.findAll(RecFile.class);
        assertEquals(2, rows.size());
        assertEquals(first.getId(), rows.get(0).getId());
        assertEquals("2026-01-01_10:00:00", rows.get(0).getWhen());
        assertEquals(2, rows.get(1).getIndex());
        assertEquals(second.getPath(), rows.get(1).getPath());

        ContentValues values = new ContentValues();
        values.put("name", "Renamed");
        assertEquals(1, DataSupport.update(RecFile.class, values, first.getId()));
        assertEquals(1, DataSupport.delete(RecFile.class, second.getId()));
        rows = DataSupport.findAll(RecFile.class);
        assertEquals(1, rows.size());
        assertEquals("Renamed", rows.get(0).getName());
        assertEquals("0.1MB", rows.get(0).getSize());
    }
}
