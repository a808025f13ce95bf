/*
 * Runs the zone operations as an app calls them, against the NativeCore stub's in-memory SQLite
 * store. Each test opens a fresh cloud-cache zone under a random name and upserts four employees:
 * ids 1 to 4, ages 30, 40, 30 and 50, salaries 10.5, 20.0, 30.25 and 40.0. Results come back
 * through Tasks.await, and failures arrive as AGConnectCloudDBException, whose code errorCode()
 * extracts. The stub's cloud reachability is static and shared by every zone, so tearDown switches
 * it back on to keep one test's outage from leaking into the next.
 */
package com.huawei.agconnect.cloud.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The zone operations through AGConnectCloudDB and CloudDBZone, as an app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDBZoneTest {
    static final CloudDBZoneQuery.CloudDBZoneQueryPolicy LOCAL =
            CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY;
    static final CloudDBZoneQuery.CloudDBZoneQueryPolicy CLOUD =
            CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY;
    static final CloudDBZoneQuery.CloudDBZoneQueryPolicy DEFAULT =
            CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT;

    private CloudDBZone zone;

    static CloudDBZone open(String name, CloudDBZoneConfig.CloudDBZoneSyncProperty syncProperty) throws Exception {
        return AGConnectCloudDB.openCloudDBZone(new CloudDBZoneConfig(name, syncProperty));
    }

    static CloudDBZone openWithStaff() throws Exception {
        // A random name gives each test its own store, since the stub keeps one store per name for
        // the life of the process. TransactionAndSnapshotTest reuses this method for the same
        // data.
        CloudDBZone zone = open(UUID.randomUUID().toString(), CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE);
        Tasks.await(zone.executeUpsert(Arrays.asList(new Employee(1, "Ann", 30, 10.5), new Employee(2, "Bob", 40, 20.0),
                new Employee(3, "Cid", 30, 30.25), new Employee(4, "Dee", 50, 40.0))));
        return zone;
    }

    /**
     * The ids keep the snapshot's order, so tests compare the result order as well as its content.
     */
    static List<Integer> ids(CloudDBZoneSnapshot<Employee> snapshot) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < snapshot.getSnapshotObjects().size(); i++) {
            ids.add(snapshot.getSnapshotObjects().get(i).id);
        }
        return ids;
    }

    /**
     * Reads under the cloud-only policy, so the call fails rather than falling back if the cloud
     * is switched off.
     */
    static List<Integer> query(CloudDBZone zone, CloudDBZoneQuery<Employee> query) throws Exception {
        return ids(Tasks.await(zone.executeQuery(query, CLOUD)));
    }

    static int errorCode(Task<?> task) {
        // Tasks.await rethrows the task's failure; the assertion fails if it is not an
        // AGConnectCloudDBException.
        return assertThrows(AGConnectCloudDBException.class, () -> Tasks.await(task)).getCode();
    }

    @Before
    public void setUp() throws Exception {
        zone = openWithStaff();
    }

    @After
    public void tearDown() {
        NativeCore.setCloudReachable(true);
    }

    @Test
    public void closedZoneFailsWithCode3AndReopeningFindsItsData() throws Exception {
        String name = zone.getCloudDBZoneConfig().getCloudDBZoneName();
        // After closing, the old zone object's writes and reads fail through their tasks with code
        // 3. Reopening under the same name finds all four rows again, because the store outlives
        // the zone.
        AGConnectCloudDB.closeCloudDBZone(zone);
        assertEquals(3, errorCode(zone.executeUpsert(new Employee(5, "Eve", 20, 1.0))));
        assertEquals(3, errorCode(zone.executeQuery(CloudDBZoneQuery.where(Employee.class), CLOUD)));
        CloudDBZone reopened = open(name, CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE);
        assertEquals(Arrays.asList(1, 2, 3, 4), query(reopened, CloudDBZoneQuery.where(Employee.class)));
    }

    @Test
    public void upsertWritesOneObjectAndReplacesByPrimaryKey() throws Exception {
        // An upsert with an existing primary key replaces the row, including fields that were null
        // before, and counts as one object written. The id list stays 1 to 4, so no row is added.
        Employee changed = new Employee(2, "Bob", 41, 20.0);
        changed.bio = new Text("bio");
        changed.active = true;
        assertEquals(1, (int) Tasks.await(zone.executeUpsert(changed)));
        Employee stored = Tasks.await(zone.executeQuery(CloudDBZoneQuery.where(Employee.class).equalTo("id", 2), CLOUD))
                .getSnapshotObjects().get(0);
        assertEquals(41, (int) stored.age);
        assertEquals("bio", stored.bio.get());
        assertTrue(stored.active);
        assertEquals(Arrays.asList(1, 2, 3, 4), query(zone, CloudDBZoneQuery.where(Employee.class)));
    }

    @Test
    public void queryFiltersOrdersLimitsAndOffsets() throws Exception {
        // salary > 15 keeps 2, 3 and 4; dropping Bob leaves 3 (30.25) and 4 (40.0), in ascending
        // salary, and limit 2 keeps both.
        assertEquals(Arrays.asList(3, 4), query(zone, CloudDBZoneQuery.where(Employee.class).greaterThan("salary", 15.0)
                .notEqualTo("name", "Bob").orderByAsc("salary").limit(2)));
        // Ordered by age then id, both descending: 4 (50), 2 (40), 3 (30), 1 (30). limit(2, 1)
        // skips 4 and returns 2 and 3.
        assertEquals(Arrays.asList(2, 3), query(zone, CloudDBZoneQuery.where(Employee.class).orderByDesc("age")
                .orderByDesc("id").limit(2, 1)));
        // age in {30} keeps 1 and 3, bio is null for everyone and both names are in the list; id
        // descending gives 3, 1. The orderBy placed between filters shows that order and filters
        // may be mixed when there is no cursor.
        assertEquals(Arrays.asList(3, 1), query(zone, CloudDBZoneQuery.where(Employee.class).in("age", new Integer[] {30})
                .isNull("bio").orderByDesc("id").in("name", new String[] {"Ann", "Cid", "Dee"}).limit(5)));
    }

    @Test
    public void eachPolicyReadsAndTellsWhetherTheCloudAnswered() throws Exception {
        // Cloud-only and default reads report that the cloud answered while it is up; a local-only
        // read never does. With the cloud off, the default policy falls back to local and still
        // returns all four rows, while cloud-only reads and aggregates fail with
        // CLOUD_UNREACHABLE.
        CloudDBZoneQuery<Employee> all = CloudDBZoneQuery.where(Employee.class);
        assertTrue(Tasks.await(zone.executeQuery(all, CLOUD)).isFromCloud());
        assertTrue(Tasks.await(zone.executeQuery(all, DEFAULT)).isFromCloud());
        assertFalse(Tasks.await(zone.executeQuery(all, LOCAL)).isFromCloud());
        NativeCore.setCloudReachable(false);
        CloudDBZoneSnapshot<Employee> fallback = Tasks.await(zone.executeQuery(all, DEFAULT));
        assertFalse(fallback.isFromCloud());
        assertEquals(4, fallback.getSnapshotObjects().size());
        assertEquals(NativeCore.CLOUD_UNREACHABLE, errorCode(zone.executeQuery(all, CLOUD)));
        assertEquals(NativeCore.CLOUD_UNREACHABLE, errorCode(zone.executeSumQuery(all, "age", CLOUD)));
    }

    @Test
    public void paginatedQueriesReadFromTheCursor() throws Exception {
        // The cursor is Cid: age 30, id 3. By age ascending, with id as tiebreaker: 1, 3, 2, 4, so
        // startAt with limit 2 gives 3, 2 and startAfter gives 2, 4. Descending gives 4, 2, 3, 1,
        // and endAt stops at 3. With no orderBy, age 30 in id order is 1, 3, and endBefore gives
        // 1.
        Employee cursor = new Employee(3, "Cid", 30, 30.25);
        assertEquals(Arrays.asList(3, 2), query(zone, CloudDBZoneQuery.where(Employee.class).orderByAsc("age")
                .startAt(cursor).limit(2)));
        assertEquals(Arrays.asList(2, 4), query(zone, CloudDBZoneQuery.where(Employee.class).orderByAsc("age")
                .startAfter(cursor)));
        assertEquals(Arrays.asList(4, 2, 3), query(zone, CloudDBZoneQuery.where(Employee.class).orderByDesc("age")
                .endAt(cursor)));
        assertEquals(Arrays.asList(1), query(zone, CloudDBZoneQuery.where(Employee.class).equalTo("age", 30)
                .endBefore(cursor)));
    }

    @Test
    public void deleteRemovesOneAndAList() throws Exception {
        // Only the primary key of the passed objects matters; the other fields are blank. The
        // count is of rows actually removed: id 9 does not exist, so the list of three deletes 2.
        assertEquals(1, (int) Tasks.await(zone.executeDelete(new Employee(1, "", 0, 0))));
        assertEquals(2, (int) Tasks.await(zone.executeDelete(Arrays.asList(new Employee(2, "", 0, 0),
                new Employee(3, "", 0, 0), new Employee(9, "", 0, 0)))));
        assertEquals(Arrays.asList(4), query(zone, CloudDBZoneQuery.where(Employee.class)));
    }

    @Test
    public void aggregatesGiveTheFieldsNumberType() throws Exception {
        CloudDBZoneQuery<Employee> all = CloudDBZoneQuery.where(Employee.class);
        // Ages sum to 30+40+30+50 = 150, so the average is 37.5. The sum of the Integer age comes
        // back as a Long 150L, and of the Double salary as a Double 100.75. COUNT skips nulls, so
        // bio, null on every row, counts 0.
        assertEquals(37.5, Tasks.await(zone.executeAverageQuery(all, "age", CLOUD)), 0);
        assertEquals(150L, Tasks.await(zone.executeSumQuery(all, "age", CLOUD)));
        assertEquals(100.75, Tasks.await(zone.executeSumQuery(all, "salary", DEFAULT)));
        assertEquals(50L, Tasks.await(zone.executeMaximumQuery(all, "age", LOCAL)));
        assertEquals(10.5, Tasks.await(zone.executeMinimalQuery(all, "salary", CLOUD)));
        assertEquals(4L, (long) Tasks.await(zone.executeCountQuery(all, "id", CLOUD)));
        assertEquals(0L, (long) Tasks.await(zone.executeCountQuery(all, "bio", CLOUD)));

        // With no matching row, the average gives 0.0 while sum and max give null, so callers must
        // unbox these results with care.
        CloudDBZoneQuery<Employee> none = CloudDBZoneQuery.where(Employee.class).greaterThan("age", 99);
        assertEquals(0.0, Tasks.await(zone.executeAverageQuery(none, "age", CLOUD)), 0);
        assertNull(Tasks.await(zone.executeSumQuery(none, "age", CLOUD)));
        assertNull(Tasks.await(zone.executeMaximumQuery(none, "salary", CLOUD)));
    }

    @Test
    public void writesWhileTheCloudIsOffArePendingUntilItIsBack() throws Exception {
        // With the cloud off, a write to a cloud-cache zone is kept pending. executeQueryUnsynced
        // returns only pending rows, the new id 5 and not the synced 1 to 4, and a local read also
        // reports pending writes. Switching the cloud back on syncs them, and the unsynced query
        // is then empty.
        NativeCore.setCloudReachable(false);
        Tasks.await(zone.executeUpsert(new Employee(5, "Eve", 20, 1.0)));
        CloudDBZoneSnapshot<Employee> unsynced = Tasks.await(zone.executeQueryUnsynced(
                CloudDBZoneQuery.where(Employee.class)));
        assertEquals(Arrays.asList(5), ids(unsynced));
        assertTrue(unsynced.hasPendingWrites());
        assertTrue(Tasks.await(zone.executeQuery(CloudDBZoneQuery.where(Employee.class), LOCAL)).hasPendingWrites());
        NativeCore.setCloudReachable(true);
        unsynced = Tasks.await(zone.executeQueryUnsynced(CloudDBZoneQuery.where(Employee.class)));
        assertEquals(0, unsynced.getSnapshotObjects().size());
        assertFalse(unsynced.hasPendingWrites());

        // A local-only zone never marks writes pending, even with the cloud off, so its unsynced
        // query stays empty.
        CloudDBZone local = open(UUID.randomUUID().toString(), CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY);
        NativeCore.setCloudReachable(false);
        Tasks.await(local.executeUpsert(new Employee(5, "Eve", 20, 1.0)));
        assertEquals(0, Tasks.await(local.executeQueryUnsynced(CloudDBZoneQuery.where(Employee.class)))
                .getSnapshotObjects().size());
    }

    @Test
    public void invalidObjectsAreRejectedAndNothingIsWritten() throws Exception {
        // A 201-character name fails the whole list, so Fay, valid and listed first, is not
        // written either. A null primary key and a cursor in an unsynced query are refused too.
        // assertThrows wraps both the call and the await, so either may throw, and the final read
        // shows the store is unchanged.
        Employee tooLong = new Employee(5, new String(new char[201]), 20, 1.0);
        assertThrows(IllegalArgumentException.class, () -> Tasks.await(zone.executeUpsert(Arrays.asList(
                new Employee(6, "Fay", 20, 1.0), tooLong))));
        Employee noKey = new Employee(7, "Gus", 20, 1.0);
        noKey.id = null;
        assertThrows(IllegalArgumentException.class, () -> Tasks.await(zone.executeUpsert(noKey)));
        assertThrows(IllegalArgumentException.class, () -> Tasks.await(zone.executeQueryUnsynced(
                CloudDBZoneQuery.where(Employee.class).startAt(new Employee(1, "Ann", 30, 10.5)))));
        assertEquals(Arrays.asList(1, 2, 3, 4), query(zone, CloudDBZoneQuery.where(Employee.class)));
    }
}
