/*
 * Inserts three history rows through HistoryDb, deletes them by file id and reads what remains
 * through Host.history, which renders each row as key=value pairs. Two rows share the id "1.jpg".
 * The third id holds a quote and SQL text, and it must be stored and matched literally.
 */
package app.compress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class HistoryDbTest {

    @Test
    public void insertsRowsAndDeletesEveryRowOfAFileId() {
        HistoryDb history = new HistoryDb(RuntimeEnvironment.getApplication());
        history.insertRecord("1.jpg", "/a.jpg", "100", 40, 30, "/c/1.jpg", "50", 20, 15);
        history.insertRecord("1.jpg", "/b.jpg", "200", 40, 30, "/c/1.jpg", "60", 20, 15);
        history.insertRecord("2.jpg'; drop table data_table; --", "/d.jpg", "300", 4, 3, "/c/2.jpg", "70", 2, 1);
        // One delete removes both rows that share this id, so only the third row is left.
        history.deleteByFileId("1.jpg");
        assertEquals(Arrays.asList("file_id=2.jpg'; drop table data_table; -- original_path=/d.jpg original_size=300"
                        + " original_width=4 original_height=3 new_path=/c/2.jpg new_size=70 new_width=2 new_height=1"),
                Host.history(RuntimeEnvironment.getApplication()));
        history.deleteByFileId("2.jpg'; drop table data_table; --");
        assertEquals(0, Host.history(RuntimeEnvironment.getApplication()).size());
    }
}
