/*
 * Binds NoticeRecord objects, whose only field is a string primary key id, to rows of the
 * "NoticeRecord" table. A proxy takes its row, column info and realm from the thread's shared
 * BaseRealm.objectContext, so factories fill that context, construct the proxy, then clear it.
 * copyOrUpdate and insertOrUpdate either reuse a same-realm object, reuse a row found by id, or
 * write a new row. createDetachedCopy goes the other way, into a plain NoticeRecord. Equality and
 * hashing depend on realm path, table name and row index, not on field values.
 */
package app.realm;

import com.quadera.shangjia.entity.NoticeRecord;

import app.realm.internal.ColumnInfo;
import app.realm.internal.RealmObjectProxy;
import app.realm.internal.RealmRow;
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

public class NoticeRecordProxy extends NoticeRecord
        implements RealmObjectProxy, IdAccessor {

    /**
     * Built once at class load; getExpectedObjectSchemaInfo hands out this same instance.
     */
    public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Holds the column indices of the "NoticeRecord" schema: idIndex for the id column and
     * maxColumnIndex as reported by that object schema.
     */
    @SuppressWarnings("all")
    public static final class NoticeRecordColumnInfo extends ColumnInfo {
        public long maxColumnIndex;
        public long idIndex;

        public NoticeRecordColumnInfo(OsSchemaInfo schemaInfo) {
            super(1);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("NoticeRecord");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.c();
            
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other, ColumnInfo clone) {
            final NoticeRecordProxy.NoticeRecordColumnInfo src = (NoticeRecordProxy.NoticeRecordColumnInfo) other;
            final NoticeRecordProxy.NoticeRecordColumnInfo dst = (NoticeRecordProxy.NoticeRecordColumnInfo) clone;
            dst.idIndex = src.idIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Both fields stay null until injectObjectContext fills them.
     */
    public NoticeRecordProxy.NoticeRecordColumnInfo columnInfo;
    public ProxyState<NoticeRecord> proxyState;

    /**
     * Ends construction mode; before this realmSet$id ignores any value, afterwards it always
     * throws.
     */
    public NoticeRecordProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.ObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (NoticeRecordProxy.NoticeRecordColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<NoticeRecord>(this);
        proxyState.setRow(context.getRow());
        proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
        proxyState.setRealm(context.getRealm());
        proxyState.setExcludeFields(context.getExcludeFields());
    }

    @Override
    public String realmGet$id() {
        // Checks the realm first, then reads the string stored at idIndex in the bound row.
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(String value) {
        // The primary key cannot change: values arriving during construction are dropped, and any
        // later call throws RealmException after the validity check.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        proxyState.getRealm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public ProxyState<?> getProxyState() {
        return proxyState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NoticeRecordProxy.class != o.getClass()) return false;

        NoticeRecordProxy aNoticeRecord = (NoticeRecordProxy)o;

        String path = proxyState.getRealm().getPath();
        String otherPath = aNoticeRecord.proxyState.getRealm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow().getTable().m();
        String otherTableName = aNoticeRecord.proxyState.getRow().getTable().m();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow().getIndex() != aNoticeRecord.proxyState.getRow().getIndex()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().m();
        long rowIndex = proxyState.getRow().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long index into an int by XOR of its high and low halves; rowIndex 0x100000002
        // gives 0x100000002 ^ 0x1 = 0x100000003, whose int value is 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Rejects objects owned by a realm on another thread, and returns an object already in this
     * realm's file unchanged. A cache hit returns the copy made earlier in the same operation.
     * With update set, the row is looked up by id (a null id searches for a null key); -1 means no
     * match, so the call falls back to copy.
     */
    public static NoticeRecord copyOrUpdate(Realm realm, NoticeRecordProxy.NoticeRecordColumnInfo columnInfo, NoticeRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).getProxyState().getRealm();
            if (otherRealm != null) {
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.ObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (NoticeRecord) cachedRealmObject;
        }

        NoticeRecord realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(NoticeRecord.class);
            long pkColumnIndex = columnInfo.idIndex;
            String value = object.realmGet$id();
            long rowIndex;
            if (value == null) {
                rowIndex = table.c(pkColumnIndex);
            } else {
                rowIndex = table.d(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.p(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new NoticeRecordProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // update writes into the found row; copy creates a new one.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static NoticeRecord copy(Realm realm, NoticeRecordProxy.NoticeRecordColumnInfo columnInfo, NoticeRecord newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Checking the cache first stops one unmanaged object reached twice from producing two
        // rows.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (NoticeRecord) cachedRealmObject;
        }

        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(NoticeRecord.class), columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.f(columnInfo.idIndex, newObject.realmGet$id());

        RealmRow row = builder.g();
        // The new proxy is cached under the source object so later references to it resolve to
        // this copy.
        NoticeRecordProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    // Builds a proxy bound to the given row through the shared object context.
    public static NoticeRecordProxy newProxyInstance(BaseRealm realm, RealmRow row) {
        final BaseRealm.ObjectContext objectContext = BaseRealm.objectContext.get();
        // Column info is fetched from the realm's schema here, not passed in by the caller.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(NoticeRecord.class), false, Collections.<String> emptyList());
        NoticeRecordProxy obj = new NoticeRecordProxy();
        objectContext.clear();
        return obj;
    }

    public static long insertOrUpdate(Realm realm, NoticeRecord object, Map<RealmModel, Long> cache) {
        // An object already managed by this realm's file needs no write; its own row index is
        // returned.
        if (object instanceof RealmObjectProxy
            && ((RealmObjectProxy)object).getProxyState().getRealm() != null
            && ((RealmObjectProxy)object).getProxyState().getRealm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).getProxyState().getRow().getIndex();
        }
        Table table = realm.getTable(NoticeRecord.class);
        long tableNativePtr = table.getNativePtr();
        long pkColumnIndex = ((NoticeRecordProxy.NoticeRecordColumnInfo) realm.getSchema().getColumnInfo(NoticeRecord.class)).idIndex;
        String primaryKeyValue = object.realmGet$id();
        long rowIndex;
        if (primaryKeyValue == null) {
            // A null primary key is looked up as a null value in the key column.
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // No match (-1) creates a row holding only the primary key, which is all this schema
        // stores.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // The cache maps the source object to its row index, not to a proxy.
        cache.put(object, rowIndex);

        return rowIndex;
    }

    /**
     * Returns null past maxDepth or for null input. The cache records the shallowest depth each
     * object was seen at.
     */
    public static NoticeRecord createDetachedCopy(NoticeRecord realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check if object is already cached
        NoticeRecord unmanagedObject;
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (NoticeRecord)cachedObject.object;
            }
            unmanagedObject = (NoticeRecord) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new NoticeRecord();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        // The target is a plain NoticeRecord, so this setter is not the proxy's throwing one.
        unmanagedObject.realmSet$id(realmObject.realmGet$id());

        return unmanagedObject;
    }

    public static NoticeRecord update(Realm realm, NoticeRecordProxy.NoticeRecordColumnInfo columnInfo, NoticeRecord realmObject, NoticeRecord newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The builder is loaded with newObject's id and finished with h(); since the row was found
        // by that id, the key is unchanged. The returned object is the proxy passed in as
        // realmObject, not newObject.
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(NoticeRecord.class), columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.f(columnInfo.idIndex, newObject.realmGet$id());

        builder.h();
        return realmObject;
    }

    public static NoticeRecordProxy.NoticeRecordColumnInfo createColumnInfo(OsSchemaInfo osSchemaInfo) {
        // Each call builds new column info from the given schema.
        return new NoticeRecordProxy.NoticeRecordColumnInfo(osSchemaInfo);
    }

    /**
     * Returns the expected {@link OsObjectSchemaInfo}
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Returns the expected {@link OsObjectSchemaInfo} for this object.
     */
    @SuppressWarnings("ArrayToString")
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("NoticeRecord", 1, 0);
        // Declares the single id column as STRING.
        builder.a("id", RealmFieldType.STRING, true, true, false);
        return builder.b();
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An invalid object prints a fixed text without touching its row; otherwise the output
        // looks like "NoticeRecord = proxy[{id:abc}]", with a null id printed as "null".
        if (!RealmValidator.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("NoticeRecord = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
