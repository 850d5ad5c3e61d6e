/*
 * Implements FabricDao for the fabrics table, whose four text columns compressedFabricId,
 * vendorId, label and createAt map one to one onto FabricEntity. The constructor builds three
 * statement adapters once. They hold the insert, delete and update SQL and bind an entity's fields
 * into it, and the write methods run them on a connection from DBUtil inside a write transaction.
 * Reads prepare their own SELECT, bind arguments, step through the rows, build a FabricEntity from
 * each row, and close the statement in finally. Methods taking a Continuation suspend, the plain
 * ones block the caller, and the Flow methods re-run their query when the fabrics table changes.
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

import com.galrenex.common.db.entity.FabricEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds only the database handle and three reusable adapters, all set once in the constructor;
 * each method prepares its own statements inside the callback that DBUtil or FlowUtil hands it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FabricDao_Impl implements FabricDao {
  // Source of every connection; DBUtil and FlowUtil take it together with the read-only and
  // transaction flags that each method passes.
  private final RoomDatabase __db;

  // Writes a whole row with INSERT OR REPLACE, so a row that breaks a uniqueness constraint
  // replaces the conflicting row instead of failing.
  private final EntityInsertAdapter<FabricEntity> __insertAdapterOfFabricEntity;

  // Deletes by compressedFabricId alone; the other fields of the entity passed in play no part.
  private final EntityDeleteOrUpdateAdapter<FabricEntity> __deleteAdapterOfFabricEntity;

  // Rewrites all four columns of the row matched by the entity's compressedFabricId.
  private final EntityDeleteOrUpdateAdapter<FabricEntity> __updateAdapterOfFabricEntity;

  public FabricDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFabricEntity = new EntityInsertAdapter<FabricEntity>() {
      @Override
      protected String createQuery() {
        // The column order here fixes bind indexes 1 to 4 in bind below, so the two must change
        // together.
        return "INSERT OR REPLACE INTO `fabrics` (`compressedFabricId`,`vendorId`,`label`,`createAt`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FabricEntity entity) {
        // Each nullable getter maps null to SQL NULL, because bindText only takes a string value.
        if (entity.getCompressedFabricId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCompressedFabricId());
        }
        if (entity.getVendorId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getVendorId());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getLabel());
        }
        if (entity.getCreateAt() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCreateAt());
        }
      }
    };
    this.__deleteAdapterOfFabricEntity = new EntityDeleteOrUpdateAdapter<FabricEntity>() {
      @Override
      protected String createQuery() {
        // Binding NULL here deletes nothing, because compressedFabricId = NULL is never true in
        // SQL.
        return "DELETE FROM `fabrics` WHERE `compressedFabricId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FabricEntity entity) {
        if (entity.getCompressedFabricId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCompressedFabricId());
        }
      }
    };
    this.__updateAdapterOfFabricEntity = new EntityDeleteOrUpdateAdapter<FabricEntity>() {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint clash fail the statement and undo its change; the id appears
        // twice, as the new value at index 1 and as the match at index 5.
        return "UPDATE OR ABORT `fabrics` SET `compressedFabricId` = ?,`vendorId` = ?,`label` = ?,`createAt` = ? WHERE `compressedFabricId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FabricEntity entity) {
        if (entity.getCompressedFabricId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCompressedFabricId());
        }
        if (entity.getVendorId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getVendorId());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getLabel());
        }
        if (entity.getCreateAt() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCreateAt());
        }
        // Index 5 feeds the WHERE clause with the same id as index 1, so this update never changes
        // a row's key; a null id matches no row.
        if (entity.getCompressedFabricId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCompressedFabricId());
        }
      }
    };
  }

  @Override
  public Object insertFabric(final FabricEntity fabric, final Continuation<? super Unit> $completion) {
    // The null check runs before any database work, so a null entity fails at once with
    // NullPointerException.
    if (fabric == null) throw new NullPointerException();
    // The flags false, true ask for a writable connection inside a transaction; the block returns
    // Unit because the interface method has no result.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFabricEntity.insert(_connection, fabric);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertFabrics(final List<FabricEntity> fabrics,
      final Continuation<? super Unit> $completion) {
    if (fabrics == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter binds and steps once per element, all within the single transaction opened
      // above, so an exception on any element rolls back the whole batch.
      __insertAdapterOfFabricEntity.insert(_connection, fabrics);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteFabric(final FabricEntity fabric, final Continuation<? super Unit> $completion) {
    if (fabric == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle returns the count of deleted rows, which is dropped here, so deleting an absent
      // fabric is not an error.
      __deleteAdapterOfFabricEntity.handle(_connection, fabric);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateFabric(final FabricEntity fabric, final Continuation<? super Unit> $completion) {
    if (fabric == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // An entity whose id has no row updates nothing and raises no error, because the row count
      // from handle is dropped.
      __updateAdapterOfFabricEntity.handle(_connection, fabric);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public FabricEntity getFabricById(@Nullable final String compressedFabricId) {
    final String _sql = "SELECT * FROM fabrics WHERE compressedFabricId = ?";
    // Runs on the caller's thread with a read-only connection and no transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id binds NULL, and compressedFabricId = NULL matches no row, so the method then
        // returns null.
        if (compressedFabricId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, compressedFabricId);
        }
        // Columns are looked up by name because SELECT * fixes no order in this code; a missing
        // column throws instead of reading the wrong field.
        final int _columnIndexOfCompressedFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "compressedFabricId");
        final int _columnIndexOfVendorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorId");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfCreateAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createAt");
        final FabricEntity _result;
        // Only the first row is read; with no match step() returns false and the result is null.
        if (_stmt.step()) {
          final @Nullable String _tmpCompressedFabricId;
          if (_stmt.isNull(_columnIndexOfCompressedFabricId)) {
            _tmpCompressedFabricId = null;
          } else {
            _tmpCompressedFabricId = _stmt.getText(_columnIndexOfCompressedFabricId);
          }
          final @Nullable String _tmpVendorId;
          if (_stmt.isNull(_columnIndexOfVendorId)) {
            _tmpVendorId = null;
          } else {
            _tmpVendorId = _stmt.getText(_columnIndexOfVendorId);
          }
          final @Nullable String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          final @Nullable String _tmpCreateAt;
          if (_stmt.isNull(_columnIndexOfCreateAt)) {
            _tmpCreateAt = null;
          } else {
            _tmpCreateAt = _stmt.getText(_columnIndexOfCreateAt);
          }
          // Any of the four values may be null, and they are passed to the constructor in column
          // order.
          _result = new FabricEntity(_tmpCompressedFabricId,_tmpVendorId,_tmpLabel,_tmpCreateAt);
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
  public Flow<FabricEntity> getFabricFlowById(@Nullable final String compressedFabricId) {
    final String _sql = "SELECT * FROM fabrics WHERE compressedFabricId = ?";
    // No transaction; the table list makes the flow run this block again and emit after each write
    // to fabrics, and an id with no row emits null.
    return FlowUtil.createFlow(__db, false, new String[] {"fabrics"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (compressedFabricId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, compressedFabricId);
        }
        final int _columnIndexOfCompressedFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "compressedFabricId");
        final int _columnIndexOfVendorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorId");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfCreateAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createAt");
        final FabricEntity _result;
        if (_stmt.step()) {
          final @Nullable String _tmpCompressedFabricId;
          if (_stmt.isNull(_columnIndexOfCompressedFabricId)) {
            _tmpCompressedFabricId = null;
          } else {
            _tmpCompressedFabricId = _stmt.getText(_columnIndexOfCompressedFabricId);
          }
          final @Nullable String _tmpVendorId;
          if (_stmt.isNull(_columnIndexOfVendorId)) {
            _tmpVendorId = null;
          } else {
            _tmpVendorId = _stmt.getText(_columnIndexOfVendorId);
          }
          final @Nullable String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          final @Nullable String _tmpCreateAt;
          if (_stmt.isNull(_columnIndexOfCreateAt)) {
            _tmpCreateAt = null;
          } else {
            _tmpCreateAt = _stmt.getText(_columnIndexOfCreateAt);
          }
          _result = new FabricEntity(_tmpCompressedFabricId,_tmpVendorId,_tmpLabel,_tmpCreateAt);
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
  public List<FabricEntity> getAllFabrics() {
    // Columns are aliased in a fixed order, so the loop below reads positions 0 to 3 directly
    // instead of looking them up by name.
    final String _sql = "SELECT `fabrics`.`compressedFabricId` AS `compressedFabricId`, `fabrics`.`vendorId` AS `vendorId`, `fabrics`.`label` AS `label`, `fabrics`.`createAt` AS `createAt` FROM fabrics";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // An empty table yields an empty list, never null.
        final List<FabricEntity> _result = new ArrayList<FabricEntity>();
        while (_stmt.step()) {
          final FabricEntity _item;
          final @Nullable String _tmpCompressedFabricId;
          if (_stmt.isNull(0)) {
            _tmpCompressedFabricId = null;
          } else {
            _tmpCompressedFabricId = _stmt.getText(0);
          }
          final @Nullable String _tmpVendorId;
          if (_stmt.isNull(1)) {
            _tmpVendorId = null;
          } else {
            _tmpVendorId = _stmt.getText(1);
          }
          final @Nullable String _tmpLabel;
          if (_stmt.isNull(2)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(2);
          }
          final @Nullable String _tmpCreateAt;
          if (_stmt.isNull(3)) {
            _tmpCreateAt = null;
          } else {
            _tmpCreateAt = _stmt.getText(3);
          }
          _item = new FabricEntity(_tmpCompressedFabricId,_tmpVendorId,_tmpLabel,_tmpCreateAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<FabricEntity>> getAllFabricsFlow() {
    final String _sql = "SELECT `fabrics`.`compressedFabricId` AS `compressedFabricId`, `fabrics`.`vendorId` AS `vendorId`, `fabrics`.`label` AS `label`, `fabrics`.`createAt` AS `createAt` FROM fabrics";
    // Emits the current list when collected, and a fresh list again after each change to fabrics.
    return FlowUtil.createFlow(__db, false, new String[] {"fabrics"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<FabricEntity> _result = new ArrayList<FabricEntity>();
        while (_stmt.step()) {
          final FabricEntity _item;
          final @Nullable String _tmpCompressedFabricId;
          if (_stmt.isNull(0)) {
            _tmpCompressedFabricId = null;
          } else {
            _tmpCompressedFabricId = _stmt.getText(0);
          }
          final @Nullable String _tmpVendorId;
          if (_stmt.isNull(1)) {
            _tmpVendorId = null;
          } else {
            _tmpVendorId = _stmt.getText(1);
          }
          final @Nullable String _tmpLabel;
          if (_stmt.isNull(2)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(2);
          }
          final @Nullable String _tmpCreateAt;
          if (_stmt.isNull(3)) {
            _tmpCreateAt = null;
          } else {
            _tmpCreateAt = _stmt.getText(3);
          }
          _item = new FabricEntity(_tmpCompressedFabricId,_tmpVendorId,_tmpLabel,_tmpCreateAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getFabricsByIds(final List<String> fabricIds,
      final Continuation<? super List<FabricEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM fabrics WHERE compressedFabricId IN (");
    // Adds one placeholder per id, so two ids give IN (?,?) with bind indexes 1 and 2; a null list
    // throws NullPointerException here, before any database work.
    StringUtil.appendPlaceholders(_stringBuilder, fabricIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL is sized from the list before the callback runs, and the loop below binds from the
    // same list, so the list must keep its size until the query runs.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // _argIndex starts at 1 and rises once per element to match the placeholders in order; a
        // null element binds NULL and matches nothing.
        for (String _item : fabricIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfCompressedFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "compressedFabricId");
        final int _columnIndexOfVendorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorId");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfCreateAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createAt");
        final List<FabricEntity> _result = new ArrayList<FabricEntity>();
        // Rows come back in whatever order the query yields, not the order of fabricIds, and ids
        // with no row are simply absent; a repeated id still yields its row only once.
        while (_stmt.step()) {
          final FabricEntity _item_1;
          final @Nullable String _tmpCompressedFabricId;
          if (_stmt.isNull(_columnIndexOfCompressedFabricId)) {
            _tmpCompressedFabricId = null;
          } else {
            _tmpCompressedFabricId = _stmt.getText(_columnIndexOfCompressedFabricId);
          }
          final @Nullable String _tmpVendorId;
          if (_stmt.isNull(_columnIndexOfVendorId)) {
            _tmpVendorId = null;
          } else {
            _tmpVendorId = _stmt.getText(_columnIndexOfVendorId);
          }
          final @Nullable String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          final @Nullable String _tmpCreateAt;
          if (_stmt.isNull(_columnIndexOfCreateAt)) {
            _tmpCreateAt = null;
          } else {
            _tmpCreateAt = _stmt.getText(_columnIndexOfCreateAt);
          }
          _item_1 = new FabricEntity(_tmpCompressedFabricId,_tmpVendorId,_tmpLabel,_tmpCreateAt);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<FabricEntity>> getFabricsFlowByIds(final List<String> fabricIds) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM fabrics WHERE compressedFabricId IN (");
    // The placeholder count is fixed when the Flow is built, so each re-run after a change to
    // fabrics binds the same ids again.
    StringUtil.appendPlaceholders(_stringBuilder, fabricIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return FlowUtil.createFlow(__db, false, new String[] {"fabrics"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : fabricIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfCompressedFabricId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "compressedFabricId");
        final int _columnIndexOfVendorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorId");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfCreateAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createAt");
        final List<FabricEntity> _result = new ArrayList<FabricEntity>();
        while (_stmt.step()) {
          final FabricEntity _item_1;
          final @Nullable String _tmpCompressedFabricId;
          if (_stmt.isNull(_columnIndexOfCompressedFabricId)) {
            _tmpCompressedFabricId = null;
          } else {
            _tmpCompressedFabricId = _stmt.getText(_columnIndexOfCompressedFabricId);
          }
          final @Nullable String _tmpVendorId;
          if (_stmt.isNull(_columnIndexOfVendorId)) {
            _tmpVendorId = null;
          } else {
            _tmpVendorId = _stmt.getText(_columnIndexOfVendorId);
          }
          final @Nullable String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          final @Nullable String _tmpCreateAt;
          if (_stmt.isNull(_columnIndexOfCreateAt)) {
            _tmpCreateAt = null;
          } else {
            _tmpCreateAt = _stmt.getText(_columnIndexOfCreateAt);
          }
          _item_1 = new FabricEntity(_tmpCompressedFabricId,_tmpVendorId,_tmpLabel,_tmpCreateAt);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteFabricById(@Nullable final String compressedFabricId) {
    final String _sql = "DELETE FROM fabrics WHERE compressedFabricId = ?";
    // A blocking write in a transaction; the block returns null because there is nothing to pass
    // back, and a null id deletes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (compressedFabricId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, compressedFabricId);
        }
        // One step runs the DELETE; no rows are read back.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteAllFabrics(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM fabrics";
    // Removes every row in one transaction; an empty table is no error.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Empty because every column is bound and read as plain text, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
