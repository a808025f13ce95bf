/*
 * Checks, with no zone open, the SQL tail, argument array and JSON condition list that a
 * CloudDBZoneQuery builds, and the IllegalArgumentException checks that queries and CloudDBZone
 * make before any work reaches the native core. Each test chains the query's methods, then spec()
 * generates the request and looks up the FetchSpec the NativeCore stub stored under its fetch
 * handle, while conditions() parses the request's JSON. Statement tails are compared as exact
 * strings, doubled spaces included, so any change in how fragments are padded breaks these
 * assertions even when the SQL would mean the same.
 */
package com.huawei.agconnect.cloud.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of CloudDBZoneQuery and the checks CloudDBZone makes on the caller's thread, with no
 * zone open.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDBZoneQueryTest {
    /**
     * Used only where a policy must be passed; the subscription check it goes to fails on the
     * zone's own rules before the policy could matter.
     */
    private static final CloudDBZoneQuery.CloudDBZoneQueryPolicy DEFAULT =
            CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT;

    /**
     * The statement tail and arguments handed to the native core.
     */
    private static NativeCore.FetchSpec spec(CloudDBZoneQuery<?> query) {
        // generateQueryCondition must run before the handle is read, because it builds the fetch
        // request. Calling it again rebuilds from every condition added so far, which is how the
        // limit test sees limit(0) replace limit(10, 20).
        query.generateQueryCondition();
        return NativeCore.get(query.getFetchRequest().getFetchHandle());
    }

    /**
     * Goes through spec first so the JSON reflects the current conditions, then takes the
     * queryConditions array out of the request's condition string.
     */
    private static JSONArray conditions(CloudDBZoneQuery<?> query) throws Exception {
        spec(query);
        return new JSONObject(query.getFetchRequest().getQueryCondition()).getJSONArray("queryConditions");
    }

    /**
     * Only id, name, age and salary are set; every other field stays null, so as a cursor it
     * carries just the key and the ordered field.
     */
    private static Employee employee(int id, int age) {
        return new Employee(id, "e" + id, age, 1.0);
    }

    @Test
    public void comparisonsAddSqlArgumentsAndJsonInCallOrder() throws Exception {
        // Every comparison appends one " AND field op ? " fragment and one argument, in call
        // order. Values are converted by type: the Date becomes its milliseconds and the Text its
        // string, while Integer, String, Double, Long, Float and Boolean keep their boxed types.
        CloudDBZoneQuery<Employee> query = CloudDBZoneQuery.where(Employee.class).equalTo("age", 30)
                .notEqualTo("name", "Ann").lessThan("salary", 5.0).lessThanOrEqualTo("badge", 7L)
                .greaterThan("bonus", 1.5f).greaterThanOrEqualTo("hired", new Date(1000))
                .equalTo("active", true).equalTo("bio", new Text("long"));
        NativeCore.FetchSpec spec = spec(query);
        assertEquals(" AND age = ?  AND name != ?  AND salary < ?  AND badge <= ?  AND bonus > ? "
                + " AND hired >= ?  AND active = ?  AND bio = ? ", spec.statementTail);
        // The Date argument is 1000L, not the Date object, and the Text is "long", not the Text
        // wrapper; the boxed types must match exactly for assertArrayEquals to pass.
        assertArrayEquals(new Object[] {30, "Ann", 5.0, 7L, 1.5f, 1000L, true, "long"}, spec.selectionArgs);
        JSONArray json = conditions(query);
        // A JSON condition carries the field name, the condition type, the field's type code and
        // the raw value; index 5 is the Date, sent as its milliseconds.
        assertEquals("{\"fieldName\":\"age\",\"conditionType\":\"EqualTo\",\"fieldType\":3,\"value\":30}",
                json.getJSONObject(0).toString());
        assertEquals("GreaterThanOrEqualTo", json.getJSONObject(5).getString("conditionType"));
        assertEquals(1000L, json.getJSONObject(5).getLong("value"));
        assertEquals(FieldType.OBJECT_FIELD_TYPE_TEXT.getCode(), json.getJSONObject(7).getInt("fieldType"));
        assertEquals("long", json.getJSONObject(7).getString("value"));
    }

    @Test
    public void inFuzzyAndNullConditions() throws Exception {
        // Integer and Date IN lists are written into the SQL as literals with no arguments, for
        // example hired gives "( 1000,2000 )". String and Float IN lists instead get one "?" each
        // and add their values as arguments.
        CloudDBZoneQuery<Employee> query = CloudDBZoneQuery.where(Employee.class).in("age", new Integer[] {1, 2})
                .in("name", new String[] {"a", "b"}).in("hired", new Date[] {new Date(1000), new Date(2000)})
                .in("bonus", new Float[] {0.5f}).contains("name", "x").beginsWith("name", "y").endsWith("name", "z")
                .isNull("bio").isNotNull("salary");
        NativeCore.FetchSpec spec = spec(query);
        assertEquals(" AND age IN  ( 1, 2 ) AND name IN  ( ? ,? ) AND hired IN  ( 1000,2000 ) AND bonus IN  ( ? )"
                + " AND name like ?  AND name like ?  AND name like ?  AND bio is null  AND salary is not null ",
                spec.statementTail);
        // contains, beginsWith and endsWith all become "like ?" and wrap the value in %: "x" gives
        // "%x%", "y" gives "y%" and "z" gives "%z". isNull and isNotNull add SQL but no argument,
        // so the array ends with the three patterns.
        assertArrayEquals(new Object[] {"a", "b", 0.5f, "%x%", "y%", "%z"}, spec.selectionArgs);
        JSONArray json = conditions(query);
        assertEquals("[1000,2000]", json.getJSONObject(2).getJSONArray("value").toString());
        // A null check has no value key at all in its JSON, only the field name and the condition
        // type.
        assertEquals("{\"fieldName\":\"bio\",\"conditionType\":\"IsNull\"}", json.getJSONObject(7).toString());
    }

    @Test
    public void wrongValueTypeOrUnknownFieldThrowsBeforeAnythingIsAdded() throws Exception {
        // Each refused call throws before it changes the query, so only the first equalTo reaches
        // the SQL and the JSON. age is an Integer field, so a Long value is refused rather than
        // widened. An unknown field is refused alike by comparisons, null checks and ordering.
        CloudDBZoneQuery<Employee> query = CloudDBZoneQuery.where(Employee.class).equalTo("age", 1);
        assertThrows(IllegalArgumentException.class, () -> query.equalTo("age", 1L));
        assertThrows(IllegalArgumentException.class, () -> query.equalTo("name", 1));
        assertThrows(IllegalArgumentException.class, () -> query.contains("missing", "x"));
        assertThrows(IllegalArgumentException.class, () -> query.isNull("missing"));
        assertThrows(IllegalArgumentException.class, () -> query.orderByAsc("missing"));
        assertEquals(" AND age = ? ", spec(query).statementTail);
        assertEquals(1, conditions(query).length());
    }

    @Test
    public void encryptedFieldsTakeOnlyEqualToNotEqualToAndCountWithTheValueEncrypted() throws Exception {
        // An @Encrypted String field is sent with the byte-array type code, and its value is no
        // longer the plain text.
        JSONObject equal = conditions(CloudDBZoneQuery.where(Employee.class).equalTo("phone", "555")).getJSONObject(0);
        assertEquals(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.getCode(), equal.getInt("fieldType"));
        assertNotEquals("555", equal.getString("value"));
        JSONObject notEqual = conditions(CloudDBZoneQuery.where(Employee.class).notEqualTo("phone", "555"))
                .getJSONObject(0);
        // The same plain text gives the same encrypted value in two separate queries, whether the
        // condition is equalTo or notEqualTo.
        assertEquals(equal.getString("value"), notEqual.getString("value"));
        // The SQL fragment for an encrypted field is the same as for any other equalTo.
        assertEquals(" AND phone = ? ", spec(CloudDBZoneQuery.where(Employee.class).equalTo("phone", "555"))
                .statementTail);

        // Range, fuzzy and ordering conditions are refused on an encrypted field, but COUNT over
        // it is accepted and selects COUNT(phone).
        assertThrows(IllegalArgumentException.class,
                () -> CloudDBZoneQuery.where(Employee.class).greaterThan("phone", "5"));
        assertThrows(IllegalArgumentException.class, () -> CloudDBZoneQuery.where(Employee.class).beginsWith("phone", "5"));
        assertThrows(IllegalArgumentException.class, () -> CloudDBZoneQuery.where(Employee.class).orderByAsc("phone"));
        CloudDBZoneQuery<Employee> count = CloudDBZoneQuery.where(Employee.class);
        // getAggregateFetchRequest builds its own request, so spec() and generateQueryCondition
        // are not needed before reading the handle.
        FetchRequest request = count.getAggregateFetchRequest("phone", CloudDBZoneQuery.AggregateType.COUNT);
        assertEquals("COUNT(phone)", NativeCore.<NativeCore.FetchSpec>get(request.getFetchHandle()).targetFields);
    }

    @Test
    public void aggregatesTakeNumericFieldsExceptCountAndRestoreTheTargetFields() {
        // SUM refuses a String field and AVG a Boolean field. MAX on the Double salary builds a
        // request with MAX(salary) as its target but keeps the query's filter " AND age > ? ".
        CloudDBZoneQuery<Employee> query = CloudDBZoneQuery.where(Employee.class).greaterThan("age", 1);
        assertThrows(IllegalArgumentException.class,
                () -> query.getAggregateFetchRequest("name", CloudDBZoneQuery.AggregateType.SUM));
        assertThrows(IllegalArgumentException.class,
                () -> query.getAggregateFetchRequest("active", CloudDBZoneQuery.AggregateType.AVG));
        FetchRequest request = query.getAggregateFetchRequest("salary", CloudDBZoneQuery.AggregateType.MAX);
        NativeCore.FetchSpec aggregate = NativeCore.get(request.getFetchHandle());
        assertEquals("MAX(salary)", aggregate.targetFields);
        assertEquals(" AND age > ? ", aggregate.statementTail);
        // Building the aggregate leaves no target on the query: its ordinary request still selects
        // every column, shown as "*" because the stub maps an empty target to it.
        assertEquals("*", spec(query).targetFields);
    }

    @Test
    public void limitAndOffsetKeepOneLimitCondition() throws Exception {
        // limit(10, 20) gives " limit 10 offset 20" and a single JSON condition after the OrderBy,
        // whose value is itself a JSON string holding offset and number.
        CloudDBZoneQuery<Employee> query = CloudDBZoneQuery.where(Employee.class).orderByAsc("age").limit(10, 20);
        assertEquals(" order by age ASC  limit 10 offset 20", spec(query).statementTail);
        assertEquals("{\"offset\":20,\"number\":10}", conditions(query).getJSONObject(1).getString("value"));
        // A later limit replaces the earlier one rather than adding a second: the list stays at
        // two conditions, and with no offset given only number is written. Zero is accepted.
        query.limit(0);
        assertEquals(" order by age ASC  limit 0", spec(query).statementTail);
        assertEquals(2, conditions(query).length());
        assertEquals("{\"number\":0}", conditions(query).getJSONObject(1).getString("value"));
        // A negative number or a negative offset throws.
        assertThrows(IllegalArgumentException.class, () -> query.limit(-1));
        assertThrows(IllegalArgumentException.class, () -> query.limit(1, -1));
    }

    @Test
    public void paginationAddsPrimaryKeysRowValueComparisonAndCursor() throws Exception {
        // With a cursor, the primary key id is added after the ordered field, both in ORDER BY
        // (same direction) and in a row-value comparison. orderByDesc("age").startAfter(employee
        // 7, age 30) gives "(age,id) < (?,?)", with arguments 30 then 7 after the equalTo argument
        // "e7", and limit 5 stays last.
        CloudDBZoneQuery<Employee> query = CloudDBZoneQuery.where(Employee.class).equalTo("name", "e7")
                .orderByDesc("age").startAfter(employee(7, 30)).limit(5);
        NativeCore.FetchSpec spec = spec(query);
        assertEquals(" AND name = ?  AND (age,id) < (?,?) order by age DESC ,id DESC limit 5", spec.statementTail);
        assertArrayEquals(new Object[] {"e7", 30, 7}, spec.selectionArgs);
        // The added id OrderBy and the StartAfter condition come at indexes 3 and 4, after the
        // three conditions the caller added. The cursor's value lists the age and then the key.
        JSONArray json = new JSONObject(query.getFetchRequest().getQueryCondition()).getJSONArray("queryConditions");
        assertEquals("{\"fieldName\":\"id\",\"conditionType\":\"OrderBy\",\"value\":\"DESC\"}",
                json.getJSONObject(3).toString());
        assertEquals("{\"conditionType\":\"StartAfter\",\"value\":[30,7]}", json.getJSONObject(4).toString());

        // With no orderBy, the cursor uses only the primary key, in ascending order. startAt,
        // startAfter, endAt and endBefore then map in turn to >=, >, <=, <. In the descending
        // query above, startAfter used < instead.
        String[] operators = {" >= ", " > ", " <= ", " < "};
        List<CloudDBZoneQuery<Employee>> cursors = new ArrayList<>();
        cursors.add(CloudDBZoneQuery.where(Employee.class).startAt(employee(3, 1)));
        cursors.add(CloudDBZoneQuery.where(Employee.class).startAfter(employee(3, 1)));
        cursors.add(CloudDBZoneQuery.where(Employee.class).endAt(employee(3, 1)));
        cursors.add(CloudDBZoneQuery.where(Employee.class).endBefore(employee(3, 1)));
        for (int i = 0; i < operators.length; i++) {
            assertEquals(" AND (id)" + operators[i] + "(?) order by id ASC", spec(cursors.get(i)).statementTail);
        }
    }

    @Test
    public void paginationRulesThrow() {
        // Some rules throw while the query is being chained: an orderBy after a cursor, a second
        // cursor, a cursor after limit, and a null cursor.
        Employee cursor = employee(1, 20);
        assertThrows(IllegalArgumentException.class,
                () -> CloudDBZoneQuery.where(Employee.class).startAt(cursor).orderByAsc("age"));
        assertThrows(IllegalArgumentException.class,
                () -> CloudDBZoneQuery.where(Employee.class).startAt(cursor).endAt(cursor));
        assertThrows(IllegalArgumentException.class,
                () -> CloudDBZoneQuery.where(Employee.class).limit(1).startAt(cursor));
        assertThrows(IllegalArgumentException.class, () -> CloudDBZoneQuery.where(Employee.class).startAt(null));
        // These are accepted while chaining and refused only when generateQueryCondition sees the
        // whole query: a range condition, an equalTo on the primary key, an equalTo added after an
        // orderBy, an equalTo on the ordered field, two orderBy fields or the same field twice,
        // and ordering by the Boolean active or the Long badge.
        List<CloudDBZoneQuery<Employee>> invalid = new ArrayList<>();
        invalid.add(CloudDBZoneQuery.where(Employee.class).greaterThan("age", 1).startAt(cursor));
        invalid.add(CloudDBZoneQuery.where(Employee.class).equalTo("id", 1).startAt(cursor));
        invalid.add(CloudDBZoneQuery.where(Employee.class).orderByAsc("age").equalTo("name", "a").startAt(cursor));
        invalid.add(CloudDBZoneQuery.where(Employee.class).equalTo("age", 1).orderByAsc("age").startAt(cursor));
        invalid.add(CloudDBZoneQuery.where(Employee.class).orderByAsc("age").orderByDesc("salary").startAt(cursor));
        invalid.add(CloudDBZoneQuery.where(Employee.class).orderByAsc("age").orderByDesc("age").startAt(cursor));
        invalid.add(CloudDBZoneQuery.where(Employee.class).orderByAsc("active").startAt(cursor));
        invalid.add(CloudDBZoneQuery.where(Employee.class).orderByAsc("badge").startAt(cursor));
        for (CloudDBZoneQuery<Employee> query : invalid) {
            assertThrows(IllegalArgumentException.class, query::generateQueryCondition);
        }
    }

    @Test
    public void zoneRejectsOnTheCallersThread() {
        // A zone built directly and never opened still runs these checks. They throw straight out
        // of the call, since assertThrows does not await a task, so they happen on the caller's
        // thread before any Task exists.
        CloudDBZone localZone = new CloudDBZone(new CloudDBZoneConfig("unopened",
                CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY));
        // 1001 references to one object are enough: the count alone is refused, for delete as for
        // upsert.
        List<Employee> tooMany = Collections.nCopies(1001, employee(1, 1));
        assertThrows(IllegalArgumentException.class, () -> localZone.executeUpsert(tooMany));
        assertThrows(IllegalArgumentException.class, () -> localZone.executeDelete(tooMany));
        List<CloudDBZoneObject> mixed = new ArrayList<>();
        mixed.add(employee(1, 1));
        // An anonymous CloudDBZoneObject subclass is a second object type, so the list mixes types
        // and is refused.
        mixed.add(new CloudDBZoneObject() {
        });
        assertThrows(IllegalArgumentException.class, () -> localZone.executeUpsert(mixed));
        // The local-only zone refuses runTransaction and a DEFAULT-policy subscription. The
        // cloud-cache zone is shown refusing a subscription only under the local-only policy.
        assertThrows(IllegalArgumentException.class, () -> localZone.runTransaction(transaction -> true));
        assertThrows(IllegalArgumentException.class, () -> localZone.subscribeSnapshot(
                CloudDBZoneQuery.where(Employee.class).equalTo("age", 1), DEFAULT, (snapshot, e) -> { }));
        CloudDBZone cloudZone = new CloudDBZone(new CloudDBZoneConfig("unopened",
                CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE));
        assertThrows(IllegalArgumentException.class, () -> cloudZone.subscribeSnapshot(
                CloudDBZoneQuery.where(Employee.class).equalTo("age", 1),
                CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY, (snapshot, e) -> { }));
    }
}
