/*
 * Runs one test that drives a cloud-cached zone named Library through the public operations in a
 * fixed order and prints each result. The steps are: a bulk and a single upsert, filtered and
 * paged queries, the five aggregates, a delete, writes while the cloud is unreachable, a
 * transaction and a snapshot subscription. Every task is awaited with Tasks.await before the next
 * step starts, so each step sees the writes of the steps before it. The print helper copies a
 * snapshot's native object list into a Java list for output. The zone is closed only after the
 * listener is removed, because closeCloudDBZone refuses a zone with a live snapshot listener.
 */
package com.huawei.agconnect.cloud.database.example;

import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig;
import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.ListenerHandler;
import com.huawei.agconnect.cloud.database.NativeCore;
import com.huawei.agconnect.cloud.database.PrimaryKey;
import com.huawei.hmf.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Walks through every operation of the library on a zone of books, printing what each step returns.
 * Run it with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneExample {
    /**
     * Every query step except the unsynced reads and the subscription uses this cloud-only policy.
     */
    private static final CloudDBZoneQuery.CloudDBZoneQueryPolicy CLOUD =
            CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY;

    /**
     * The stored object type. Its table is its simple class name, Book, and its three non-static
     * fields, id, title and price, are the fields sent to the native core.
     */
    public static class Book extends CloudDBZoneObject {
        @PrimaryKey
        private Integer id;
        private String title;
        private Double price;

        /**
         * Leaves every field null, including the primary key, which generateDataMap would reject
         * on a write.
         */
        public Book() {
        }

        Book(int id, String title, double price) {
            this.id = id;
            this.title = title;
            this.price = price;
        }

        /**
         * Prints as id:title(price), for example 1:Dune(9.5).
         */
        @Override
        public String toString() {
            return id + ":" + title + "(" + price + ")";
        }
    }

    @Test
    public void run() throws Exception {
        // openCloudDBZone throws AGConnectCloudDBException if the native open returns a nonzero
        // code, so the test stops here when the zone cannot be opened.
        CloudDBZone zone = AGConnectCloudDB.openCloudDBZone(new CloudDBZoneConfig("Library",
                CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE));
        System.out.println("opened zone Library");
        // Prices 9.5, 4.0, 12.25 and 7.75. With Walden at 6.0 these are the five rows the queries
        // below work on, and index 1 is Emma.
        List<Book> books = Arrays.asList(new Book(1, "Dune", 9.5), new Book(2, "Emma", 4.0),
                new Book(3, "Ulysses", 12.25), new Book(4, "Beloved", 7.75));
        System.out.println("upserted list: " + Tasks.await(zone.executeUpsert(books)));
        System.out.println("upserted one: " + Tasks.await(zone.executeUpsert(new Book(5, "Walden", 6.0))));

        // The filter keeps 9.5, 12.25, 7.75 and 6.0. Sorting them descending and limiting to 3
        // should give Ulysses, Dune and Beloved.
        print("price > 5 by price desc, limit 3", Tasks.await(zone.executeQuery(CloudDBZoneQuery.where(Book.class)
                .greaterThan("price", 5.0).orderByDesc("price").limit(3), CLOUD)));
        // Emma, at price 4.0, is the cursor in ascending price order, so the two-row page should
        // start after 4.0 with Walden at 6.0 and Beloved at 7.75.
        print("page after Emma by price", Tasks.await(zone.executeQuery(CloudDBZoneQuery.where(Book.class)
                .orderByAsc("price").startAfter(books.get(1)).limit(2), CLOUD)));

        // One unfiltered query is reused for all five aggregates. With the prices 9.5, 4.0, 12.25,
        // 7.75 and 6.0, the sum is 39.5, the average 7.9, the maximum 12.25, the minimum 4.0 and
        // the count over id is 5.
        CloudDBZoneQuery<Book> all = CloudDBZoneQuery.where(Book.class);
        System.out.println("average price: " + Tasks.await(zone.executeAverageQuery(all, "price", CLOUD)));
        System.out.println("sum of prices: " + Tasks.await(zone.executeSumQuery(all, "price", CLOUD)));
        System.out.println("maximum price: " + Tasks.await(zone.executeMaximumQuery(all, "price", CLOUD)));
        System.out.println("minimum price: " + Tasks.await(zone.executeMinimalQuery(all, "price", CLOUD)));
        System.out.println("count of books: " + Tasks.await(zone.executeCountQuery(all, "id", CLOUD)));

        // Emma is removed before the offline steps, so the later reads see the other four books
        // plus Odyssey.
        System.out.println("deleted: " + Tasks.await(zone.executeDelete(books.get(1))));

        // With the cloud unreachable, the next upsert stays a pending local write, which
        // executeQueryUnsynced then lists.
        NativeCore.setCloudReachable(false);
        System.out.println("cloud off, upserted: " + Tasks.await(zone.executeUpsert(new Book(6, "Odyssey", 8.0))));
        print("unsynced", Tasks.await(zone.executeQueryUnsynced(CloudDBZoneQuery.where(Book.class))));
        // Reachability is restored before the second unsynced read, so the two reads show the
        // pending write before and after the cloud returns.
        NativeCore.setCloudReachable(true);
        print("unsynced after the cloud is back", Tasks.await(zone.executeQueryUnsynced(
                CloudDBZoneQuery.where(Book.class))));

        // The function reads Dune from the cloud, which also records it for verification. It
        // raises the price by 1, from 9.5 to 10.5, and stages the upsert. Returning true asks
        // runTransaction to apply the staged write.
        Boolean committed = Tasks.await(zone.runTransaction(transaction -> {
            Book dune = transaction.executeQuery(CloudDBZoneQuery.where(Book.class).equalTo("id", 1)).get(0);
            dune.price = dune.price + 1;
            transaction.executeUpsert(Collections.singletonList(dune));
            return true;
        }));
        print("transaction committed " + committed + ", Dune now", Tasks.await(zone.executeQuery(
                CloudDBZoneQuery.where(Book.class).equalTo("id", 1), CLOUD)));

        // The listener fires once at subscription and again after the 6.5 write. It is removed
        // before the 7.0 write, so that write is not delivered to it.
        ListenerHandler handler = zone.subscribeSnapshot(CloudDBZoneQuery.where(Book.class).equalTo("title", "Walden"),
                CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT,
                (snapshot, e) -> print("listener received", snapshot));
        Tasks.await(zone.executeUpsert(new Book(5, "Walden", 6.5)));
        handler.remove();
        Tasks.await(zone.executeUpsert(new Book(5, "Walden", 7.0)));
        System.out.println("listener removed before the last write");

        // Closing is allowed here only because the handler was removed above.
        AGConnectCloudDB.closeCloudDBZone(zone);
        System.out.println("closed zone Library");
    }

    /**
     * Copies the results by index, because CloudDBZoneObjectList is a native-backed list and not a
     * java.util.List.
     */
    private static void print(String step, CloudDBZoneSnapshot<Book> snapshot) {
        CloudDBZoneObjectList<Book> objects = snapshot.getSnapshotObjects();
        List<Book> result = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            result.add(objects.get(i));
        }
        System.out.println(step + ": " + result + " fromCloud=" + snapshot.isFromCloud()
                + " pendingWrites=" + snapshot.hasPendingWrites());
    }
}
