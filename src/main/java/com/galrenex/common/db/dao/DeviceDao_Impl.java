/*
 * Stores, reads, deletes and watches device rows in the SQLite table devices for the DeviceDao
 * interface, using the Room database handle passed to the constructor. Writes go either through
 * three statement adapters built once in the constructor or through DELETE statements assembled
 * per call, and each write runs in a write transaction. Reads prepare a SELECT, bind the caller's
 * keys, walk the result rows and rebuild DeviceEntity objects column by column. One shared
 * CommonTypeConverter turns the three collection fields into text and back. Suspending methods
 * finish through a Kotlin continuation, one method blocks the calling thread, and the Flow methods
 * rerun their query after changes to devices.
 */
package com.galrenex.common.db.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import com.galrenex.common.db.converter.CommonTypeConverter;
import com.galrenex.common.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements the DeviceDao methods against the single table devices. The unchecked-warning
 * suppression covers the generic adapter and collection types used below. All five fields are
 * final and are set before any method can run, so every call shares the same database handle,
 * converter and statement adapters.
 */
@SuppressWarnings("unchecked")
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * Database handle that every method passes to DBUtil or FlowUtil. Those helpers take a
   * connection from it, open a transaction when the flags ask for one, and hand the connection to
   * the lambda that prepares and runs the SQL.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance shared by the insert and update bindings and by every read path. Its
   * from* methods turn the tags map, the devGroups list of maps and the denyFeatures string list
   * into text, and its to* methods rebuild them. A row reads back as it was written only if each
   * pair stays inverse. It is created here directly, which is why getRequiredConverters lists
   * nothing.
   */
  private final CommonTypeConverter __commonTypeConverter = new CommonTypeConverter();

  /**
   * Prepared-statement recipe for INSERT OR REPLACE. Both insertDevice and insertDevices use it,
   * so a change to its column list or bind positions affects single inserts and batch inserts
   * alike.
   */
  private final EntityInsertAdapter<DeviceEntity> __insertAdapterOfDeviceEntity;

  /**
   * Recipe that deletes one row by its deviceId key. Only deleteDevice uses it; deleteDeviceById
   * and the list-based deletes build their own SQL instead.
   */
  private final EntityDeleteOrUpdateAdapter<DeviceEntity> __deleteAdapterOfDeviceEntity;

  /**
   * Recipe that rewrites every column of the row whose deviceId matches the entity. Only
   * updateDevice uses it.
   */
  private final EntityDeleteOrUpdateAdapter<DeviceEntity> __updateAdapterOfDeviceEntity;

  /**
   * Builds the three adapters up front, so each later write only has to bind values. The anonymous
   * adapters read this instance's converter field when they bind. That field is set by its own
   * initializer, which Java runs before this constructor body.
   */
  public DeviceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs createQuery with bind: the SQL from createQuery is prepared on the
    // supplied connection and bind is called with the entity before the statement runs. The
    // twenty-one named columns and the twenty-one bind positions must therefore stay in the same
    // order.
    this.__insertAdapterOfDeviceEntity = new EntityInsertAdapter<DeviceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE turns a key conflict into an overwrite: when a row already holds this
        // deviceId, SQLite deletes it and inserts the new one. Every column takes the new value,
        // including columns the caller left null. For example, re-inserting an existing device
        // replaces its name, tags and all other fields rather than failing. The column index is
        // quoted with backticks because INDEX is an SQL keyword.
        return "INSERT OR REPLACE INTO `devices` (`deviceId`,`type`,`name`,`productModel`,`firmwareVersion`,`secretKey`,`matterNodeId`,`matterFabricId`,`uiId`,`apikey`,`parentid`,`zigbeeMac`,`tags`,`devGroups`,`denyFeatures`,`familyId`,`familyName`,`roomId`,`brandName`,`createdAt`,`index`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 21 in the exact order of the column list above. Position 9 is uiId,
      // positions 13 to 15 are the converted collections, position 20 is createdAt and position 21
      // is index.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DeviceEntity entity) {
        // Every nullable String column follows this test. Java null becomes SQL NULL through
        // bindNull, because bindText takes a non-null value.
        if (entity.getDeviceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDeviceId());
        }
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getType());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getProductModel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getProductModel());
        }
        if (entity.getFirmwareVersion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFirmwareVersion());
        }
        if (entity.getSecretKey() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getSecretKey());
        }
        if (entity.getMatterNodeId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getMatterNodeId());
        }
        if (entity.getMatterFabricId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getMatterFabricId());
        }
        // uiId comes from a primitive int getter, so it is bound with bindLong without a null test
        // and widened to a long. This adapter cannot store NULL in that column.
        statement.bindLong(9, entity.getUiId());
        if (entity.getApikey() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getApikey());
        }
        if (entity.getParentid() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getParentid());
        }
        if (entity.getZigbeeMac() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getZigbeeMac());
        }
        // tags is serialised first, and the test runs on the converter's result, not on the map.
        // Whatever the converter returns for a null or empty map therefore decides whether the
        // column gets NULL or text.
        final String _tmp = __commonTypeConverter.fromMap(entity.getTags());
        if (_tmp == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, _tmp);
        }
        // devGroups, a list of maps on the entity, goes through fromList and lands in position 14
        // as text or NULL, under the same rule as tags.
        final String _tmp_1 = __commonTypeConverter.fromList(entity.getDevGroups());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, _tmp_1);
        }
        // denyFeatures uses fromStringList, which is a different method from the one devGroups
        // uses because the element types differ. Each field has to be read back with the to*
        // partner of the from* method used here, which for this field is toStringList.
        final String _tmp_2 = __commonTypeConverter.fromStringList(entity.getDenyFeatures());
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, _tmp_2);
        }
        if (entity.getFamilyId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getFamilyId());
        }
        if (entity.getFamilyName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getFamilyName());
        }
        if (entity.getRoomId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getRoomId());
        }
        if (entity.getBrandName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getBrandName());
        }
        // createdAt is a boxed Long, unlike uiId and index, so it can be absent. A null value
        // binds NULL; otherwise the value is unboxed and stored as an integer.
        if (entity.getCreatedAt() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getCreatedAt());
        }
        // index is a primitive int and is bound on every call. Whatever int the entity holds, 0
        // included, is written as an integer and never as NULL.
        statement.bindLong(21, entity.getIndex());
      }
    };
    // Only the key is bound, so the other fields of the passed entity play no part. For example,
    // an entity with deviceId d1 and an outdated name still removes the stored d1 row.
    this.__deleteAdapterOfDeviceEntity = new EntityDeleteOrUpdateAdapter<DeviceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches the one row holding this key, if there is one. If no row matches, nothing is
        // removed and no error is raised.
        return "DELETE FROM `devices` WHERE `deviceId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DeviceEntity entity) {
        // A null deviceId binds NULL. SQL treats NULL = NULL as unknown, so such a call matches no
        // row.
        if (entity.getDeviceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDeviceId());
        }
      }
    };
    // Unlike the insert adapter, this one only rewrites an existing row and does not create a
    // missing one.
    this.__updateAdapterOfDeviceEntity = new EntityDeleteOrUpdateAdapter<DeviceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // deviceId appears twice, as the first SET target and as the WHERE key, so binding has to
        // fill 22 positions. With OR ABORT, a constraint violation stops the statement, undoes its
        // change and throws, and the exception propagates out of updateDevice. An entity whose
        // deviceId is not stored changes zero rows without any error.
        return "UPDATE OR ABORT `devices` SET `deviceId` = ?,`type` = ?,`name` = ?,`productModel` = ?,`firmwareVersion` = ?,`secretKey` = ?,`matterNodeId` = ?,`matterFabricId` = ?,`uiId` = ?,`apikey` = ?,`parentid` = ?,`zigbeeMac` = ?,`tags` = ?,`devGroups` = ?,`denyFeatures` = ?,`familyId` = ?,`familyName` = ?,`roomId` = ?,`brandName` = ?,`createdAt` = ?,`index` = ? WHERE `deviceId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DeviceEntity entity) {
        // Positions 1 to 21 mirror the insert binding field for field, and only position 22 below
        // is extra. Adding a column therefore means the same edit in both bind methods and both
        // SQL strings.
        if (entity.getDeviceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDeviceId());
        }
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getType());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getProductModel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getProductModel());
        }
        if (entity.getFirmwareVersion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFirmwareVersion());
        }
        if (entity.getSecretKey() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getSecretKey());
        }
        if (entity.getMatterNodeId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getMatterNodeId());
        }
        if (entity.getMatterFabricId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getMatterFabricId());
        }
        statement.bindLong(9, entity.getUiId());
        if (entity.getApikey() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getApikey());
        }
        if (entity.getParentid() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getParentid());
        }
        if (entity.getZigbeeMac() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getZigbeeMac());
        }
        final String _tmp = __commonTypeConverter.fromMap(entity.getTags());
        if (_tmp == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, _tmp);
        }
        final String _tmp_1 = __commonTypeConverter.fromList(entity.getDevGroups());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, _tmp_1);
        }
        final String _tmp_2 = __commonTypeConverter.fromStringList(entity.getDenyFeatures());
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, _tmp_2);
        }
        if (entity.getFamilyId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getFamilyId());
        }
        if (entity.getFamilyName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getFamilyName());
        }
        if (entity.getRoomId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getRoomId());
        }
        if (entity.getBrandName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getBrandName());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getCreatedAt());
        }
        statement.bindLong(21, entity.getIndex());
        // Position 22 fills the WHERE placeholder with the same deviceId that went into position
        // 1. The key is rewritten to its own value, so this method cannot move a row to a
        // different key.
        if (entity.getDeviceId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getDeviceId());
        }
      }
    };
  }

  /**
   * Suspending insert of one device. Like every Continuation-taking method here, it returns an
   * Object that is either the result or Kotlin's suspension marker, and Kotlin callers see a plain
   * suspend function.
   */
  @Override
  @Nullable
  public Object insertDevice(@NonNull final DeviceEntity device,
      @NonNull final Continuation<? super Unit> $completion) {
    // The flags ask for a writable connection (read-only false) and a transaction (true), so the
    // insert commits as one unit. Room's change tracking then marks devices as modified, and the
    // open Flow queries on that table rerun.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Prepares the INSERT OR REPLACE, binds this entity and runs it. Any exception thrown here
      // rolls the transaction back and reaches the caller.
      __insertAdapterOfDeviceEntity.insert(_connection, device);
      // Unit is the Kotlin-visible result of a suspend function declared without a return value.
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Batch insert: every entity in the list goes through the same overwrite-on-conflict statement,
   * inside one transaction.
   */
  @Override
  @Nullable
  public Object insertDevices(@NonNull final List<DeviceEntity> devices,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Runs the insert once for each element, in list order. If two elements share a deviceId,
      // the later one replaces the earlier, so the last occurrence wins. An empty list commits a
      // transaction that writes nothing. If any element throws, the exception leaves the lambda
      // and none of the batch is kept.
      __insertAdapterOfDeviceEntity.insert(_connection, devices);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Suspending delete, keyed only by the entity's deviceId.
   */
  @Override
  @Nullable
  public Object deleteDevice(@NonNull final DeviceEntity device,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle binds the key and executes the DELETE. The number of removed rows it reports is
      // dropped, so the caller cannot tell whether a row existed.
      __deleteAdapterOfDeviceEntity.handle(_connection, device);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Suspending full-row update keyed by deviceId. It changes nothing if the device was never
   * stored; insertDevice covers the create-or-overwrite case.
   */
  @Override
  @Nullable
  public Object updateDevice(@NonNull final DeviceEntity device,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle runs UPDATE OR ABORT with all 22 bindings, and the affected-row count is discarded,
      // as in deleteDevice.
      __updateAdapterOfDeviceEntity.handle(_connection, device);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Looks up one device by its key and passes the entity to the continuation, or null when no row
   * matches.
   */
  @Override
  @Nullable
  public Object getDeviceById(@NonNull final String deviceId,
      @NonNull final Continuation<? super DeviceEntity> $completion) {
    // SELECT * returns columns in the table's declared order, so the reader below finds each
    // column by name instead of assuming positions.
    final String _sql = "SELECT * FROM devices WHERE deviceId = ?";
    // The flags are read-only true and transaction false. A single SELECT needs neither a writable
    // connection nor a surrounding transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // The statement belongs to this lambda alone. The finally block closes it whether reading
      // succeeds or throws, so no statement is left open on the connection.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null key binds SQL NULL. That matches no row under an = comparison, so the method
        // returns null.
        if (deviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceId);
        }
        // Each lookup turns a column name into its position in this result and throws if the
        // column is absent. A table missing any of these 21 columns therefore fails here, before
        // any row is read, rather than filling the entity from the wrong columns.
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        // The name index is passed unquoted because this lookup compares result column names, not
        // SQL text, so the keyword quoting needed in the SQL does not apply.
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final DeviceEntity _result;
        // step is called once. It returns true when a row is ready to read and false when the key
        // matched nothing. Only the first row is read, which for a key lookup is the single
        // possible match.
        if (_stmt.step()) {
          final String _tmpDeviceId;
          // For each nullable text column, isNull is checked before getText, so a stored NULL
          // reaches the entity as Java null.
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          // uiId is read without a NULL test, so a stored NULL comes back from getLong as 0. The
          // int cast keeps only the low 32 bits of the long. For example, 4294967301 (2^32 + 5)
          // reads as 5.
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          // toMap receives either the stored text or null, and its result goes straight into the
          // entity. What tags looks like for a NULL column therefore depends entirely on the
          // converter.
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          // devGroups is rebuilt with toList, the partner of the fromList call in both bind
          // methods.
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          // denyFeatures is rebuilt with toStringList, the partner of fromStringList.
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            // createdAt keeps NULL apart from 0 by using a boxed Long, unlike uiId and index.
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          // The arguments are passed by position, in the same 21-column order as the insert column
          // list. Reordering the entity's constructor parameters means changing every constructor
          // call in this class.
          _result = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
        } else {
          // No matching row, so the continuation receives null.
          _result = null;
        }
        return _result;
      } finally {
        // Finalizes the prepared statement. The finally block runs after a normal return, after a
        // thrown column lookup, and after a converter failure.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Blocking twin of getDeviceById, with the same query and row mapping, but the result is
   * returned directly to the calling thread.
   */
  @Override
  @Nullable
  public DeviceEntity getDeviceByIdSync(@NonNull final String deviceId) {
    final String _sql = "SELECT * FROM devices WHERE deviceId = ?";
    // performBlocking keeps the calling thread waiting until the read lambda finishes. It uses the
    // same read-only, no-transaction flags as the suspending version and takes no continuation, so
    // nothing is suspended.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceId);
        }
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final DeviceEntity _result;
        // Same one-step read as the suspending lookup, so only the first row returned for the key
        // is mapped.
        if (_stmt.step()) {
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          // index is read without a NULL check, so a NULL stored there becomes 0 after the int
          // cast.
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _result = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
        } else {
          // A missing device gives null rather than an exception, so callers have to test the
          // result.
          _result = null;
        }
        return _result;
      } finally {
        // Closed even when a missing column makes a lookup throw before any row is read.
        _stmt.close();
      }
    });
  }

  /**
   * Observable single-device lookup. The Flow emits the current row, or null while none matches,
   * when collection starts and again after committed changes to devices.
   */
  @Override
  @NonNull
  public Flow<DeviceEntity> getDeviceFlowById(@NonNull final String deviceId) {
    final String _sql = "SELECT * FROM devices WHERE deviceId = ?";
    // createFlow runs the lambda when collection starts and reruns it whenever the devices table
    // listed here is reported changed. The change tracking is per table, so a write to some other
    // device also triggers a rerun. The false argument runs the query without a transaction. Each
    // rerun builds a fresh entity, so collectors receive new objects rather than updated old ones.
    return FlowUtil.createFlow(__db, false, new String[] {"devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceId);
        }
        // The name lookups are repeated on every rerun, because each rerun prepares a new
        // statement.
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final DeviceEntity _result;
        // Emissions switch between an entity and null as the device is inserted and deleted, so
        // collectors must handle both.
        if (_stmt.step()) {
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _result = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
        } else {
          // No row yet, so null is emitted and the flow keeps running rather than completing.
          _result = null;
        }
        return _result;
      } finally {
        // Each rerun prepares and closes its own statement, so no statement outlives a single
        // emission.
        _stmt.close();
      }
    });
  }

  /**
   * Finds a device by its zigbeeMac column instead of its key. None of the adapters treats this
   * column as a key, so several rows could hold the same value, and only the first row SQLite
   * returns is mapped.
   */
  @Override
  @Nullable
  public Object getZigbeeDeviceByMac(@NonNull final String mac,
      @NonNull final Continuation<? super DeviceEntity> $completion) {
    // The query has no ORDER BY, so when several rows share a MAC, SQLite decides which one comes
    // first.
    final String _sql = "SELECT * FROM devices WHERE zigbeeMac = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null mac binds NULL. zigbeeMac = NULL is never true in SQL, so this cannot find rows
        // whose zigbeeMac is NULL and returns null instead.
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final DeviceEntity _result;
        // At most one row is read even when the MAC matches several. The remaining rows are
        // discarded when the statement closes.
        if (_stmt.step()) {
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _result = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
        } else {
          _result = null;
        }
        // The mapped entity, or null, becomes the suspend function's result.
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Loads every device into a list. The query has no ORDER BY, so the list follows SQLite's scan
   * order.
   */
  @Override
  @Nullable
  public Object getAllDevices(
      @NonNull final Continuation<? super List<DeviceEntity>> $completion) {
    // The aliases repeat the column names, and the order of this select list is what the constant
    // positions below rely on. Adding or moving a column here means shifting those constants to
    // match.
    final String _sql = "SELECT `devices`.`deviceId` AS `deviceId`, `devices`.`type` AS `type`, `devices`.`name` AS `name`, `devices`.`productModel` AS `productModel`, `devices`.`firmwareVersion` AS `firmwareVersion`, `devices`.`secretKey` AS `secretKey`, `devices`.`matterNodeId` AS `matterNodeId`, `devices`.`matterFabricId` AS `matterFabricId`, `devices`.`uiId` AS `uiId`, `devices`.`apikey` AS `apikey`, `devices`.`parentid` AS `parentid`, `devices`.`zigbeeMac` AS `zigbeeMac`, `devices`.`tags` AS `tags`, `devices`.`devGroups` AS `devGroups`, `devices`.`denyFeatures` AS `denyFeatures`, `devices`.`familyId` AS `familyId`, `devices`.`familyName` AS `familyName`, `devices`.`roomId` AS `roomId`, `devices`.`brandName` AS `brandName`, `devices`.`createdAt` AS `createdAt`, `devices`.`index` AS `index` FROM devices";
    // Read-only and outside a transaction, like the other suspending SELECT methods.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions follow the explicit select list
        final int _columnIndexOfDeviceId = 0;
        final int _columnIndexOfType = 1;
        final int _columnIndexOfName = 2;
        final int _columnIndexOfProductModel = 3;
        final int _columnIndexOfFirmwareVersion = 4;
        final int _columnIndexOfSecretKey = 5;
        final int _columnIndexOfMatterNodeId = 6;
        final int _columnIndexOfMatterFabricId = 7;
        final int _columnIndexOfUiId = 8;
        final int _columnIndexOfApikey = 9;
        final int _columnIndexOfParentid = 10;
        final int _columnIndexOfZigbeeMac = 11;
        final int _columnIndexOfTags = 12;
        final int _columnIndexOfDevGroups = 13;
        final int _columnIndexOfDenyFeatures = 14;
        final int _columnIndexOfFamilyId = 15;
        final int _columnIndexOfFamilyName = 16;
        final int _columnIndexOfRoomId = 17;
        final int _columnIndexOfBrandName = 18;
        final int _columnIndexOfCreatedAt = 19;
        final int _columnIndexOfIndex = 20;
        // The list starts empty, so an empty table gives an empty list, never null.
        final List<DeviceEntity> _result = new ArrayList<DeviceEntity>();
        // Each call to step moves to the next row, and it returns false after the last row, which
        // ends the loop. Each pass maps the current row into a new entity.
        while (_stmt.step()) {
          final DeviceEntity _item;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          // Position 8 is uiId. A NULL there reads as 0, and the cast truncates values outside the
          // int range.
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _item = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
          // Rows are appended in the order step delivers them.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Observable form of getAllDevices. The whole table is queried again and a new list is emitted
   * after committed changes to devices.
   */
  @Override
  @NonNull
  public Flow<List<DeviceEntity>> getAllDevicesFlow() {
    final String _sql = "SELECT `devices`.`deviceId` AS `deviceId`, `devices`.`type` AS `type`, `devices`.`name` AS `name`, `devices`.`productModel` AS `productModel`, `devices`.`firmwareVersion` AS `firmwareVersion`, `devices`.`secretKey` AS `secretKey`, `devices`.`matterNodeId` AS `matterNodeId`, `devices`.`matterFabricId` AS `matterFabricId`, `devices`.`uiId` AS `uiId`, `devices`.`apikey` AS `apikey`, `devices`.`parentid` AS `parentid`, `devices`.`zigbeeMac` AS `zigbeeMac`, `devices`.`tags` AS `tags`, `devices`.`devGroups` AS `devGroups`, `devices`.`denyFeatures` AS `denyFeatures`, `devices`.`familyId` AS `familyId`, `devices`.`familyName` AS `familyName`, `devices`.`roomId` AS `roomId`, `devices`.`brandName` AS `brandName`, `devices`.`createdAt` AS `createdAt`, `devices`.`index` AS `index` FROM devices";
    // After a write to devices commits, this query reruns and emits a full new list, so a change
    // to one device costs a reload of all of them.
    return FlowUtil.createFlow(__db, false, new String[] {"devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions follow the explicit select list
        final int _columnIndexOfDeviceId = 0;
        final int _columnIndexOfType = 1;
        final int _columnIndexOfName = 2;
        final int _columnIndexOfProductModel = 3;
        final int _columnIndexOfFirmwareVersion = 4;
        final int _columnIndexOfSecretKey = 5;
        final int _columnIndexOfMatterNodeId = 6;
        final int _columnIndexOfMatterFabricId = 7;
        final int _columnIndexOfUiId = 8;
        final int _columnIndexOfApikey = 9;
        final int _columnIndexOfParentid = 10;
        final int _columnIndexOfZigbeeMac = 11;
        final int _columnIndexOfTags = 12;
        final int _columnIndexOfDevGroups = 13;
        final int _columnIndexOfDenyFeatures = 14;
        final int _columnIndexOfFamilyId = 15;
        final int _columnIndexOfFamilyName = 16;
        final int _columnIndexOfRoomId = 17;
        final int _columnIndexOfBrandName = 18;
        final int _columnIndexOfCreatedAt = 19;
        final int _columnIndexOfIndex = 20;
        // A fresh list is built on every rerun, and lists already emitted are not modified.
        final List<DeviceEntity> _result = new ArrayList<DeviceEntity>();
        while (_stmt.step()) {
          final DeviceEntity _item;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          // Same positional constructor order as the other read paths, with values taken from the
          // fixed positions above.
          _item = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Fetches the devices whose deviceId is in the given list. The SQL is built per call, because
   * the number of placeholders equals the list size.
   */
  @Override
  @Nullable
  public Object getDevicesByIds(@NonNull final List<String> deviceIds,
      @NonNull final Continuation<? super List<DeviceEntity>> $completion) {
    // The statement text is put together before the database is touched: the prefix, one ? per id,
    // then the closing parenthesis. For example, three ids give SELECT * FROM devices WHERE
    // deviceId IN (?,?,?).
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM devices WHERE deviceId IN (");
    // The size is read once here, and the loop below binds one value per element. The list has to
    // keep the same length between building the SQL and binding, or the placeholder and value
    // counts would disagree.
    final int _inputSize = deviceIds.size();
    // An empty list yields IN (), which SQLite accepts as an empty set. No row matches and the
    // result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Positions run from 1 upward in list order. A null element binds NULL, which matches
        // nothing. A repeated id still returns its row once, because IN tests membership rather
        // than joining.
        for (String _item : deviceIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // As in the other SELECT * readers, the 21 name lookups happen once per query, before the
        // loop, and are reused for every row.
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        // The result follows SQLite's scan order, not the order of deviceIds, and ids that are not
        // stored are simply absent. Callers that need input order or an answer per id have to
        // match by deviceId themselves.
        final List<DeviceEntity> _result = new ArrayList<DeviceEntity>();
        while (_stmt.step()) {
          final DeviceEntity _item_1;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _item_1 = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        // Closed in finally, so a converter failure while mapping rows still releases the
        // statement.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Flow version of getDevicesByIds. The id list is captured when the Flow is created and reused
   * on every rerun.
   */
  @Override
  @NonNull
  public Flow<List<DeviceEntity>> getDevicesFlowByIds(@NonNull final List<String> deviceIds) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM devices WHERE deviceId IN (");
    final int _inputSize = deviceIds.size();
    // The placeholder count is fixed when the Flow is created, because _sql is built outside the
    // lambda. Each rerun binds the ids again from the captured list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Reruns after committed changes to devices, including changes to devices not in deviceIds,
    // and emits the full matching list each time.
    return FlowUtil.createFlow(__db, false, new String[] {"devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : deviceIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final List<DeviceEntity> _result = new ArrayList<DeviceEntity>();
        while (_stmt.step()) {
          final DeviceEntity _item_1;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _item_1 = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Observes the devices whose parentid equals parentId, as a list that is emitted again after
   * changes to the table.
   */
  @Override
  @NonNull
  public Flow<List<DeviceEntity>> getDevicesByParentIdFlow(@NonNull final String parentId) {
    // Rows whose parentid is NULL never match this = comparison, whatever value is bound.
    final String _sql = "SELECT * FROM devices WHERE parentid = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null parentId binds NULL, and the list is then always empty.
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        // Children come back in no defined order. A parent with no stored children gives an empty
        // list, not null.
        final List<DeviceEntity> _result = new ArrayList<DeviceEntity>();
        while (_stmt.step()) {
          final DeviceEntity _item;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _item = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Released even if a converter throws partway through the rows. In that case the exception
        // reaches the collector and no partial list is emitted.
        _stmt.close();
      }
    });
  }

  /**
   * Fetches devices by their integer uiId values, with one placeholder per element as in
   * getDevicesByIds.
   */
  @Override
  @Nullable
  public Object getDevicesByUiIds(@NonNull final List<Integer> uiIds,
      @NonNull final Continuation<? super List<DeviceEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // The SQL writes uiid in lower case while the table column is uiId. SQLite compares
    // identifiers without regard to case, so both name the same column.
    _stringBuilder.append("SELECT * FROM devices WHERE uiid IN (");
    final int _inputSize = uiIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The elements are boxed Integers. A null binds NULL and matches nothing; any other value
        // is unboxed and widened to a long for bindLong.
        for (Integer _item : uiIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        // An empty uiIds list produces IN () and therefore an empty result. Rows that share a uiId
        // are all returned.
        final List<DeviceEntity> _result = new ArrayList<DeviceEntity>();
        while (_stmt.step()) {
          final DeviceEntity _item_1;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _item_1 = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        // The statement is finalized on every exit, including an exception thrown while binding or
        // mapping.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Flow form of getDevicesByUiIds, rerun against the same captured uiIds after changes to
   * devices.
   */
  @Override
  @NonNull
  public Flow<List<DeviceEntity>> getDevicesFlowByUiIds(@NonNull final List<Integer> uiIds) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // Lower-case uiid refers to the uiId column, as in getDevicesByUiIds.
    _stringBuilder.append("SELECT * FROM devices WHERE uiid IN (");
    final int _inputSize = uiIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return FlowUtil.createFlow(__db, false, new String[] {"devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding starts from position 1 on every rerun, because the lambda sets _argIndex afresh
        // each time it runs.
        for (Integer _item : uiIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfProductModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productModel");
        final int _columnIndexOfFirmwareVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmwareVersion");
        final int _columnIndexOfSecretKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "secretKey");
        final int _columnIndexOfMatterNodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterNodeId");
        final int _columnIndexOfMatterFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matterFabricId");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfApikey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apikey");
        final int _columnIndexOfParentid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentid");
        final int _columnIndexOfZigbeeMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "zigbeeMac");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfDevGroups = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devGroups");
        final int _columnIndexOfDenyFeatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "denyFeatures");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfBrandName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "brandName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final List<DeviceEntity> _result = new ArrayList<DeviceEntity>();
        while (_stmt.step()) {
          final DeviceEntity _item_1;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpProductModel;
          if (_stmt.isNull(_columnIndexOfProductModel)) {
            _tmpProductModel = null;
          } else {
            _tmpProductModel = _stmt.getText(_columnIndexOfProductModel);
          }
          final String _tmpFirmwareVersion;
          if (_stmt.isNull(_columnIndexOfFirmwareVersion)) {
            _tmpFirmwareVersion = null;
          } else {
            _tmpFirmwareVersion = _stmt.getText(_columnIndexOfFirmwareVersion);
          }
          final String _tmpSecretKey;
          if (_stmt.isNull(_columnIndexOfSecretKey)) {
            _tmpSecretKey = null;
          } else {
            _tmpSecretKey = _stmt.getText(_columnIndexOfSecretKey);
          }
          final String _tmpMatterNodeId;
          if (_stmt.isNull(_columnIndexOfMatterNodeId)) {
            _tmpMatterNodeId = null;
          } else {
            _tmpMatterNodeId = _stmt.getText(_columnIndexOfMatterNodeId);
          }
          final String _tmpMatterFabricId;
          if (_stmt.isNull(_columnIndexOfMatterFabricId)) {
            _tmpMatterFabricId = null;
          } else {
            _tmpMatterFabricId = _stmt.getText(_columnIndexOfMatterFabricId);
          }
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpApikey;
          if (_stmt.isNull(_columnIndexOfApikey)) {
            _tmpApikey = null;
          } else {
            _tmpApikey = _stmt.getText(_columnIndexOfApikey);
          }
          final String _tmpParentid;
          if (_stmt.isNull(_columnIndexOfParentid)) {
            _tmpParentid = null;
          } else {
            _tmpParentid = _stmt.getText(_columnIndexOfParentid);
          }
          final String _tmpZigbeeMac;
          if (_stmt.isNull(_columnIndexOfZigbeeMac)) {
            _tmpZigbeeMac = null;
          } else {
            _tmpZigbeeMac = _stmt.getText(_columnIndexOfZigbeeMac);
          }
          final Map<String, Object> _tmpTags;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __commonTypeConverter.toMap(_tmp);
          final List<Map<String, Object>> _tmpDevGroups;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfDevGroups)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDevGroups);
          }
          _tmpDevGroups = __commonTypeConverter.toList(_tmp_2);
          final List<String> _tmpDenyFeatures;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfDenyFeatures)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDenyFeatures);
          }
          _tmpDenyFeatures = __commonTypeConverter.toStringList(_tmp_4);
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpBrandName;
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName);
          }
          final Long _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          _item_1 = new DeviceEntity(_tmpDeviceId,_tmpType,_tmpName,_tmpProductModel,_tmpFirmwareVersion,_tmpSecretKey,_tmpMatterNodeId,_tmpMatterFabricId,_tmpUiId,_tmpApikey,_tmpParentid,_tmpZigbeeMac,_tmpTags,_tmpDevGroups,_tmpDenyFeatures,_tmpFamilyId,_tmpFamilyName,_tmpRoomId,_tmpBrandName,_tmpCreatedAt,_tmpIndex);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Deletes by key without needing an entity. It runs its own DELETE instead of the delete
   * adapter, with the same effect on the table.
   */
  @Override
  @Nullable
  public Object deleteDeviceById(@NonNull final String deviceId,
      @NonNull final Continuation<? super Unit> $completion) {
    // The WHERE clause tests deviceId only, so at most the row holding that key is removed.
    final String _sql = "DELETE FROM devices WHERE deviceId = ?";
    // Writable connection inside a transaction, as for the adapter-based writes.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceId);
        }
        // A DELETE produces no rows, so a single step runs it to completion. Its result is not
        // inspected.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Deletes every device whose deviceId appears in the list, in one statement.
   */
  @Override
  @Nullable
  public Object deleteDevicesById(@NonNull final List<String> deviceIds,
      @NonNull final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // For example, ids d1 and d2 give DELETE FROM devices WHERE deviceId IN (?,?). An empty list
    // gives IN (), which removes nothing.
    _stringBuilder.append("DELETE FROM devices WHERE deviceId IN (");
    final int _inputSize = deviceIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Null entries bind NULL and remove nothing, and ids that are not stored are ignored.
        for (String _item : deviceIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // One step runs the whole DELETE, however many ids were bound.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Clears the table in one statement inside a write transaction. Active Flow queries on devices
   * then rerun and see no rows.
   */
  @Override
  @Nullable
  public Object deleteAllDevices(@NonNull final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM devices";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // There are no parameters to bind, so the statement is stepped as soon as it is prepared.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Deletes every device that is in neither keep list. A row survives when its deviceId is in
   * deviceIds or its uiId is in uiIds.
   */
  @Override
  @Nullable
  public Object deleteDevicesExcept(@NonNull final List<String> deviceIds,
      @NonNull final List<Integer> uiIds, @NonNull final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // The two NOT IN tests are joined with AND. For example, with deviceIds [a] and uiIds [5], the
    // row (a, 7) stays because of its id, (b, 5) stays because of its uiId, and (b, 7) is deleted.
    _stringBuilder.append("DELETE FROM devices WHERE deviceId NOT IN (");
    final int _inputSize = deviceIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // When one list is empty, its test becomes NOT IN (), which is true for every row, so only the
    // other list protects rows. With both lists empty, every row is deleted.
    _stringBuilder.append(") AND uiId NOT IN (");
    // The second size decides how many placeholders go into the second parenthesis, while
    // _inputSize from the first list decides where binding for them starts.
    final int _inputSize_1 = uiIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // deviceIds fill positions 1 through _inputSize.
        for (String _item : deviceIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // Binding for uiIds starts right after the last deviceId slot. For example, with three
        // deviceIds the first uiId goes to position 4, which is the first ? inside the second
        // parenthesis. The loop above already leaves _argIndex at that value, so this line sets
        // the same number again.
        _argIndex = 1 + _inputSize;
        // Under SQL rules, a NULL anywhere inside a NOT IN list makes that test never true. So a
        // null in either list means no row is deleted at all.
        for (Integer _item_1 : uiIds) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item_1);
          }
          _argIndex++;
        }
        // A single step runs the DELETE. The transaction commits when the lambda returns, and Flow
        // queries on devices then rerun.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Tells Room which converter instances the database builder must supply for this DAO. The list
   * is empty because the only converter used is constructed in this class's own field.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
