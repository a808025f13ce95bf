/*
 * Exercises runTransaction and subscribeSnapshot on the same four-employee zone CloudDBZoneTest
 * builds, checking results with its cloud-only query helper. Each snapshot delivered is turned
 * into its id list and put on the received queue, so a test polls the queue, waiting up to five
 * seconds, to see each delivery in order, and a null poll shows that none came. A write brings a
 * fresh full result whenever the object matches the subscription before or after it.
 */
package com.huawei.agconnect.cloud.database;

import static com.huawei.agconnect.cloud.database.CloudDBZoneTest.CLOUD;
import static com.huawei.agconnect.cloud.database.CloudDBZoneTest.DEFAULT;
import static com.huawei.agconnect.cloud.database.CloudDBZoneTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.huawei.hmf.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Transactions and snapshot subscriptions on an open cloud-cache zone.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionAndSnapshotTest {
    /**
     * The listener may run on another thread than the test, so a thread-safe blocking queue
     * carries the id lists across.
     */
    private final BlockingQueue<List<Integer>> received = new LinkedBlockingQueue<>();
    private CloudDBZone zone;

    @Before
    public void setUp() throws Exception {
        zone = CloudDBZoneTest.openWithStaff();
    }

    private static CloudDBZoneQuery<Employee> byId(int id) {
        return CloudDBZoneQuery.where(Employee.class).equalTo("id", id);
    }

    private Employee read(int id) throws Exception {
        return Tasks.await(zone.executeQuery(byId(id), CLOUD)).getSnapshotObjects().get(0);
    }

    private ListenerHandler subscribe(CloudDBZoneQuery<Employee> query) throws Exception {
        // Only the snapshot is used; the exception argument is ignored, so the tests expect every
        // delivery to succeed.
        return zone.subscribeSnapshot(query, DEFAULT,
                (snapshot, e) -> received.add(CloudDBZoneTest.ids(snapshot)));
    }

    @Test
    public void transactionReadsAndWrites() throws Exception {
        // Reads and writes go through the transaction object, and returning true commits them
        // together: Ann's age 30 becomes 31, and Bob is deleted.
        assertTrue(Tasks.await(zone.runTransaction(transaction -> {
            Employee ann = transaction.executeQuery(byId(1)).get(0);
            ann.age = ann.age + 1;
            transaction.executeUpsert(Collections.singletonList(ann));
            transaction.executeDelete(Collections.singletonList(new Employee(2, "", 0, 0)));
            return true;
        })));
        assertEquals(31, (int) read(1).age);
        assertEquals(Arrays.asList(1, 3, 4), query(zone, CloudDBZoneQuery.where(Employee.class)));
    }

    @Test
    public void changedReadRunsTheFunctionAgainAndTheSecondAttemptCommits() throws Exception {
        // On the first attempt the function writes Ann straight through the zone after the
        // transaction has read her, so the commit conflicts and the function runs again. The
        // second attempt reads age 60 and salary 10.5 and doubles the salary to 21.0. The counter
        // proves exactly two attempts, and the direct write's age survives.
        AtomicInteger attempts = new AtomicInteger();
        assertTrue(Tasks.await(zone.runTransaction(transaction -> {
            Employee ann = transaction.executeQuery(byId(1)).get(0);
            if (attempts.incrementAndGet() == 1) {
                try {
                    Tasks.await(zone.executeUpsert(new Employee(1, "Ann", 60, 10.5)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            ann.salary = ann.salary * 2;
            transaction.executeUpsert(Collections.singletonList(ann));
            return true;
        })));
        assertEquals(2, attempts.get());
        Employee ann = read(1);
        assertEquals(60, (int) ann.age);
        assertEquals(21.0, ann.salary, 0);
    }

    @Test
    public void functionReturningFalseWritesNothing() throws Exception {
        // Returning false drops the transaction's writes, and the task's result is false.
        assertFalse(Tasks.await(zone.runTransaction(transaction -> {
            transaction.executeUpsert(Collections.singletonList(new Employee(9, "Ida", 20, 1.0)));
            return false;
        })));
        assertEquals(Arrays.asList(1, 2, 3, 4), query(zone, CloudDBZoneQuery.where(Employee.class)));
    }

    @Test
    public void subscriptionSeesMatchingWritesUntilRemoved() throws Exception {
        // The first delivery is the initial result, ids 1 and 3 (age 30). While a subscription is
        // active, closing the zone throws.
        ListenerHandler handler = subscribe(CloudDBZoneQuery.where(Employee.class).equalTo("age", 30));
        assertEquals(Arrays.asList(1, 3), received.poll(5, TimeUnit.SECONDS));
        assertThrows(IllegalArgumentException.class, () -> AGConnectCloudDB.closeCloudDBZone(zone));

        Tasks.await(zone.executeUpsert(new Employee(5, "Eve", 30, 1.0)));
        assertEquals(Arrays.asList(1, 3, 5), received.poll(5, TimeUnit.SECONDS));
        // Fay, aged 31, matches neither before nor after her write, so she brings no delivery; the
        // next poll therefore sees the transaction's delete of Cid.
        Tasks.await(zone.executeUpsert(new Employee(6, "Fay", 31, 1.0)));
        Tasks.await(zone.runTransaction(transaction -> {
            transaction.executeDelete(Collections.singletonList(new Employee(3, "Cid", 30, 30.25)));
            return true;
        }));
        assertEquals(Arrays.asList(1, 5), received.poll(5, TimeUnit.SECONDS));

        // After remove, a matching write delivers nothing, which the short poll confirms, and the
        // zone can then be closed.
        handler.remove();
        Tasks.await(zone.executeUpsert(new Employee(7, "Gus", 30, 1.0)));
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
        AGConnectCloudDB.closeCloudDBZone(zone);
    }

    @Test
    public void writeThatTakesAnObjectOutOfTheResultReachesTheSubscription() throws Exception {
        subscribe(CloudDBZoneQuery.where(Employee.class).equalTo("age", 30));
        assertEquals(Arrays.asList(1, 3), received.poll(5, TimeUnit.SECONDS));
        // Ann at age 31 no longer matches, but her stored row did, so the subscription is told and
        // receives just 3. Deleting Cid then delivers an empty list rather than nothing.
        Tasks.await(zone.executeUpsert(new Employee(1, "Ann", 31, 10.5)));
        assertEquals(Collections.singletonList(3), received.poll(5, TimeUnit.SECONDS));
        Tasks.await(zone.executeDelete(new Employee(3, "", 0, 0)));
        assertEquals(Collections.emptyList(), received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void subscriptionTakesOneToFiveEqualToConditionsOnNonTextFields() {
        // A subscription needs one to five equalTo conditions and none on a Text field. No
        // condition, six conditions, a non-equalTo condition and equalTo on Text are each refused
        // before any listener is kept, so nothing arrives and the zone has no snapshot.
        List<CloudDBZoneQuery<Employee>> invalid = Arrays.asList(CloudDBZoneQuery.where(Employee.class),
                CloudDBZoneQuery.where(Employee.class).equalTo("id", 1).equalTo("age", 1).equalTo("name", "a")
                        .equalTo("salary", 1.0).equalTo("badge", 1L).equalTo("active", true),
                CloudDBZoneQuery.where(Employee.class).equalTo("id", 1).greaterThan("age", 1),
                CloudDBZoneQuery.where(Employee.class).equalTo("bio", new Text("a")));
        for (CloudDBZoneQuery<Employee> query : invalid) {
            assertThrows(IllegalArgumentException.class, () -> subscribe(query));
        }
        assertTrue(received.isEmpty());
        assertFalse(zone.hasSnapshot());
    }
}
