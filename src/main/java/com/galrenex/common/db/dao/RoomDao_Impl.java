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
import com.galrenex.common.db.entity.RoomEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `rooms` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class RoomDao_Impl implements RoomDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<RoomEntity> __insertAdapterOfRoomEntity;

  private final EntityDeleteOrUpdateAdapter<RoomEntity> __deleteAdapterOfRoomEntity;

  private final EntityDeleteOrUpdateAdapter<RoomEntity> __updateAdapterOfRoomEntity;

  public RoomDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRoomEntity = new EntityInsertAdapter<RoomEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `rooms` (`id`,`familyId`,`name`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final RoomEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getFamilyId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFamilyId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
      }
    };
    this.__deleteAdapterOfRoomEntity = new EntityDeleteOrUpdateAdapter<RoomEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `rooms` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final RoomEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfRoomEntity = new EntityDeleteOrUpdateAdapter<RoomEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `rooms` SET `id` = ?,`familyId` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final RoomEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getFamilyId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFamilyId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getId());
        }
      }
    };
  }

  @Override
  public Object getAllRooms(final Continuation<? super List<RoomEntity>> $completion) {
    final String _sql = "SELECT * FROM rooms";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<RoomEntity> _result = new ArrayList<RoomEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_RoomEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getRoomsByFamilyId(final String familyId, final Continuation<? super List<RoomEntity>> $completion) {
    final String _sql = "SELECT * FROM rooms WHERE familyId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (familyId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, familyId);
        }
        final List<RoomEntity> _result = new ArrayList<RoomEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_RoomEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<RoomEntity>> getRoomsFlowByFamilyId(final String familyId) {
    final String _sql = "SELECT * FROM rooms WHERE familyId = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"rooms"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (familyId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, familyId);
        }
        final List<RoomEntity> _result = new ArrayList<RoomEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_RoomEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getRoomById(final String roomId, final Continuation<? super RoomEntity> $completion) {
    final String _sql = "SELECT * FROM rooms WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final RoomEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_RoomEntity(_stmt);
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
  public Flow<RoomEntity> getRoomFlowById(final String roomId) {
    final String _sql = "SELECT * FROM rooms WHERE id = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"rooms"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final RoomEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_RoomEntity(_stmt);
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
  public Object updateRooms(final List<RoomEntity> rooms, final Continuation<? super Unit> $completion) {
    if (rooms == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfRoomEntity.handleMultiple(_connection, rooms);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertRooms(final List<RoomEntity> rooms, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> RoomDao.DefaultImpls.upsertRooms(RoomDao_Impl.this, rooms, __cont), $completion);
  }

  @Override
  public Object upsertRoom(final RoomEntity room, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> RoomDao.DefaultImpls.upsertRoom(RoomDao_Impl.this, room, __cont), $completion);
  }

  @Override
  public Object deleteRooms(final List<RoomEntity> rooms, final Continuation<? super Unit> $completion) {
    if (rooms == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfRoomEntity.handleMultiple(_connection, rooms);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertRoomIfNotExists(final RoomEntity room, final Continuation<? super Unit> $completion) {
    if (room == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfRoomEntity.insert(_connection, room);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertRoomsIfNotExists(final List<RoomEntity> rooms, final Continuation<? super Unit> $completion) {
    if (rooms == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfRoomEntity.insert(_connection, rooms);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateRoom(final RoomEntity room, final Continuation<? super Unit> $completion) {
    if (room == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfRoomEntity.handle(_connection, room);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteRoomsByFamilyId(final String familyId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM rooms WHERE familyId = ?";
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
  public Object deleteAllRooms(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM rooms";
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
