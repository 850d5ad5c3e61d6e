/*
 * Stores call records in the call_records table and reads them back, newest first. Writes and one
 * lookup run as Kotlin suspend functions on a coroutine continuation. The list queries run
 * synchronously on the caller's thread. The count and the full list are exposed as Flows that Room
 * reruns whenever call_records changes. Every read path turns a result row into a CallRecordEntity
 * in the same way: a column that holds NULL becomes a null field, and a non-null value is read as
 * text or long.
 */
package com.galrenex.common.db.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.galrenex.common.db.entity.CallRecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Each method opens its own connection block through Room's DBUtil or FlowUtil. The instance keeps
 * no state between calls except the database and the reusable insert adapter.
 */
public final class CallRecordDao_Impl implements CallRecordDao {
  /**
   * Room database that each query and write runs against. It is set once in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and shared by insert and insertAll, so both use the same SQL and
   * the same binding order.
   */
  private final EntityInsertAdapter<CallRecordEntity> __insertAdapterOfCallRecordEntity;

  public CallRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfCallRecordEntity = new EntityInsertAdapter<CallRecordEntity>() {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a record with id 0 is inserted with a NULL id
        // rather than a literal 0. OR REPLACE means a conflicting existing row is deleted and
        // replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `call_records` (`id`,`type`,`deviceid`,`fail_reason`,`from`,`during`,`ts`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      // Binds the seven placeholders in column order: id, type, deviceid, fail_reason, from,
      // during, ts. Changing the column list in createQuery requires changing these indexes to
      // match.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CallRecordEntity entity) {
        // id and ts are primitive longs and always get bound. Each nullable reference field is
        // checked first and bound as SQL NULL when absent.
        statement.bindLong(1, entity.getId());
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getType());
        }
        if (entity.getDeviceid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDeviceid());
        }
        if (entity.getFailReason() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getFailReason());
        }
        if (entity.getFrom() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFrom());
        }
        // during is a boxed Long. The null check must come before bindLong, because unboxing a
        // null would throw.
        if (entity.getDuring() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getDuring());
        }
        statement.bindLong(7, entity.getTs());
      }
    };
  }

  @Override
  @Nullable
  public Object insert(@NonNull final CallRecordEntity record,
      @NonNull final Continuation<? super Unit> $completion) {
    // The arguments ask for a writable connection inside a transaction. The lambda returns Unit
    // because the Kotlin interface declares this suspend function as returning nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfCallRecordEntity.insert(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @Nullable
  public Object insertAll(@NonNull final List<CallRecordEntity> records,
      @NonNull final Continuation<? super Unit> $completion) {
    // The whole list is inserted in one transaction, so an exception on any element rolls back the
    // rows written before it. An empty list writes nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfCallRecordEntity.insert(_connection, records);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @NonNull
  public List<CallRecordEntity> getRecords(final int limit, final int offset) {
    final String _sql = "SELECT * FROM call_records ORDER BY ts DESC LIMIT ? OFFSET ?";
    // Runs synchronously on the calling thread with a read-only connection and no transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders are 1-based, so limit binds to 1 and offset binds to 2, matching their
        // order in the SQL.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, offset);
        // SELECT * gives no fixed column order, so each index is looked up by name. A column
        // missing from the table makes this throw before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfDeviceid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceid");
        final int _columnIndexOfFailReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fail_reason");
        final int _columnIndexOfFrom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "from");
        final int _columnIndexOfDuring = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "during");
        final int _columnIndexOfTs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>();
        // step() returns false once the rows run out. An empty table therefore yields an empty
        // list, never null.
        while (_stmt.step()) {
          final CallRecordEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpDeviceid;
          if (_stmt.isNull(_columnIndexOfDeviceid)) {
            _tmpDeviceid = null;
          } else {
            _tmpDeviceid = _stmt.getText(_columnIndexOfDeviceid);
          }
          final String _tmpFailReason;
          if (_stmt.isNull(_columnIndexOfFailReason)) {
            _tmpFailReason = null;
          } else {
            _tmpFailReason = _stmt.getText(_columnIndexOfFailReason);
          }
          final String _tmpFrom;
          if (_stmt.isNull(_columnIndexOfFrom)) {
            _tmpFrom = null;
          } else {
            _tmpFrom = _stmt.getText(_columnIndexOfFrom);
          }
          final Long _tmpDuring;
          if (_stmt.isNull(_columnIndexOfDuring)) {
            _tmpDuring = null;
          } else {
            _tmpDuring = _stmt.getLong(_columnIndexOfDuring);
          }
          final long _tmpTs;
          _tmpTs = _stmt.getLong(_columnIndexOfTs);
          // Argument order must match the CallRecordEntity constructor: id, type, deviceid,
          // fail_reason, from, during, ts.
          _item = new CallRecordEntity(_tmpId,_tmpType,_tmpDeviceid,_tmpFailReason,_tmpFrom,_tmpDuring,_tmpTs);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public List<CallRecordEntity> getRecordsByDeviceId(@Nullable final String deviceid,
      final int limit, final int offset) {
    final String _sql = "SELECT * FROM call_records WHERE deviceid = ? ORDER BY ts DESC LIMIT ? OFFSET ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding NULL makes the WHERE clause compare deviceid = NULL. In SQL that is never true,
        // so a null deviceid returns an empty list rather than the rows whose deviceid is NULL.
        if (deviceid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceid);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, offset);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfDeviceid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceid");
        final int _columnIndexOfFailReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fail_reason");
        final int _columnIndexOfFrom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "from");
        final int _columnIndexOfDuring = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "during");
        final int _columnIndexOfTs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>();
        while (_stmt.step()) {
          final CallRecordEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpDeviceid;
          if (_stmt.isNull(_columnIndexOfDeviceid)) {
            _tmpDeviceid = null;
          } else {
            _tmpDeviceid = _stmt.getText(_columnIndexOfDeviceid);
          }
          final String _tmpFailReason;
          if (_stmt.isNull(_columnIndexOfFailReason)) {
            _tmpFailReason = null;
          } else {
            _tmpFailReason = _stmt.getText(_columnIndexOfFailReason);
          }
          final String _tmpFrom;
          if (_stmt.isNull(_columnIndexOfFrom)) {
            _tmpFrom = null;
          } else {
            _tmpFrom = _stmt.getText(_columnIndexOfFrom);
          }
          final Long _tmpDuring;
          if (_stmt.isNull(_columnIndexOfDuring)) {
            _tmpDuring = null;
          } else {
            _tmpDuring = _stmt.getLong(_columnIndexOfDuring);
          }
          final long _tmpTs;
          _tmpTs = _stmt.getLong(_columnIndexOfTs);
          _item = new CallRecordEntity(_tmpId,_tmpType,_tmpDeviceid,_tmpFailReason,_tmpFrom,_tmpDuring,_tmpTs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public Flow<Integer> getTotalCount() {
    final String _sql = "SELECT COUNT(*) FROM call_records";
    // The table-name array tells Room which table to watch. A query that also read another table
    // would need that table added here to trigger re-emission.
    return FlowUtil.createFlow(__db, false, new String[] {"call_records"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) returns exactly one row. The empty-result and NULL branches therefore fall back
        // to a null Integer rather than throwing.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The count is read as a long and narrowed to int with a plain cast. Counts larger
            // than Integer.MAX_VALUE would wrap.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public Flow<List<CallRecordEntity>> getAllRecordsFlow() {
    // Columns are listed explicitly in a fixed order. This is what lets the indexes below be
    // constants rather than lookups by name.
    final String _sql = "SELECT `call_records`.`id` AS `id`, `call_records`.`type` AS `type`, `call_records`.`deviceid` AS `deviceid`, `call_records`.`fail_reason` AS `fail_reason`, `call_records`.`from` AS `from`, `call_records`.`during` AS `during`, `call_records`.`ts` AS `ts` FROM call_records ORDER BY ts DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"call_records"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each index equals the column's position in the SELECT list, from id at 0 to ts at 6.
        // Reordering that list without updating these constants would read the wrong columns.
        final int _columnIndexOfId = 0;
        final int _columnIndexOfType = 1;
        final int _columnIndexOfDeviceid = 2;
        final int _columnIndexOfFailReason = 3;
        final int _columnIndexOfFrom = 4;
        final int _columnIndexOfDuring = 5;
        final int _columnIndexOfTs = 6;
        final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>();
        while (_stmt.step()) {
          final CallRecordEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpDeviceid;
          if (_stmt.isNull(_columnIndexOfDeviceid)) {
            _tmpDeviceid = null;
          } else {
            _tmpDeviceid = _stmt.getText(_columnIndexOfDeviceid);
          }
          final String _tmpFailReason;
          if (_stmt.isNull(_columnIndexOfFailReason)) {
            _tmpFailReason = null;
          } else {
            _tmpFailReason = _stmt.getText(_columnIndexOfFailReason);
          }
          final String _tmpFrom;
          if (_stmt.isNull(_columnIndexOfFrom)) {
            _tmpFrom = null;
          } else {
            _tmpFrom = _stmt.getText(_columnIndexOfFrom);
          }
          final Long _tmpDuring;
          if (_stmt.isNull(_columnIndexOfDuring)) {
            _tmpDuring = null;
          } else {
            _tmpDuring = _stmt.getLong(_columnIndexOfDuring);
          }
          final long _tmpTs;
          _tmpTs = _stmt.getLong(_columnIndexOfTs);
          _item = new CallRecordEntity(_tmpId,_tmpType,_tmpDeviceid,_tmpFailReason,_tmpFrom,_tmpDuring,_tmpTs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public Object getRecordByTs(final long ts,
      @NonNull final Continuation<? super CallRecordEntity> $completion) {
    // If several rows share the same ts, LIMIT 1 returns only one of them. The query does not fix
    // which one, because it has no ORDER BY.
    final String _sql = "SELECT * FROM call_records WHERE ts = ? LIMIT 1";
    // Runs as a suspend function on a read-only connection outside a transaction. The result is
    // delivered through $completion.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ts);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfDeviceid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceid");
        final int _columnIndexOfFailReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fail_reason");
        final int _columnIndexOfFrom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "from");
        final int _columnIndexOfDuring = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "during");
        final int _columnIndexOfTs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final CallRecordEntity _result;
        // Only the first row is read. When no row matches, the result is null rather than an
        // exception.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpDeviceid;
          if (_stmt.isNull(_columnIndexOfDeviceid)) {
            _tmpDeviceid = null;
          } else {
            _tmpDeviceid = _stmt.getText(_columnIndexOfDeviceid);
          }
          final String _tmpFailReason;
          if (_stmt.isNull(_columnIndexOfFailReason)) {
            _tmpFailReason = null;
          } else {
            _tmpFailReason = _stmt.getText(_columnIndexOfFailReason);
          }
          final String _tmpFrom;
          if (_stmt.isNull(_columnIndexOfFrom)) {
            _tmpFrom = null;
          } else {
            _tmpFrom = _stmt.getText(_columnIndexOfFrom);
          }
          final Long _tmpDuring;
          if (_stmt.isNull(_columnIndexOfDuring)) {
            _tmpDuring = null;
          } else {
            _tmpDuring = _stmt.getLong(_columnIndexOfDuring);
          }
          final long _tmpTs;
          _tmpTs = _stmt.getLong(_columnIndexOfTs);
          _result = new CallRecordEntity(_tmpId,_tmpType,_tmpDeviceid,_tmpFailReason,_tmpFrom,_tmpDuring,_tmpTs);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public List<CallRecordEntity> getRecentRecordsByDeviceId(@Nullable final String deviceid,
      final long startTimestamp) {
    // The SQL text carries its own newlines and an inline -- comment. Each -- comment ends at the
    // following newline, so removing those newlines would comment out the ORDER BY.
    final String _sql = "\n"
            + "    SELECT * FROM call_records \n"
            + "    WHERE deviceid = ? \n"
            + "    AND ts >= ?  -- 添加时间范围条件\n"
            + "    ORDER BY ts DESC\n";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // As in getRecordsByDeviceId, a null deviceid binds NULL, and deviceid = NULL matches no
        // rows.
        if (deviceid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceid);
        }
        _argIndex = 2;
        // startTimestamp is compared against ts as a plain long. It must use the same unit and
        // origin as the ts values stored by insert.
        _stmt.bindLong(_argIndex, startTimestamp);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfDeviceid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceid");
        final int _columnIndexOfFailReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fail_reason");
        final int _columnIndexOfFrom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "from");
        final int _columnIndexOfDuring = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "during");
        final int _columnIndexOfTs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>();
        while (_stmt.step()) {
          final CallRecordEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpDeviceid;
          if (_stmt.isNull(_columnIndexOfDeviceid)) {
            _tmpDeviceid = null;
          } else {
            _tmpDeviceid = _stmt.getText(_columnIndexOfDeviceid);
          }
          final String _tmpFailReason;
          if (_stmt.isNull(_columnIndexOfFailReason)) {
            _tmpFailReason = null;
          } else {
            _tmpFailReason = _stmt.getText(_columnIndexOfFailReason);
          }
          final String _tmpFrom;
          if (_stmt.isNull(_columnIndexOfFrom)) {
            _tmpFrom = null;
          } else {
            _tmpFrom = _stmt.getText(_columnIndexOfFrom);
          }
          final Long _tmpDuring;
          if (_stmt.isNull(_columnIndexOfDuring)) {
            _tmpDuring = null;
          } else {
            _tmpDuring = _stmt.getLong(_columnIndexOfDuring);
          }
          final long _tmpTs;
          _tmpTs = _stmt.getLong(_columnIndexOfTs);
          _item = new CallRecordEntity(_tmpId,_tmpType,_tmpDeviceid,_tmpFailReason,_tmpFrom,_tmpDuring,_tmpTs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public Object deleteOldRecords(final long expireTime,
      @NonNull final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM call_records WHERE ts < ?";
    // Runs writable and inside a transaction, so the delete is applied as a whole or not at all.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, expireTime);
        // A single step() executes the DELETE. The number of rows removed is not read, so callers
        // only learn that the statement finished.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An immutable empty list. Adding a converted field to CallRecordEntity would require listing
    // its converter here.
    return Collections.emptyList();
  }
}
