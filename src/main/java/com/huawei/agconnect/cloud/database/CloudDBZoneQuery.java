package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one query for both paths at once. Each condition appends SQL text and bound arguments to
 * the fetch request for local queries, and a JSON condition for cloud queries. Conditions combine
 * with AND. Calls must run in this order: filters, then orderBy, then at most one cursor, then
 * limit. Every method mutates this object and returns it for chaining.
 */
public class CloudDBZoneQuery<T extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneQuery";

    private static final String EQUAL_TO = "EqualTo";

    private static final String CONTAINS = "Contain";

    private static final String BEGINS_WITH = "BeginWith";

    private static final String ENDS_WITH = "EndWith";

    private static final String LESS_THAN = "LessThan";

    private static final String LESS_THAN_OR_EQUAL_TO = "LessThanOrEqualTo";

    private static final String GREATER_THAN = "GreaterThan";

    private static final String GREATER_THAN_OR_EQUAL_TO = "GreaterThanOrEqualTo";

    private static final String IS_NULL = "IsNull";

    private static final String IS_NOT_NULL = "IsNotNull";

    private static final String IN = "In";

    private static final String ORDER_BY = "OrderBy";

    private static final String LIMIT_CONDITION = "Limit";

    private static final String NOT_EQUAL_TO = "NotEqualTo";

    private static final String ORDER_BY_ASC = "ASC";

    private static final String ORDER_BY_DESC = "DESC";

    /**
     * Marks a limit without an offset, so the JSON Limit value carries no "offset" key.
     */
    private static final int INVALID_OFFSET = -1;

    /**
     * Guards the FetchRequest while the native fetch request is generated from it.
     */
    private final Object lock = new Object();

    private JSONArray queryConditions;

    /**
     * True once the order clause has been opened, so later sort fields are joined with a comma
     * instead of a second " order by ".
     */
    private boolean isSorted = false;

    /**
     * Set by the cursor methods. After it is set, orderBy calls throw.
     */
    private boolean isPaginate = false;

    /**
     * Set by limit. After it is set, the cursor methods throw.
     */
    private boolean hasLimit = false;

    /**
     * Appended as extra sort fields when paginating, and forbidden as the field of a paginated
     * EqualTo.
     */
    private List<String> primaryKeys = new ArrayList<>();

    private T paginateObject = null;

    /**
     * Sort fields in call order, later extended by primary keys. This order fixes the order of the
     * cursor values and of the row-value placeholders.
     */
    private List<String> allOrderBys = new ArrayList<>();

    /**
     * Direction of the most recent orderBy. It is null until the first one, and pagination sets it
     * to ASC when nothing was sorted.
     */
    private String paginateOrderByType = null;

    private QueryType paginateType;

    private FetchRequest mFetchRequest;

    private Class<T> mClazz;

    private CloudDBZoneQuery() {
    }

    private CloudDBZoneQuery(FetchRequest fetchRequest, Class<T> clazz) {
        mFetchRequest = fetchRequest;
        mClazz = clazz;
        queryConditions = new JSONArray();
        primaryKeys = FieldAnnotations.getPrimaryKeys(clazz);
    }

    static class AggregateQueryResult<E extends Number> {
        private E result;

        Number getNumberResult() {
            return result;
        }
    }

    enum AggregateType {
        /**
         * average value
         */
        AVG("AVG", 0),

        /**
         * sum of all values
         */
        SUM("SUM", 1),

        /**
         * biggest value
         */
        MAX("MAX", 2),

        /**
         * smallest value
         */
        MIN("MIN", 3),

        /**
         * count the number of records
         */
        COUNT("COUNT", 4);

        final int index;

        final String value;

        AggregateType(String value, int index) {
            this.value = value;
            this.index = index;
        }

        /**
         * Case-sensitive match against the aggregate names: "SUM" is true and "sum" is false. A
         * null argument throws NullPointerException.
         */
        static boolean isAggregateQuery(String conditionType) {
            for (AggregateType aggregateType : AggregateType.values()) {
                if (conditionType.equals(aggregateType.value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The type string becomes the conditionType of the cloud cursor condition.
     */
    private enum QueryType {
        START_AT("StartAt"),

        START_AFTER("StartAfter"),

        END_AT("EndAt"),

        END_BEFORE("EndBefore");

        final String type;

        QueryType(String type) {
            this.type = type;
        }
    }

    /**
     * The query policy enumeration class of cloudDB. Provide the index value of the corresponding policy.
     */
    public enum CloudDBZoneQueryPolicy {
        /**
         * query data from local DB only.
         */
        POLICY_QUERY_FROM_LOCAL_ONLY(1),

        /**
         * query data from cloud DB only.
         */
        POLICY_QUERY_FROM_CLOUD_ONLY(2),

        /**
         * default query policy.
         */
        POLICY_QUERY_DEFAULT(3);

        private int sourceIndex;

        CloudDBZoneQueryPolicy(int index) {
            sourceIndex = index;
        }

        public int getIndex() {
            return sourceIndex;
        }
    }

    /**
     * Create a query object based on the input {@link CloudDBZoneObject} subclass that stores data.
     *
     * @param clazz {@link CloudDBZoneObject} class which is used to store data.
     */
    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(Class<T> clazz) {
        CloudDBUtils.checkNotNull(clazz, "entityClass must not be null.");

        // The table name is the simple class name, so a class Book queries "Book".
        return new CloudDBZoneQuery<>(new FetchRequest(clazz.getSimpleName(), clazz), clazz);
    }

    /**
     * Add the EqualTo query condition to match all the field values equal to input value.
     *
     * @param fieldName field name of the input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, boolean value) {
        // In every typed condition the field type is checked first, so a mismatch throws before
        // any argument is added.
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BOOLEAN);

        // Each typed condition adds one selection argument here, and its field helper appends
        // exactly one "?". Arguments therefore stay in the same order as placeholders across all
        // conditions.
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_BOOLEAN, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the input value.
     * @param value query value.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, boolean value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BOOLEAN);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_BOOLEAN, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value.
     *
     * @param fieldName field name of the input value.
     * @param value query value.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_BYTE, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_BYTE, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value in term of a chronological
     * order for {@link Date} field.
     *
     * @param fieldName field name of the value input
     * @param date query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBUtils.checkNotNull(date, "value must not be null.");
        // Dates are compared and stored as milliseconds since the epoch, so new Date(0) binds 0.
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());

        return fieldLessThan(fieldName);
    }

    /**
     * Add lessThanOrEqualTo query condition to match all the field values less than or equal to the input value in term
     * of a chronological order for {@link Date} field.
     *
     * @param fieldName field name of the value input
     * @param date query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBUtils.checkNotNull(date, "value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value in term of a
     * chronological order for {@link Date} field.
     *
     * @param fieldName field name of the value input
     * @param date query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBUtils.checkNotNull(date, "value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value
     * in term of a chronological order for {@link Date} field.
     *
     * @param fieldName field name of the value input
     * @param date query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBUtils.checkNotNull(date, "value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value in term of a chronological
     * order for {@link Date} field.
     *
     * @param fieldName field name of the value input
     * @param date query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBUtils.checkNotNull(date, "value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value in term of a
     * chronological order for {@link Date} field.
     *
     * @param fieldName field name of the value input
     * @param date query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBUtils.checkNotNull(date, "value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values for {@link Date} field.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Date[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_DATE, CloudDBUtils.datesToJsonArray(values));

        // Date values go into the SQL text as epoch milliseconds joined by commas. Times 1000 and
        // 2000 become "1000,2000".
        StringBuilder valueBuilder = new StringBuilder();
        for (Date date : values) {
            valueBuilder.append(date.getTime());
            valueBuilder.append(",");
        }
        // Drops the trailing comma. With an empty array the length is 0, and deleteCharAt(-1)
        // throws StringIndexOutOfBoundsException.
        valueBuilder.deleteCharAt(valueBuilder.length() - 1);

        return fieldIn(fieldName, valueBuilder.toString());
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value in term of a dictionary order
     * for {@link String} field.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        return fieldLessThan(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value in term of a
     * dictionary order for {@link String} field.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value in term
     * of a dictionary order for {@link String} field.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value in
     * term of a dictionary order for {@link String} field.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values for {@link String} field.
     *
     * @param fieldName field name of the value input
     * @param values values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, String[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        for (String value : values) {
            CloudDBUtils.checkStringLength(value);
        }

        // The JSON condition gets the whole array, while the SQL binds each value as a separate
        // selection argument.
        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_STRING, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, values);
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value in term of a dictionary order
     * for {@link String} field.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input values in term of a
     * dictionary order for {@link String} field.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add Contain query condition to match all the field values contain the input value. This query is similar to the
     * fuzzy query in SQL queries.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> contains(String fieldName, String value) {
        // Only the field's existence is checked, inside addQueryCondition, not its type. The
        // condition is recorded before the SQL is changed, so an unknown field throws before any
        // SQL text or argument is added.
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        addQueryCondition(fieldName, CONTAINS, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sqlRequest);
        // Wildcards on both sides for a contains match: "abc" binds as "%abc%".
        mFetchRequest.addSelectionArgs("%" + value + "%");

        return this;
    }

    /**
     * Add BeginWith query condition to match all the field values beginning with the input value. This query is similar
     * to the fuzzy query in SQL queries.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> beginsWith(String fieldName, String value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        addQueryCondition(fieldName, BEGINS_WITH, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        StringBuilder builder = mFetchRequest.getSqlRequest();
        builder.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(builder);
        // Trailing wildcard only: "abc" binds as "abc%".
        mFetchRequest.addSelectionArgs(value + "%");

        return this;
    }

    /**
     * Add EndsWith query condition to match all the field values ending with the input value. This query is similar to
     * the fuzzy query in SQL queries.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> endsWith(String fieldName, String value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        addQueryCondition(fieldName, ENDS_WITH, FieldType.OBJECT_FIELD_TYPE_STRING, value);

        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sqlRequest);
        // Leading wildcard only: "abc" binds as "%abc".
        mFetchRequest.addSelectionArgs("%" + value);

        return this;
    }

    /**
     * Add In query condition to match all the field values in the input values.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Byte[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_BYTE, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_BYTE, value);

        return fieldLessThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_BYTE, value);

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_BYTE, value);

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_BYTE, value);

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_SHORT, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_SHORT, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_SHORT, value);

        return fieldLessThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_SHORT, value);

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_SHORT, value);

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_SHORT, value);

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Short[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_SHORT, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_INT, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_INT, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_INT, value);

        return fieldLessThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_INT, value);

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_INT, value);

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_INT, value);

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Integer[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_INT, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_LONG, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_LONG, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_LONG, value);

        return fieldLessThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_LONG, value);

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_LONG, value);

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_LONG, value);

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Long[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_LONG, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_FLOAT, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_FLOAT, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_FLOAT, value);

        return fieldLessThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_FLOAT, value);

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_FLOAT, value);

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_FLOAT, value);

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Float[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_FLOAT, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, values);
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);

        return fieldLessThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);

        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Double[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_DOUBLE, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Add EqualTo query condition to match all the field values equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(value, "value must not be null.");

        // Text values are bound and recorded as their plain string content.
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());

        return fieldEqualTo(fieldName);
    }

    /**
     * Add NotEqualTo query condition to match all the field values not equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(value, "value must not be null.");

        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, NOT_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());

        return fieldNotEqualTo(fieldName);
    }

    /**
     * Add LessThan query condition to match all the field values less than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(value, "value must not be null.");

        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, LESS_THAN, FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());

        return fieldLessThan(fieldName);
    }

    /**
     * Add LessThanOrEqualTo query condition to match all the field values less than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(value, "value must not be null.");

        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, LESS_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());

        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Add GreaterThan query condition to match all the field values greater than the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(value, "value must not be null.");

        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, GREATER_THAN, FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());

        return fieldGreaterThan(fieldName);
    }

    /**
     * Add GreaterThanOrEqualTo query condition to match all the field values greater than or equal to the input value.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(value, "value must not be null.");

        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, GREATER_THAN_OR_EQUAL_TO, FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());

        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Add In query condition to match all the field values in the input values.
     *
     * @param fieldName field name of the value input
     * @param values query value
     */
    public CloudDBZoneQuery<T> in(String fieldName, Text[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(values, "values must not be null.");

        // Text values are unwrapped to plain strings for both the JSON and the bound arguments. A
        // null element throws NullPointerException.
        String[] stringArgs = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            stringArgs[i] = values[i].get();
        }

        addQueryCondition(fieldName, IN, FieldType.OBJECT_FIELD_TYPE_TEXT, new JSONArray(Arrays.asList(stringArgs)));
        return fieldIn(fieldName, stringArgs);
    }

    /**
     * Add Contain query condition to match all the field values contain the input value. This query is similar to Text
     * fuzzy query in SQL queries.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> contains(String fieldName, Text value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        addQueryCondition(fieldName, CONTAINS, FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());

        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sqlRequest);
        // Same wildcard wrapping as the String overload, applied to the unwrapped Text content.
        mFetchRequest.addSelectionArgs("%" + value.get() + "%");

        return this;
    }

    /**
     * Add BeginWith query condition to match all the field values beginning with the input value. This query is similar
     * to Text fuzzy query in SQL queries.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> beginsWith(String fieldName, Text value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        addQueryCondition(fieldName, BEGINS_WITH, FieldType.OBJECT_FIELD_TYPE_STRING, value.get());

        StringBuilder builder = mFetchRequest.getSqlRequest();
        builder.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(builder);
        mFetchRequest.addSelectionArgs(value.get() + "%");

        return this;
    }

    /**
     * Add EndsWith query condition to match all the field values ending with the input value. This query is similar to
     * Text fuzzy query in SQL queries.
     *
     * @param fieldName field name of the value input
     * @param value query value
     */
    public CloudDBZoneQuery<T> endsWith(String fieldName, Text value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        addQueryCondition(fieldName, ENDS_WITH, FieldType.OBJECT_FIELD_TYPE_STRING, value.get());

        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sqlRequest);
        mFetchRequest.addSelectionArgs("%" + value.get());

        return this;
    }

    /**
     * Add IsNull query condition to match all the field values that is null.
     *
     * @param fieldName field name of the value input
     */
    public CloudDBZoneQuery<T> isNull(String fieldName) {
        // Only the field's existence is checked, not its type. No argument is bound.
        checkFieldValidity(fieldName);
        addQueryCondition(fieldName, IS_NULL);

        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" is null ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    /**
     * Add IsNotNull query condition to match all the field values that is not null.
     *
     * @param fieldName field name of the value input
     */
    public CloudDBZoneQuery<T> isNotNull(String fieldName) {
        checkFieldValidity(fieldName);
        addQueryCondition(fieldName, IS_NOT_NULL);

        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" is not null ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    /**
     * Add OrderByAsc query condition to sort the query result by a field value in ascending order.
     *
     * @param fieldName field name of the value input
     */
    public CloudDBZoneQuery<T> orderByAsc(String fieldName) {
        updateOrderByInfo(fieldName, ORDER_BY_ASC);
        return this;
    }

    /**
     * Add OrderByDesc query condition to sort the query result by a field value in descending order.
     *
     * @param fieldName field name of the value input
     */
    public CloudDBZoneQuery<T> orderByDesc(String fieldName) {
        updateOrderByInfo(fieldName, ORDER_BY_DESC);
        return this;
    }

    /**
     * Add Limit query condition to limit the number of the query result.
     *
     * @param numberLimit number of the query result
     */
    public CloudDBZoneQuery<T> limit(int numberLimit) {
        // Zero is accepted. Only negative numbers are rejected.
        if (numberLimit < 0) {
            throw new IllegalArgumentException("Input limit can not less than 0.");
        }

        // Once set, startAt, startAfter, endAt and endBefore throw.
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + numberLimit);
        // Clears any offset left by an earlier limit(n, m).
        mFetchRequest.setOffset("");
        addLimitCondition(numberLimit, INVALID_OFFSET);

        return this;
    }

    /**
     * Add Limit query condition to limit the number of the query result and the offset of query.
     *
     * @param numberLimit number of the query result
     * @param offsetLimit the offset of query
     */
    public CloudDBZoneQuery<T> limit(int numberLimit, int offsetLimit) {
        if (numberLimit < 0 || offsetLimit < 0) {
            throw new IllegalArgumentException("Input limit and offset can not less than 0.");
        }

        hasLimit = true;
        mFetchRequest.setLimit(" limit " + numberLimit);
        mFetchRequest.setOffset(" offset " + offsetLimit);
        addLimitCondition(numberLimit, offsetLimit);

        return this;
    }

    /**
     * Add StartAt paginate query condition, starting at the input object in the sort order.
     *
     * @param object the query object for paginate query.
     */
    public CloudDBZoneQuery<T> startAt(T object) {
        updatePaginateInfo(object, QueryType.START_AT);
        return this;
    }

    /**
     * Add StartAfter paginate query condition, starting after the input object in the sort order.
     *
     * @param object the query object for paginate query.
     */
    public CloudDBZoneQuery<T> startAfter(T object) {
        updatePaginateInfo(object, QueryType.START_AFTER);
        return this;
    }

    /**
     * Add EndAt paginate query condition, ending at the input object in the sort order.
     *
     * @param object the query object for paginate query.
     */
    public CloudDBZoneQuery<T> endAt(T object) {
        updatePaginateInfo(object, QueryType.END_AT);
        return this;
    }

    /**
     * Add EndBefore paginate query condition, ending before the input object in the sort order.
     *
     * @param object the query object for paginate query.
     */
    public CloudDBZoneQuery<T> endBefore(T object) {
        updatePaginateInfo(object, QueryType.END_BEFORE);
        return this;
    }

    /**
     * Enforces call order for paging. orderBy must come first, because updateOrderByInfo throws
     * once isPaginate is set, and limit must come after. A query takes only one cursor object.
     */
    private void updatePaginateInfo(T entity, QueryType type) {
        if (entity == null) {
            throw new IllegalArgumentException("The object of paginate query not allowed null.");
        }
        entity.checkFieldValueLengthExceedLimit();
        if (paginateObject != null) {
            throw new IllegalArgumentException("Only one paginate query is supported.");
        }

        if (hasLimit) {
            throw new IllegalArgumentException("The paginate query condition must be before limit.");
        }

        paginateObject = entity;
        paginateType = type;
        isPaginate = true;
    }

    /**
     * The first call opens the order clause and later calls add a comma.
     * orderByAsc("age").orderByDesc("id") yields " order by age ASC ,id DESC ".
     */
    private void updateOrderByInfo(String fieldName, String type) {
        // The direction string "ASC" or "DESC" is passed as the condition type, and neither is
        // allowed on an encrypted field, so sorting on an encrypted field throws. The field must
        // also be declared on the class.
        boolean isFieldEncrypted = FieldAnnotations.isEncrypted(checkFieldValidity(fieldName));
        checkSupportForEncryptField(isFieldEncrypted, type);

        if (isPaginate) {
            throw new IllegalArgumentException("The paginate query condition must be after orderBy.");
        }

        allOrderBys.add(fieldName);
        paginateOrderByType = type;

        addOrderByCondition(fieldName, type);
        StringBuilder order = mFetchRequest.getOrder();
        if (isSorted) {
            order.append(',');
        } else {
            order.append(" order by ");
            isSorted = true;
        }

        order.append(fieldName).append(" ").append(type).append(" ");
        mFetchRequest.setOrder(order);
    }

    /**
     * Used by the numeric IN methods. The values are written into the SQL text and no selection
     * argument is added. [1, 2, 3] becomes "1, 2, 3". An empty array gives "", because
     * Arrays.toString returns "[]", and a null element prints as "null".
     */
    private String buildFetchString(Object[] array) {
        if (array == null) {
            return "";
        }

        String arrayString = Arrays.toString(array);
        return arrayString.substring(1, arrayString.length() - 1);
    }

    /**
     * Every clause begins with " AND ", so all conditions combine conjunctively in call order.
     */
    private CloudDBZoneQuery<T> fieldEqualTo(String fieldName) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" = ? ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    private CloudDBZoneQuery<T> fieldNotEqualTo(String fieldName) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" != ? ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    private CloudDBZoneQuery<T> fieldLessThan(String fieldName) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" < ").append("? ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    private CloudDBZoneQuery<T> fieldLessThanOrEqualTo(String fieldName) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" <= ").append("? ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    private CloudDBZoneQuery<T> fieldGreaterThan(String fieldName) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" > ").append("? ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    private CloudDBZoneQuery<T> fieldGreaterThanOrEqualTo(String fieldName) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" >= ").append("? ");
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    /**
     * Writes the values verbatim between the parentheses and binds nothing.
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, String values) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" IN ").append(" ( ").append(values).append(" )");
        mFetchRequest.setSqlRequest(sqlRequest);
        return this;
    }

    /**
     * One placeholder and one selection argument per value. ["a", "b"] appends " AND f IN  ( ? ,?
     * )" and binds "a" then "b".
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, String[] values) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" IN ").append(" ( ");

        int valueLength = values.length;
        for (int i = 0; i < valueLength; i++) {
            mFetchRequest.addSelectionArgs(values[i]);
            if (i < valueLength - 1) {
                sqlRequest.append("? ").append(",");
            } else {
                sqlRequest.append("? )");
            }
        }
        mFetchRequest.setSqlRequest(sqlRequest);
        return this;
    }

    /**
     * Binds each value unboxed. A null element throws NullPointerException from floatValue.
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, Float[] values) {
        StringBuilder sqlRequest = mFetchRequest.getSqlRequest();
        sqlRequest.append(" AND ").append(fieldName).append(" IN ").append(" ( ");

        int valueLength = values.length;
        for (int i = 0; i < valueLength; i++) {
            mFetchRequest.addSelectionArgs(values[i].floatValue());
            if (i < valueLength - 1) {
                sqlRequest.append("? ").append(",");
            } else {
                sqlRequest.append("? )");
            }
        }
        mFetchRequest.setSqlRequest(sqlRequest);

        return this;
    }

    /**
     * getDeclaredField finds only fields declared on the class itself, not inherited ones. A
     * missing field is logged and turned into an IllegalArgumentException.
     */
    private Field checkFieldValidity(String fieldName) {
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        Field fieldResult;
        try {
            fieldResult = mClazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "checkFieldValidity: The field name is null or does not exist.");
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return fieldResult;
    }

    /**
     * The declared generic type of the field must map to the expected FieldType. For example,
     * equalTo with an int value on a long field throws.
     */
    private void checkFieldValidity(String fieldName, FieldType fieldType) {
        Field field = checkFieldValidity(fieldName);

        FieldType type = CloudDBUtils.getFieldType(field.getGenericType().toString());
        if (type.getCode() != fieldType.getCode()) {
            throw new IllegalArgumentException("The field type mismatches the value type.");
        }
    }

    /**
     * Accepts only the six numeric types. Anything else is logged and throws.
     */
    private void checkNumericFieldTypeValidity(Field field) {
        FieldType type = CloudDBUtils.getFieldType(field.getGenericType().toString());
        switch (type) {
            case OBJECT_FIELD_TYPE_BYTE:
            case OBJECT_FIELD_TYPE_SHORT:
            case OBJECT_FIELD_TYPE_INT:
            case OBJECT_FIELD_TYPE_LONG:
            case OBJECT_FIELD_TYPE_FLOAT:
            case OBJECT_FIELD_TYPE_DOUBLE:
                break;
            default:
                Log.e(TAG, "checkNumericFieldTypeValidity: The field type mismatches the numeric type.");
                throw new IllegalArgumentException("The field type mismatches the numeric type.");
        }
    }

    /**
     * Encrypted fields accept only EqualTo, NotEqualTo and COUNT. Any other type string, including
     * ASC, DESC and the other aggregate names, throws for an encrypted field. For a field that is
     * not encrypted this returns without effect.
     */
    private void checkSupportForEncryptField(boolean isFieldEncrypted, String type) {
        if (EQUAL_TO.equals(type) || NOT_EQUAL_TO.equals(type) || AggregateType.COUNT.name().equals(type)) {
            return;
        }
        if (isFieldEncrypted) {
            Log.e(TAG, "Encrypt field do not support for " + type + ".");
            throw new IllegalArgumentException("Encrypt field do not support for " + type + ".");
        }
    }

    /**
     * Records one condition in two places: a JSON object in queryConditions and a snapshot
     * condition added to the fetch request. The field must be declared on the class. The
     * encryption rule is checked before anything is recorded.
     */
    private void addQueryCondition(String fieldName, String type, FieldType fieldType, Object value) {
        try {
            Field field = checkFieldValidity(fieldName);
            boolean isFieldEncrypted = FieldAnnotations.isEncrypted(field);
            checkSupportForEncryptField(isFieldEncrypted, type);

            JSONObject condition = new JSONObject();
            condition.put("fieldName", fieldName);
            condition.put("conditionType", type);

            DataValue dataValue = new DataValue(fieldType, value);
            // For an encrypted field, the JSON carries the encrypted string with the ByteArray
            // field type instead of the plain value. The snapshot condition below still holds the
            // plain DataValue.
            if (isFieldEncrypted) {
                String encryptedValue = dataValue.encryptedObject(mClazz.getSimpleName(), fieldName);
                condition.put("fieldType", FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.getCode());
                condition.put("value", encryptedValue);
            } else {
                condition.put("fieldType", fieldType.getCode());
                condition.put("value", value);
            }

            FetchRequest.SnapshotCondition snapshotCondition = new FetchRequest.SnapshotCondition(fieldName, fieldType,
                    type, dataValue);
            mFetchRequest.addSubscriptionCondition(snapshotCondition);

            queryConditions.put(condition);
        } catch (JSONException e) {
            Log.w(TAG, "add field value condition failed.");
            throw new IllegalArgumentException();
        }
    }

    private void addOrderByCondition(String fieldName, String type) {
        try {
            JSONObject condition = new JSONObject();
            condition.put("fieldName", fieldName);
            condition.put("conditionType", ORDER_BY);
            condition.put("value", type);

            queryConditions.put(condition);
        } catch (JSONException e) {
            Log.w(TAG, "add direction condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Produces {"queryConditions":[...]} as the request's condition string. Pagination runs first
     * so that its cursor and primary-key sort conditions are part of that array.
     */
    void generateQueryCondition() {
        try {
            generatePaginationCondition();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("queryConditions", queryConditions);

            mFetchRequest.setQueryCondition(jsonObject.toString());
        } catch (JSONException e) {
            Log.w(TAG, "generate query condition failed.");

            throw new IllegalArgumentException();
        }
    }

    /**
     * COUNT works on any field, including an encrypted one. AVG, SUM, MAX and MIN require a
     * numeric field that is not encrypted.
     */
    FetchRequest getAggregateFetchRequest(String fieldName, AggregateType aggregateType) {
        Field field = checkFieldValidity(fieldName);
        if (aggregateType != AggregateType.COUNT) {
            checkNumericFieldTypeValidity(field);
            checkSupportForEncryptField(FieldAnnotations.isEncrypted(field), aggregateType.name());
        }
        // The aggregate condition stays in queryConditions after this call returns, and each call
        // adds another.
        addQueryCondition(fieldName, aggregateType.value);

        // Shares the lock with getFetchRequest, so the stash, set, generate and revert sequence
        // cannot interleave with a plain generation on the same request. SUM on "age" appends
        // "SUM(age)" to the current target fields string.
        synchronized (lock) {
            // the aggregate expression temporarily replaces the target fields of the request
            mFetchRequest.stashTargetFields();
            String targetFields = mFetchRequest.getTargetFields();
            mFetchRequest.setTargetFields(targetFields + aggregateType.value + "(" + fieldName + ")");
            generateQueryCondition();
            mFetchRequest.generateNativeFetchRequest();
            // Restored after generation so that a later getFetchRequest builds the plain fetch,
            // not the aggregate.
            mFetchRequest.revertTargetFields();
        }
        return mFetchRequest;
    }

    FetchRequest getFetchRequest() {
        // Uses the same lock as the aggregate path, so it never generates while target fields are
        // temporarily replaced.
        synchronized (lock) {
            mFetchRequest.generateNativeFetchRequest();
        }
        return mFetchRequest;
    }

    /**
     * Returns the names of EqualTo and OrderBy conditions in insertion order, duplicates kept. For
     * equalTo("name") then orderByAsc("age"), it returns "[name, age]". Primary keys added by
     * pagination appear only after generateQueryCondition has run.
     */
    String getIndexByQueryCondition() {
        List<String> indexFields = new ArrayList<>();
        try {
            for (int i = 0; i < queryConditions.length(); i++) {
                Object conditionType = queryConditions.getJSONObject(i).get("conditionType");
                if (ORDER_BY.equals(conditionType) || EQUAL_TO.equals(conditionType)) {
                    Object fieldName = queryConditions.getJSONObject(i).get("fieldName");
                    if (fieldName instanceof String) {
                        indexFields.add((String) fieldName);
                    }
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "get index by query condition failed.");
            throw new IllegalArgumentException();
        }
        return indexFields.toString();
    }

    boolean getPaginateFlag() {
        return isPaginate;
    }

    /**
     * Cursor pagination is added only here, at generation time, after every user condition. The
     * step order matters. Verification sees only the user's orderBy conditions, before any primary
     * keys are appended. The cloud and local steps both walk allOrderBys after the keys are added,
     * so they list values in the same field order. The local arguments go last because their
     * placeholders are the last ones appended to the SQL. Returns at once when no startAt,
     * startAfter, endAt or endBefore was set.
     */
    private void generatePaginationCondition() throws JSONException {
        if (paginateObject == null) {
            return;
        }

        verifyPaginationQuery();
        supplementsOrderByFields();
        supplementsCloudPaginateQuery();
        supplementsLocalPaginateQuery();
        addLocalPaginateQueryArgs();
    }

    /**
     * Builds the cloud cursor condition from the cursor object's values, one per sort field. For
     * age 30 and id 7 under START_AFTER, it produces
     * {"conditionType":"StartAfter","value":[30,7]}. The condition has no fieldName, so its values
     * are matched by position to the sort order.
     */
    private void supplementsCloudPaginateQuery() throws JSONException {
        JSONArray paginateValues = new JSONArray();
        for (String fieldName : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            // The fields may be private, so they are made accessible before being read.
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(paginateObject);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
            // Date and Text values are flattened to milliseconds and a plain string, matching how
            // the same types are bound elsewhere.
            if (value instanceof Date) {
                paginateValues.put(((Date) value).getTime());
            } else if (value instanceof Text) {
                paginateValues.put(((Text) value).get());
            } else {
                paginateValues.put(value);
            }
        }

        JSONObject condition = new JSONObject();
        condition.put("conditionType", paginateType.type);
        condition.put("value", paginateValues);
        queryConditions.put(condition);
    }

    /**
     * Appends one row-value comparison over all sort fields. With allOrderBys [age, id], ASC and
     * START_AFTER, it appends " AND (age,id) > (?,?)". Under DESC each operator is mirrored, so
     * START_AT becomes <= and END_BEFORE becomes >. There is one placeholder per sort field, and
     * addLocalPaginateQueryArgs must supply exactly that many arguments in the same order.
     */
    private void supplementsLocalPaginateQuery() {
        final StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ");
        sb.append("(");
        for (String fieldName : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            sb.append(field.getName());
            sb.append(",");
        }
        // Swaps the trailing comma for the closing parenthesis, so "(age,id," becomes "(age,id)".
        sb.replace(sb.length() - 1, sb.length(), ")");

        switch (paginateType) {
            case START_AT:
                if (ORDER_BY_ASC.equals(paginateOrderByType)) {
                    sb.append(" >= ");
                } else {
                    sb.append(" <= ");
                }
                break;
            case START_AFTER:
                if (ORDER_BY_ASC.equals(paginateOrderByType)) {
                    sb.append(" > ");
                } else {
                    sb.append(" < ");
                }
                break;
            case END_AT:
                if (ORDER_BY_ASC.equals(paginateOrderByType)) {
                    sb.append(" <= ");
                } else {
                    sb.append(" >= ");
                }
                break;
            case END_BEFORE:
                if (ORDER_BY_ASC.equals(paginateOrderByType)) {
                    sb.append(" < ");
                } else {
                    sb.append(" > ");
                }
                break;
            default:
                break;
        }

        sb.append("(");
        for (int i = 0; i < allOrderBys.size(); i++) {
            sb.append("?");
            sb.append(",");
        }
        // Same trick for the placeholders: "(?,?," becomes "(?,?)".
        sb.replace(sb.length() - 1, sb.length(), ")");

        mFetchRequest.setSqlRequest(sb);
    }

    /**
     * Appends the primary keys as extra sort fields after the user's own, and records each as an
     * OrderBy condition and in allOrderBys. When the user already sorted, keys already listed are
     * skipped and the others take the user's direction. When nothing was sorted, every key is
     * sorted ASC and paginateOrderByType becomes ASC.
     */
    private void supplementsOrderByFields() {
        final StringBuilder sb = mFetchRequest.getOrder();

        if (!isSorted) {
            sb.append(" order by ");
        }

        for (String keyName : primaryKeys) {
            if (isSorted) {
                if (!allOrderBys.contains(keyName)) {
                    addOrderByCondition(keyName, paginateOrderByType);
                    sb.append(",");
                    sb.append(keyName);
                    sb.append(" ");
                    sb.append(paginateOrderByType);
                    sb.append(" ");
                    allOrderBys.add(keyName);
                }
            } else {
                addOrderByCondition(keyName, ORDER_BY_ASC);
                sb.append(keyName);
                sb.append(" ");
                sb.append(ORDER_BY_ASC);
                sb.append(",");
                allOrderBys.add(keyName);
                paginateOrderByType = ORDER_BY_ASC;
            }
        }
        // The two branches leave a different last character, a space when sorted and a comma when
        // not, and this removes whichever it is. " order by age DESC " plus key id becomes " order
        // by age DESC ,id DESC". With no prior sort, " order by id ASC," becomes " order by id
        // ASC".
        sb.deleteCharAt(sb.length() - 1);

        mFetchRequest.setOrder(sb);
    }

    /**
     * Binds one argument per sort field in allOrderBys order, to fill the row-value placeholders.
     * A null value on any sort field or primary key throws. Values are parsed back from toString
     * into the declared primitive type. A field whose type is outside the listed cases, such as
     * Boolean, Text or ByteArray, throws.
     */
    private void addLocalPaginateQueryArgs() {
        for (String fieldName : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            field.setAccessible(true);
            try {
                Object value = field.get(paginateObject);
                if (value == null) {
                    throw new IllegalArgumentException("The query object primary or orderBy key values must be set.");
                }
                FieldType fieldType = CloudDBUtils.getFieldType(field.getGenericType().toString());

                switch (fieldType) {
                    case OBJECT_FIELD_TYPE_BYTE:
                        mFetchRequest.addSelectionArgs(Byte.parseByte(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_SHORT:
                        mFetchRequest.addSelectionArgs(Short.parseShort(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_INT:
                        mFetchRequest.addSelectionArgs(Integer.parseInt(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_LONG:
                        mFetchRequest.addSelectionArgs(Long.parseLong(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_FLOAT:
                        mFetchRequest.addSelectionArgs(Float.parseFloat(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_DOUBLE:
                        mFetchRequest.addSelectionArgs(Double.parseDouble(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_STRING:
                        mFetchRequest.addSelectionArgs(String.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_DATE:
                        addSelectionArgsDate(field);
                        break;
                    default:
                        throw new IllegalArgumentException("The query object has illegal type field.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
        }
    }

    private void addSelectionArgsDate(Field field) throws IllegalAccessException {
        Object fieldValue = field.get(paginateObject);
        if (fieldValue instanceof Date) {
            mFetchRequest.addSelectionArgs(((Date) fieldValue).getTime());
        }
    }

    /**
     * Rules checked before pagination is generated. Sort fields must be distinct. Only EqualTo,
     * OrderBy and Limit conditions may be present, and no aggregate. Every EqualTo must come
     * before the first OrderBy. An EqualTo may not target a primary key, a sort field or a Text
     * field. All OrderBy conditions must share one direction and may not be on ByteArray, Boolean
     * or Text fields.
     */
    private void verifyPaginationQuery() throws JSONException {
        // Sorting on the same field twice, e.g. orderByAsc("age") then orderByDesc("age"), fails
        // here rather than when the second call is made.
        if (allOrderBys.size() != new HashSet<>(allOrderBys).size()) {
            throw new IllegalArgumentException("The query of paginate orderBy has duplicate field.");
        }

        boolean hasOrderCondition = false;
        for (int i = 0; i < queryConditions.length(); i++) {
            JSONObject jsonObject = queryConditions.getJSONObject(i);
            String conditionType = jsonObject.getString("conditionType");

            // getAggregateFetchRequest records its aggregate condition before it calls
            // generateQueryCondition. An aggregate on a paginated query therefore throws here.
            if (AggregateType.isAggregateQuery(conditionType)) {
                throw new IllegalArgumentException("The query condition of paginate not support aggregate query.");
            }
            // Range, In, null-check and fuzzy conditions are accepted when added but make a
            // paginated query throw here, at generation time.
            if (!(ORDER_BY.equals(conditionType) || EQUAL_TO.equals(conditionType)
                    || LIMIT_CONDITION.equals(conditionType))) {
                throw new IllegalArgumentException("The query condition of paginate only allow EqualTo,OrderBy,Limit.");
            }

            if (EQUAL_TO.equals(conditionType)) {
                if (hasOrderCondition) {
                    throw new IllegalArgumentException("The equalTo must be before orderBy of paginate query.");
                }

                String fieldName = jsonObject.getString("fieldName");
                if (primaryKeys.contains(fieldName)) {
                    throw new IllegalArgumentException(
                            "The query condition equalTo field of paginate not support primary key.");
                }
                // Compared as a substring of the whole order clause text, not against allOrderBys.
                String sqlOrder = mFetchRequest.getOrder().toString();
                if (sqlOrder.contains(fieldName)) {
                    throw new IllegalArgumentException(
                            "The query condition of paginate equalTo field can not be the same with orderBy field.");
                }
                Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
                FieldType fieldType = CloudDBUtils.getFieldType(field.getGenericType().toString());
                if (fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT) {
                    throw new IllegalArgumentException("The query of paginate equalTo field not support Text.");
                }
            }

            if (ORDER_BY.equals(conditionType)) {
                String fieldName = jsonObject.getString("fieldName");
                Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
                String orderByDirection = jsonObject.getString("value");
                // paginateOrderByType holds the direction of the last orderBy call. Mixing ASC and
                // DESC throws.
                if (!paginateOrderByType.equals(orderByDirection)) {
                    throw new IllegalArgumentException("The query of paginate orderBy support only one type.");
                }

                FieldType fieldType = CloudDBUtils.getFieldType(field.getGenericType().toString());
                if (fieldType == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY || fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT
                        || fieldType == FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
                    throw new IllegalArgumentException(
                            "The query of paginate orderBy field not support ByteArray,Boolean,Text.");
                }

                hasOrderCondition = true;
            }
        }
    }

    private void addQueryCondition(String fieldName, String type) {
        try {
            JSONObject condition = new JSONObject();
            condition.put("fieldName", fieldName);
            condition.put("conditionType", type);

            queryConditions.put(condition);
        } catch (JSONException e) {
            Log.w(TAG, "add field condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Keeps at most one Limit condition. A later call overwrites the value of the existing entry
     * in place, so the entry keeps its original position. limit(10, 20) gives
     * {"offset":20,"number":10}, and limit(10) gives {"number":10}.
     */
    private void addLimitCondition(int limit, int offset) {
        try {
            JSONObject limitConditionValue = new JSONObject();

            if (offset != INVALID_OFFSET) {
                limitConditionValue.put("offset", offset);
            }
            limitConditionValue.put("number", limit);

            boolean hasLimitCondition = false;

            for (int i = 0; i < queryConditions.length(); i++) {
                JSONObject condition = queryConditions.getJSONObject(i);
                String type = condition.getString("conditionType");

                if (LIMIT_CONDITION.equals(type)) {
                    condition.put("value", limitConditionValue);
                    hasLimitCondition = true;
                    break;
                }
            }

            if (!hasLimitCondition) {
                JSONObject limitCondition = new JSONObject();
                limitCondition.put("conditionType", LIMIT_CONDITION);
                limitCondition.put("value", limitConditionValue);
                queryConditions.put(limitCondition);
            }
        } catch (JSONException e) {
            Log.w(TAG, "add limit condition failed.");
            throw new IllegalArgumentException();
        }
    }
}
