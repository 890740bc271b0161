/*
 * Backs the User entity with a row in a Realm table. The getters and setters read and write that
 * row's columns through proxyState, using the column keys held in columnInfo. The static helpers
 * declare the User schema, copy an unmanaged User into a new row (copy), or write onto a row with
 * the same id (copyOrUpdate, update, insertOrUpdate), and make detached unmanaged copies. Before
 * building a proxy, newProxyInstance and copyOrUpdate pass the realm, row and column info to the
 * object context from BaseRealm.h.get() via g, then call a on it afterwards.
 * realm$injectObjectContext copies that same context into columnInfo and proxyState.
 */
package app.realm;

import app.realm.internal.ColumnInfo;
import app.realm.internal.RealmObjectProxy;
import app.realm.internal.Row;

import com.quadera.shangjia.entity.User;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * User 实体的 Realm 托管代理
 */
public class UserRealmProxy extends User
    implements RealmObjectProxy, UserRealmProxyInterface {

    /**
     * Built once when the class loads, from createExpectedSchemaInfo; getSchemaInfo returns this
     * same instance.
     */
    public static final OsObjectSchemaInfo schemaInfo = createExpectedSchemaInfo();

    /**
     * Column keys for this object's table, cast from the object context by
     * realm$injectObjectContext.
     */
    public UserColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; that method returns early once this is set, so
     * the context is copied in at most once per object.
     */
    public ProxyState<User> proxyState;

    /**
     * Holds one column key per User field, each found by name in the User object schema, plus a
     * value read from that schema with c.
     */
    public static final class UserColumnInfo extends ColumnInfo {

        public long id;
        public long userId;
        public long userPhone;
        public long merchantName;
        public long token;
        public long adCode;
        public long cityCode;
        public long latitude;
        public long longitude;
        /**
         * Passed as the second argument of each OsObjectBuilder created in copy and update.
         */
        public long maxColumnIndexValue;

        public UserColumnInfo(OsSchemaInfo schemaInfo) {
            // Nine matches the nine addColumnDetails calls below and the nine fields declared in
            // createExpectedSchemaInfo.
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("User");
            // Both name arguments are the same string, matching the field names registered in
            // createExpectedSchemaInfo.
            this.id = this.addColumnDetails("id", "id", objectSchemaInfo);
            this.userId = this.addColumnDetails("userId", "userId", objectSchemaInfo);
            this.userPhone = this.addColumnDetails("userPhone", "userPhone", objectSchemaInfo);
            this.merchantName = this.addColumnDetails("merchantName", "merchantName", objectSchemaInfo);
            this.token = this.addColumnDetails("token", "token", objectSchemaInfo);
            this.adCode = this.addColumnDetails("adCode", "adCode", objectSchemaInfo);
            this.cityCode = this.addColumnDetails("cityCode", "cityCode", objectSchemaInfo);
            this.latitude = this.addColumnDetails("latitude", "latitude", objectSchemaInfo);
            this.longitude = this.addColumnDetails("longitude", "longitude", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        /**
         * Overwrites every key in rawDst, including maxColumnIndexValue, with those of rawSrc;
         * both must be UserColumnInfo instances or the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final UserColumnInfo src = (UserColumnInfo) rawSrc;
            final UserColumnInfo dst = (UserColumnInfo) rawDst;
            dst.id = src.id;
            dst.userId = src.userId;
            dst.userPhone = src.userPhone;
            dst.merchantName = src.merchantName;
            dst.token = src.token;
            dst.adCode = src.adCode;
            dst.cityCode = src.cityCode;
            dst.latitude = src.latitude;
            dst.longitude = src.longitude;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }


    public UserRealmProxy() {
        proxyState.n();
    }

    /**
     * Fills columnInfo and proxyState from the object context returned by BaseRealm.h.get(), which
     * newProxyInstance and copyOrUpdate load with g just before calling the constructor.
     */
    @Override
    public void realm$injectObjectContext() {
        // A second call finds proxyState set and keeps the existing state and column info.
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.h.get();
        // The context's column info must be a UserColumnInfo, or this cast throws
        // ClassCastException.
        columnInfo = (UserColumnInfo)context.c();
        proxyState = new ProxyState<User>(this);
        proxyState.p(context.e());
        proxyState.q(context.f());
        proxyState.m(context.b());
        proxyState.o(context.d());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }



    /*
     * 可为 null 的数值字段：列值为 null 时返回 null。
     */
    @Override
    public Integer realmGet$userId() {
        // Each getter first calls c on the realm from proxyState.d(). A null column, as tested by
        // k, gives null; otherwise the value read with e is cast to int and boxed.
        proxyState.d().c();
        if (proxyState.e().k(columnInfo.userId)) {
            return null;
        }
        return (int) proxyState.e().e(columnInfo.userId);
    }

    /**
     * Two paths. When proxyState.g() is true, the value goes through the row's table at the row's
     * index, x for null and w otherwise, and nothing is written at all if proxyState.c() is false.
     * Otherwise c is called on the realm and the row itself is changed, with o for null and h for
     * a value.
     */
    @Override
    public void realmSet$userId(Integer value) {
        if (proxyState.g()) {

            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.userId, row.getIndex(),true);
            } else {
                row.b().w(columnInfo.userId, row.getIndex(), value, true);

            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.userId);
            } else {
                proxyState.e().h(columnInfo.userId, (int) value);
            }
        }
    }

    /**
     * Same null test as userId, but read with q and returned as a Double.
     */
    @Override
    public Double realmGet$latitude() {
        proxyState.d().c();
        if (proxyState.e().k(columnInfo.latitude)) {
            return null;
        }
        return (double) proxyState.e().q(columnInfo.latitude);
    }

    /**
     * Follows the userId setter, but writes a non-null value with v on either the table or the
     * row.
     */
    @Override
    public void realmSet$latitude(Double value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.latitude, row.getIndex(), true);
            } else {
                row.b().v(columnInfo.latitude, row.getIndex(), value, true);
            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.latitude);
            } else {
                proxyState.e().v(columnInfo.latitude, (double) value);
            }
        }
    }

    /**
     * Same as the latitude getter, on the longitude column.
     */
    @Override
    public Double realmGet$longitude() {
        proxyState.d().c();
        if (proxyState.e().k(columnInfo.longitude)) {
            return null;
        }
        return (double) proxyState.e().q(columnInfo.longitude);
    }

    /**
     * Same as the latitude setter, on the longitude column.
     */
    @Override
    public void realmSet$longitude(Double value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.longitude, row.getIndex(), true);
            } else {
                row.b().v(columnInfo.longitude, row.getIndex(), value, true);
            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.longitude);
            } else {
                proxyState.e().v(columnInfo.longitude, (double) value);
            }
        }
    }

    /*
     * 字符串字段：传入 null 时将列置为 null。
     */
    @Override
    public String realmGet$userPhone() {
        // Returns what s reads from the column, with no separate k null test as in the numeric
        // getters.
        proxyState.d().c();
        return proxyState.e().s(columnInfo.userPhone);
    }

    /**
     * String setters follow the numeric ones: y on the table or a on the row for a value; x or o
     * for null.
     */
    @Override
    public void realmSet$userPhone(String value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.userPhone, row.getIndex(), true);
            } else {
                row.b().y(columnInfo.userPhone, row.getIndex(), value, true);
            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.userPhone);
            } else {
                proxyState.e().a(columnInfo.userPhone, value);
            }
        }
    }

    /**
     * Same as the userPhone getter, on the merchantName column.
     */
    @Override
    public String realmGet$merchantName() {
        proxyState.d().c();
        return proxyState.e().s(columnInfo.merchantName);
    }

    /**
     * Same pattern as the userPhone setter, on the merchantName column.
     */
    @Override
    public void realmSet$merchantName(String value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.merchantName, row.getIndex(), true);
            } else {
                row.b().y(columnInfo.merchantName, row.getIndex(), value, true);
            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.merchantName);
            } else {
                proxyState.e().a(columnInfo.merchantName, value);
            }
        }
    }

    /**
     * Same as the userPhone getter, on the token column.
     */
    @Override
    public String realmGet$token() {
        proxyState.d().c();
        return proxyState.e().s(columnInfo.token);
    }

    /**
     * Same pattern as the userPhone setter, on the token column.
     */
    @Override
    public void realmSet$token(String value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.token, row.getIndex(), true);
            } else {
                row.b().y(columnInfo.token, row.getIndex(), value, true);
            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.token);
            } else {
                proxyState.e().a(columnInfo.token, value);
            }
        }
    }

    /**
     * Same as the userPhone getter, on the adCode column.
     */
    @Override
    public String realmGet$adCode() {
        proxyState.d().c();
        return proxyState.e().s(columnInfo.adCode);
    }

    /**
     * Same pattern as the userPhone setter, on the adCode column.
     */
    @Override
    public void realmSet$adCode(String value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.adCode, row.getIndex(), true);
            } else {
                row.b().y(columnInfo.adCode, row.getIndex(), value, true);
            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.adCode);
            } else {
                proxyState.e().a(columnInfo.adCode, value);
            }
        }
    }

    /**
     * Same as the userPhone getter, on the cityCode column.
     */
    @Override
    public String realmGet$cityCode() {
        proxyState.d().c();
        return proxyState.e().s(columnInfo.cityCode);
    }

    /**
     * Same pattern as the userPhone setter, on the cityCode column.
     */
    @Override
    public void realmSet$cityCode(String value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.e();
            if (value == null) {
                row.b().x(columnInfo.cityCode, row.getIndex(), true);
            } else {
                row.b().y(columnInfo.cityCode, row.getIndex(), value, true);
            }
        } else {
            proxyState.d().c();
            if (value == null) {
                proxyState.e().o(columnInfo.cityCode);
            } else {
                proxyState.e().a(columnInfo.cityCode, value);
            }
        }
    }

    /*
     * 主键字段 id：对象创建后不可修改。
     */
    @Override
    public int realmGet$id() {
        // No null test for the key column; the value read with e is cast to int.
        proxyState.d().c();
        return (int) proxyState.e().e(columnInfo.id);
    }

    /**
     * Never writes the key: when proxyState.g() is true the call is ignored; otherwise c is called
     * on the realm and then RealmException is thrown.
     */
    @Override
    public void realmSet$id(int value) {
        if (proxyState.g()) {
            return;
        }
        proxyState.d().c();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }


    /**
     * Declares the User table with the count 9, matching the nine a calls below. Only id passes
     * true for all three flags; the other eight fields pass false for all three.
     */
    public static OsObjectSchemaInfo createExpectedSchemaInfo() {
        final String realmAt = "User";
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b(realmAt, 9, 0);
        builder.a("id", RealmFieldType.INTEGER, true, true, true);
        builder.a("userId", RealmFieldType.INTEGER, false, false, false);
        builder.a("userPhone", RealmFieldType.STRING, false, false, false);
        builder.a("merchantName", RealmFieldType.STRING, false, false, false);
        builder.a("token", RealmFieldType.STRING, false, false, false);
        builder.a("adCode", RealmFieldType.STRING, false, false, false);
        builder.a("cityCode", RealmFieldType.STRING, false, false, false);
        builder.a("latitude", RealmFieldType.DOUBLE, false, false, false);
        builder.a("longitude", RealmFieldType.DOUBLE, false, false, false);
        return builder.b();
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Each call builds a new UserColumnInfo that looks up the User columns in the given schema.
     */
    public static UserColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new UserColumnInfo(schemaInfo);
    }

    /**
     * If cache already maps newObject to a proxy, that proxy is returned and nothing is written.
     * Otherwise every field of newObject goes into an OsObjectBuilder over the User table. The row
     * from builder.g() is wrapped by newProxyInstance and cached under newObject, so meeting the
     * same source again in one operation reuses it.
     */
    public static User copy(Realm realm, UserColumnInfo columnInfo, User newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (User) cachedRealmObject;
        }
        Table table = realm.X(User.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Values go in by column key: c for id and userId, f for the five strings, b for the two
        // doubles; null boxed values are passed on as they are.
        builder.c(columnInfo.id, newObject.realmGet$id());
        builder.c(columnInfo.userId, newObject.realmGet$userId());
        builder.f(columnInfo.userPhone, newObject.realmGet$userPhone());
        builder.f(columnInfo.merchantName, newObject.realmGet$merchantName());
        builder.f(columnInfo.token, newObject.realmGet$token());
        builder.f(columnInfo.adCode, newObject.realmGet$adCode());
        builder.f(columnInfo.cityCode, newObject.realmGet$cityCode());
        builder.b(columnInfo.latitude, newObject.realmGet$latitude());
        builder.b(columnInfo.longitude, newObject.realmGet$longitude());

        UserRealmProxy managedCopy = newProxyInstance(realm, builder.g());
        cache.put(newObject, managedCopy);
        return managedCopy;
    }

    /**
     * A proxy whose realm (from d) has a field a that differs from this realm's causes an
     * IllegalArgumentException; one whose realm has the same path v is returned as is. Otherwise a
     * cached result wins. With update true, the table is searched for object's id; on a hit, a
     * proxy for that row is built, cached and filled by update. With no hit or update false, copy
     * makes a new row.
     */
    public static User copyOrUpdate(Realm realm, UserColumnInfo columnInfo, User object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // A proxy whose state has a null d skips both checks and is copied like an unmanaged
            // object.
            if (proxy.realmGet$proxyState().d() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().d();
                if (otherRealm.a != realm.a) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.v().equals(realm.v())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.h.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (User) cachedRealmObject;
        }

        UserRealmProxy realmObject = null;
        boolean canUpdate;
        if (update) {
            Table table = realm.X(User.class);
            // b returns -1 when no row has this id; for example, id 42 with no such row sets
            // canUpdate false and leads to a plain copy.
            long rowIndex = table.b(columnInfo.id, object.realmGet$id());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The context is loaded before the constructor so realm$injectObjectContext
                    // can take this realm, row and column info; the finally block calls a on it
                    // even if construction throws.
                    objectContext.g(realm, table.p(rowIndex), columnInfo, false, Collections.emptyList());
                    realmObject = new UserRealmProxy();
                    // Cached before update runs, so the source maps to this proxy for the rest of
                    // the operation.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.a();
                }
                canUpdate = update;
            }
        } else {
            canUpdate = update;
        }

        User result = realmObject;
        // canUpdate is true only when update was requested and a row was found, which is also the
        // only case where realmObject is non-null.
        if (canUpdate) {
            update(realm, columnInfo, result, object, cache, flags);
        } else {
            result = copy(realm, columnInfo, object, update, cache, flags);
        }
        return result;
    }

    /**
     * Returns null past maxDepth or for a null source. cache keeps each copy with the smallest
     * depth it was made at. A cached copy made at the same or a smaller depth is returned
     * unchanged. One first made deeper is refilled and its depth lowered. For example, a copy made
     * at depth 2 and met at depth 1 is re-copied and stored as depth 1; met at depth 3, it is
     * returned as is.
     */
    public static User createDetachedCopy(User realmSource, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmSource == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        RealmObjectProxy.CacheData<RealmModel> cacheEntry = cache.get(realmSource);
        User unmanagedObject;
        if (cacheEntry == null) {
            unmanagedObject = new User();
            cache.put(realmSource,
                new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else {
            if (currentDepth >= cacheEntry.a) {
                @SuppressWarnings("unchecked")
                User cachedObject = (User) cacheEntry.b;
                return cachedObject;
            } else {
                unmanagedObject = (User) cacheEntry.b;
                cacheEntry.a = currentDepth;
            }
        }
        // All nine fields are plain values, copied through the accessors with no recursion into
        // other objects.
        unmanagedObject.realmSet$id(realmSource.realmGet$id());
        unmanagedObject.realmSet$userId(realmSource.realmGet$userId());
        unmanagedObject.realmSet$userPhone(realmSource.realmGet$userPhone());
        unmanagedObject.realmSet$merchantName(realmSource.realmGet$merchantName());
        unmanagedObject.realmSet$token(realmSource.realmGet$token());
        unmanagedObject.realmSet$adCode(realmSource.realmGet$adCode());
        unmanagedObject.realmSet$cityCode(realmSource.realmGet$cityCode());
        unmanagedObject.realmSet$latitude(realmSource.realmGet$latitude());
        unmanagedObject.realmSet$longitude(realmSource.realmGet$longitude());

        return unmanagedObject;
    }

    /**
     * Writes object into the User table with native setters and returns its row index. A proxy
     * whose realm has this realm's path is not written; its current row index is returned.
     * Otherwise the row with the same id is reused or created, and every non-key column is
     * overwritten, with null written for null fields.
     */
    public static long insertOrUpdate(Realm realm, User object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().d() != null && proxy.realmGet$proxyState().d().v().equals(realm.v())) {
                return proxy.realmGet$proxyState().e().getIndex();
            }
        }
        Table table = realm.X(User.class);
        long tableNativePtr = table.getNativePtr();
        // Column keys come from the realm's own schema through y().b, not from a passed-in
        // UserColumnInfo.
        UserColumnInfo columnInfo = (UserColumnInfo) realm.y().b(User.class);
        long pkColumnIndex = columnInfo.id;
        long foundRowIndex;
        if (Integer.valueOf(object.realmGet$id()) != null) {
            foundRowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        } else {
            foundRowIndex = -1L;
        }
        // 没有该主键的行时新建一行
        long rowIndex = foundRowIndex == -1L
                ? OsObject.createRowWithPrimaryKey(table, pkColumnIndex, Integer.valueOf(object.realmGet$id())) : foundRowIndex;
        // The row index is recorded for object before any column is set.
        cache.put(object, rowIndex);

        Integer userId = object.realmGet$userId();
        if (userId != null) {
            // Each native setter gets false as its last argument, where the proxy setters pass
            // true.
            Table.nativeSetLong(tableNativePtr, columnInfo.userId, rowIndex, userId.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.userId, rowIndex, false);
        }
        String userPhone = object.realmGet$userPhone();
        if (userPhone != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.userPhone, rowIndex, userPhone, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.userPhone, rowIndex, false);
        }
        String merchantName = object.realmGet$merchantName();
        if (merchantName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.merchantName, rowIndex, merchantName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.merchantName, rowIndex, false);
        }
        String token = object.realmGet$token();
        if (token != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.token, rowIndex, token, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.token, rowIndex, false);
        }
        String adCode = object.realmGet$adCode();
        if (adCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.adCode, rowIndex, adCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.adCode, rowIndex, false);
        }
        String cityCode = object.realmGet$cityCode();
        if (cityCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cityCode, rowIndex, cityCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cityCode, rowIndex, false);
        }
        Double latitude = object.realmGet$latitude();
        if (latitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.latitude, rowIndex, latitude, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latitude, rowIndex, false);
        }
        Double longitude = object.realmGet$longitude();
        if (longitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.longitude, rowIndex, longitude, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.longitude, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Wraps an existing row in a new proxy. The object context is given the realm, the row and the
     * realm's User column info, so the constructor's realm$injectObjectContext can pick them up; a
     * is called on the context after construction.
     */
    public static UserRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.h.get();
        objectContext.g(realm, row, realm.y().b(User.class), false, Collections.emptyList());
        UserRealmProxy obj = new UserRealmProxy();
        objectContext.a();
        return obj;
    }

    /**
     * Puts all nine fields of newObject, id included, into an OsObjectBuilder over the User table
     * and ends with h. It returns realmObject, the proxy that copyOrUpdate built for the matching
     * row.
     */
    public static User update(Realm realm, UserColumnInfo columnInfo, User realmObject, User newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.X(User.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        builder.c(columnInfo.id, newObject.realmGet$id());
        builder.c(columnInfo.userId, newObject.realmGet$userId());
        builder.f(columnInfo.userPhone, newObject.realmGet$userPhone());
        builder.f(columnInfo.merchantName, newObject.realmGet$merchantName());
        builder.f(columnInfo.token, newObject.realmGet$token());
        builder.f(columnInfo.adCode, newObject.realmGet$adCode());
        builder.f(columnInfo.cityCode, newObject.realmGet$cityCode());
        builder.b(columnInfo.latitude, newObject.realmGet$latitude());
        builder.b(columnInfo.longitude, newObject.realmGet$longitude());

        builder.h();
        return realmObject;
    }

    /**
     * Gives "Invalid object" when RealmObject.isValid(this) is false. Otherwise it lists every
     * field as {name:value} in the order id, userId, userPhone, merchantName, token, adCode,
     * cityCode, latitude, longitude, writing "null" for a null field; each nullable getter is
     * called twice.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("User = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userId:");
        stringBuilder.append(realmGet$userId() != null ? realmGet$userId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userPhone:");
        stringBuilder.append(realmGet$userPhone() != null ? realmGet$userPhone() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{merchantName:");
        stringBuilder.append(realmGet$merchantName() != null ? realmGet$merchantName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{token:");
        stringBuilder.append(realmGet$token() != null ? realmGet$token() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{adCode:");
        stringBuilder.append(realmGet$adCode() != null ? realmGet$adCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cityCode:");
        stringBuilder.append(realmGet$cityCode() != null ? realmGet$cityCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(realmGet$latitude() != null ? realmGet$latitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(realmGet$longitude() != null ? realmGet$longitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Equality is by location, not content: the same realm path from v, the same table name from
     * m, and the same row index. Two rows with equal fields are not equal, and only exact
     * UserRealmProxy instances can match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserRealmProxy.class != o.getClass()) return false;

        UserRealmProxy aUser = (UserRealmProxy)o;

        String path = proxyState.d().v();
        String otherPath = aUser.proxyState.d().v();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.e().b().m();
        String otherTableName = aUser.proxyState.e().b().m();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.e().getIndex() != aUser.proxyState.e().getIndex()) return false;

        return true;
    }

    /**
     * Mixes the same three parts as equals, so equal proxies hash alike. A null path or table name
     * adds 0, and the long index is folded by XORing its high and low halves; for example, index 5
     * contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.d().v();
        String tableName = proxyState.e().b().m();
        long rowIndex = proxyState.e().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }
}
