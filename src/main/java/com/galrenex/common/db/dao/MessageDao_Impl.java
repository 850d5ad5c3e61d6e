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
import com.galrenex.common.db.entity.MessageEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `messages` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<MessageEntity> __insertAdapterOfMessageEntity;

  private final EntityInsertAdapter<MessageEntity> __insertAdapterOfMessageEntity_1;

  public MessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMessageEntity = new EntityInsertAdapter<MessageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `messages` (`id`,`title`,`description`,`trigTime`,`leftIconKey`,`rightIconKey`,`levelValue`,`notificationType`,`payload`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final MessageEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getTrigTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTrigTime());
        }
        if (entity.getLeftIconKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getLeftIconKey());
        }
        if (entity.getRightIconKey() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getRightIconKey());
        }
        if (entity.getLevelValue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLevelValue());
        }
        if (entity.getNotificationType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getNotificationType());
        }
        if (entity.getPayload() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getPayload());
        }
      }
    };
    this.__insertAdapterOfMessageEntity_1 = new EntityInsertAdapter<MessageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `messages` (`id`,`title`,`description`,`trigTime`,`leftIconKey`,`rightIconKey`,`levelValue`,`notificationType`,`payload`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final MessageEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getTrigTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTrigTime());
        }
        if (entity.getLeftIconKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getLeftIconKey());
        }
        if (entity.getRightIconKey() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getRightIconKey());
        }
        if (entity.getLevelValue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLevelValue());
        }
        if (entity.getNotificationType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getNotificationType());
        }
        if (entity.getPayload() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getPayload());
        }
      }
    };
  }

  @Override
  public Object insert(final MessageEntity entity, final Continuation<? super Unit> $completion) {
    if (entity == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMessageEntity.insert(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertAll(final List<MessageEntity> entities, final Continuation<? super Unit> $completion) {
    if (entities == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMessageEntity_1.insert(_connection, entities);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<MessageEntity>> getRecords(final int limit, final int offset) {
    final String _sql = "SELECT * FROM messages ORDER BY trigTime DESC LIMIT ? OFFSET ?";
    return FlowUtil.createFlow(__db, false, new String[] {"messages"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        _argIndex++;
        _stmt.bindLong(_argIndex, offset);
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_MessageEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<Integer> getTotalCount() {
    final String _sql = "SELECT COUNT(*) FROM messages";
    return FlowUtil.createFlow(__db, false, new String[] {"messages"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteOldMessages(final long expireTime, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM messages WHERE trigTime < ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, expireTime);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteByDevice(final String deviceId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM messages WHERE payload = '{\"id\":\"' || ? || '\"}'";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<MessageEntity>> getAllMessagesFlow() {
    final String _sql = "SELECT * FROM messages";
    return FlowUtil.createFlow(__db, false, new String[] {"messages"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_MessageEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  private MessageEntity __entityStatementConverter_MessageEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndex(_stmt, "title");
    final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndex(_stmt, "description");
    final int _columnIndexOfTrigTime = SQLiteStatementUtil.getColumnIndex(_stmt, "trigTime");
    final int _columnIndexOfLeftIconKey = SQLiteStatementUtil.getColumnIndex(_stmt, "leftIconKey");
    final int _columnIndexOfRightIconKey = SQLiteStatementUtil.getColumnIndex(_stmt, "rightIconKey");
    final int _columnIndexOfLevelValue = SQLiteStatementUtil.getColumnIndex(_stmt, "levelValue");
    final int _columnIndexOfNotificationType = SQLiteStatementUtil.getColumnIndex(_stmt, "notificationType");
    final int _columnIndexOfPayload = SQLiteStatementUtil.getColumnIndex(_stmt, "payload");
    final long _tmpId = _columnIndexOfId == -1 ? 0L : _stmt.getLong(_columnIndexOfId);
    final String _tmpTitle;
    if (_columnIndexOfTitle == -1 || _stmt.isNull(_columnIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _stmt.getText(_columnIndexOfTitle);
    }
    final String _tmpDescription;
    if (_columnIndexOfDescription == -1 || _stmt.isNull(_columnIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = _stmt.getText(_columnIndexOfDescription);
    }
    final Long _tmpTrigTime;
    if (_columnIndexOfTrigTime == -1 || _stmt.isNull(_columnIndexOfTrigTime)) {
      _tmpTrigTime = null;
    } else {
      _tmpTrigTime = _stmt.getLong(_columnIndexOfTrigTime);
    }
    final String _tmpLeftIconKey;
    if (_columnIndexOfLeftIconKey == -1 || _stmt.isNull(_columnIndexOfLeftIconKey)) {
      _tmpLeftIconKey = null;
    } else {
      _tmpLeftIconKey = _stmt.getText(_columnIndexOfLeftIconKey);
    }
    final String _tmpRightIconKey;
    if (_columnIndexOfRightIconKey == -1 || _stmt.isNull(_columnIndexOfRightIconKey)) {
      _tmpRightIconKey = null;
    } else {
      _tmpRightIconKey = _stmt.getText(_columnIndexOfRightIconKey);
    }
    final String _tmpLevelValue;
    if (_columnIndexOfLevelValue == -1 || _stmt.isNull(_columnIndexOfLevelValue)) {
      _tmpLevelValue = null;
    } else {
      _tmpLevelValue = _stmt.getText(_columnIndexOfLevelValue);
    }
    final String _tmpNotificationType;
    if (_columnIndexOfNotificationType == -1 || _stmt.isNull(_columnIndexOfNotificationType)) {
      _tmpNotificationType = null;
    } else {
      _tmpNotificationType = _stmt.getText(_columnIndexOfNotificationType);
    }
    final String _tmpPayload;
    if (_columnIndexOfPayload == -1 || _stmt.isNull(_columnIndexOfPayload)) {
      _tmpPayload = null;
    } else {
      _tmpPayload = _stmt.getText(_columnIndexOfPayload);
    }
    return new MessageEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpTrigTime,_tmpLeftIconKey,_tmpRightIconKey,_tmpLevelValue,_tmpNotificationType,_tmpPayload);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
