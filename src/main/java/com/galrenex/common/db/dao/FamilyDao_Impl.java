package com.galrenex.common.db.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;
import com.galrenex.common.db.entity.FamilyEntity;
import com.galrenex.common.db.entity.FamilyWithRooms;
import com.galrenex.common.db.entity.RoomEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `families` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class FamilyDao_Impl implements FamilyDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<FamilyEntity> __insertAdapterOfFamilyEntity;

  private final EntityDeleteOrUpdateAdapter<FamilyEntity> __deleteAdapterOfFamilyEntity;

  private final EntityDeleteOrUpdateAdapter<FamilyEntity> __updateAdapterOfFamilyEntity;

  public FamilyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFamilyEntity = new EntityInsertAdapter<FamilyEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `families` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final FamilyEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
      }
    };
    this.__deleteAdapterOfFamilyEntity = new EntityDeleteOrUpdateAdapter<FamilyEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `families` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final FamilyEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfFamilyEntity = new EntityDeleteOrUpdateAdapter<FamilyEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR REPLACE `families` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final FamilyEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getId());
        }
      }
    };
  }

  @Override
  public Flow<List<FamilyEntity>> getAllFamilies() {
    final String _sql = "SELECT * FROM families";
    return FlowUtil.createFlow(__db, true, new String[] {"families"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<FamilyEntity> _result = new ArrayList<FamilyEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_FamilyEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getAllFamiliesList(final Continuation<? super List<FamilyEntity>> $completion) {
    final String _sql = "SELECT * FROM families";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<FamilyEntity> _result = new ArrayList<FamilyEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_FamilyEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object insertFamilyIfNotExists(final FamilyEntity family, final Continuation<? super Unit> $completion) {
    if (family == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFamilyEntity.insert(_connection, family);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertFamiliesIfNotExists(final List<FamilyEntity> families, final Continuation<? super Unit> $completion) {
    if (families == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFamilyEntity.insert(_connection, families);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateFamily(final FamilyEntity family, final Continuation<? super Unit> $completion) {
    if (family == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfFamilyEntity.handle(_connection, family);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateFamilies(final List<FamilyEntity> families, final Continuation<? super Unit> $completion) {
    if (families == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfFamilyEntity.handleMultiple(_connection, families);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteFamily(final FamilyEntity family, final Continuation<? super Unit> $completion) {
    if (family == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfFamilyEntity.handle(_connection, family);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteFamilies(final List<FamilyEntity> families, final Continuation<? super Unit> $completion) {
    if (families == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfFamilyEntity.handleMultiple(_connection, families);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteFamilyById(final String familyId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM families WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (familyId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, familyId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllFamilies(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM families";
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

  @Override
  public Object getFamilyById(final String familyId, final Continuation<? super FamilyEntity> $completion) {
    final String _sql = "SELECT * FROM families WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (familyId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, familyId);
        }
        final FamilyEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_FamilyEntity(_stmt);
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
  public Object upsertFamilies(final List<FamilyEntity> families, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> FamilyDao.DefaultImpls.upsertFamilies(FamilyDao_Impl.this, families, __cont), $completion);
  }

  @Override
  public Object upsertFamily(final FamilyEntity family, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> FamilyDao.DefaultImpls.upsertFamily(FamilyDao_Impl.this, family, __cont), $completion);
  }

  @Override
  public Object getFamilyWithRooms(final String familyId, final Continuation<? super FamilyWithRooms> $completion) {
    final String _sql = "SELECT * FROM families WHERE id = ?";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final FamilyEntity _family;
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (familyId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, familyId);
        }
        if (!_stmt.step()) {
          return null;
        }
        _family = __entityStatementConverter_FamilyEntity(_stmt);
      } finally {
        _stmt.close();
      }
      final SQLiteStatement _roomStmt = _connection.prepare("SELECT `id`,`familyId`,`name` FROM `rooms` WHERE `familyId` = ?");
      try {
        _roomStmt.bindText(1, _family.getId());
        final List<RoomEntity> _rooms = new ArrayList<RoomEntity>();
        while (_roomStmt.step()) {
          _rooms.add(__entityStatementConverter_RoomEntity(_roomStmt));
        }
        return new FamilyWithRooms(_family, _rooms);
      } finally {
        _roomStmt.close();
      }
    }, $completion);
  }

  @NonNull
  private FamilyEntity __entityStatementConverter_FamilyEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
    final String _tmpId;
    if (_columnIndexOfId == -1 || _stmt.isNull(_columnIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _stmt.getText(_columnIndexOfId);
    }
    final String _tmpName;
    if (_columnIndexOfName == -1 || _stmt.isNull(_columnIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _stmt.getText(_columnIndexOfName);
    }
    return new FamilyEntity(_tmpId,_tmpName,null);
  }

  @NonNull
  private RoomEntity __entityStatementConverter_RoomEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndex(_stmt, "familyId");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
    final String _tmpId;
    if (_columnIndexOfId == -1 || _stmt.isNull(_columnIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _stmt.getText(_columnIndexOfId);
    }
    final String _tmpFamilyId;
    if (_columnIndexOfFamilyId == -1 || _stmt.isNull(_columnIndexOfFamilyId)) {
      _tmpFamilyId = null;
    } else {
      _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
    }
    final String _tmpName;
    if (_columnIndexOfName == -1 || _stmt.isNull(_columnIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _stmt.getText(_columnIndexOfName);
    }
    return new RoomEntity(_tmpId,_tmpFamilyId,_tmpName);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
