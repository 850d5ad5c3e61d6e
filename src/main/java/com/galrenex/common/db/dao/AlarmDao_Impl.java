package com.galrenex.common.db.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.galrenex.common.db.converter.CommonTypeConverter;
import com.galrenex.common.db.entity.AlarmEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.Generated;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@Generated(value = "androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "rawtypes"})
public final class AlarmDao_Impl implements AlarmDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<AlarmEntity> __insertAdapterOfAlarmEntity;

  private final EntityDeleteOrUpdateAdapter<AlarmEntity> __updateAdapterOfAlarmEntity;

  private final CommonTypeConverter __commonTypeConverter = new CommonTypeConverter();

  public AlarmDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfAlarmEntity = new EntityInsertAdapter<AlarmEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `alarms` (`id`,`hour`,`minute`,`permission`,`repeat`,`ringtone`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AlarmEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        statement.bindLong(2, entity.getHour());
        statement.bindLong(3, entity.getMinute());
        final int _tmp = entity.getPermission() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final String _tmp_1 = __commonTypeConverter.fromIntList(entity.getRepeat());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_1);
        }
        statement.bindLong(6, entity.getRingtone());
      }
    };
    this.__updateAdapterOfAlarmEntity = new EntityDeleteOrUpdateAdapter<AlarmEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `alarms` SET `id` = ?,`hour` = ?,`minute` = ?,`permission` = ?,`repeat` = ?,`ringtone` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AlarmEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        statement.bindLong(2, entity.getHour());
        statement.bindLong(3, entity.getMinute());
        final int _tmp = entity.getPermission() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final String _tmp_1 = __commonTypeConverter.fromIntList(entity.getRepeat());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_1);
        }
        statement.bindLong(6, entity.getRingtone());
        if (entity.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getId());
        }
      }
    };
  }

  @Override
  @Nullable
  public Object insertAlarm(@NonNull final AlarmEntity alarm,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfAlarmEntity.insert(_connection, alarm);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @Nullable
  public Object insertAllAlarm(@NonNull final List<AlarmEntity> alarm,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfAlarmEntity.insert(_connection, alarm);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @Nullable
  public Object updateAlarm(@NonNull final AlarmEntity alarm,
      @NonNull final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfAlarmEntity.handle(_connection, alarm);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @NonNull
  public Flow<Integer> getEnabledAlarmsCountFlow() {
    final String _sql = "SELECT COUNT(*) FROM alarms WHERE permission = 1";
    return FlowUtil.createFlow(__db, false, new String[] {"alarms"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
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
  @Nullable
  public Object getAlarm(@Nullable final String alarmId,
      @NonNull final Continuation<? super AlarmEntity> $completion) {
    final String _sql = "SELECT * FROM alarms WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (alarmId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, alarmId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hour");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfPermission = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permission");
        final int _columnIndexOfRepeat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeat");
        final int _columnIndexOfRingtone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ringtone");
        final AlarmEntity _result;
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_columnIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final boolean _tmpPermission;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPermission));
          _tmpPermission = _tmp != 0;
          final List<Integer> _tmpRepeat;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfRepeat)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfRepeat);
          }
          _tmpRepeat = __commonTypeConverter.toIntList(_tmp_1);
          final int _tmpRingtone;
          _tmpRingtone = (int) (_stmt.getLong(_columnIndexOfRingtone));
          _result = new AlarmEntity(_tmpId,_tmpHour,_tmpMinute,_tmpPermission,_tmpRepeat,_tmpRingtone);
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
  @Nullable
  public Object getAllAlarms(
      @NonNull final Continuation<? super List<AlarmEntity>> $completion) {
    final String _sql = "SELECT `alarms`.`id` AS `id`, `alarms`.`hour` AS `hour`, `alarms`.`minute` AS `minute`, `alarms`.`permission` AS `permission`, `alarms`.`repeat` AS `repeat`, `alarms`.`ringtone` AS `ringtone` FROM alarms ORDER BY hour ASC, minute ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = 0;
        final int _cursorIndexOfHour = 1;
        final int _cursorIndexOfMinute = 2;
        final int _cursorIndexOfPermission = 3;
        final int _cursorIndexOfRepeat = 4;
        final int _cursorIndexOfRingtone = 5;
        final List<AlarmEntity> _result = new ArrayList<AlarmEntity>();
        while (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_cursorIndexOfId);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_cursorIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_cursorIndexOfMinute));
          final boolean _tmpPermission;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfPermission));
          _tmpPermission = _tmp != 0;
          final List<Integer> _tmpRepeat;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfRepeat)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfRepeat);
          }
          _tmpRepeat = __commonTypeConverter.toIntList(_tmp_1);
          final int _tmpRingtone;
          _tmpRingtone = (int) (_stmt.getLong(_cursorIndexOfRingtone));
          final AlarmEntity _item;
          _item = new AlarmEntity(_tmpId,_tmpHour,_tmpMinute,_tmpPermission,_tmpRepeat,_tmpRingtone);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Flow<List<AlarmEntity>> getAllAlarmsFlow() {
    final String _sql = "SELECT `alarms`.`id` AS `id`, `alarms`.`hour` AS `hour`, `alarms`.`minute` AS `minute`, `alarms`.`permission` AS `permission`, `alarms`.`repeat` AS `repeat`, `alarms`.`ringtone` AS `ringtone` FROM alarms ORDER BY hour ASC, minute ASC";
    return FlowUtil.createFlow(__db, false, new String[] {"alarms"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = 0;
        final int _cursorIndexOfHour = 1;
        final int _cursorIndexOfMinute = 2;
        final int _cursorIndexOfPermission = 3;
        final int _cursorIndexOfRepeat = 4;
        final int _cursorIndexOfRingtone = 5;
        final List<AlarmEntity> _result = new ArrayList<AlarmEntity>();
        while (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_cursorIndexOfId);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_cursorIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_cursorIndexOfMinute));
          final boolean _tmpPermission;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfPermission));
          _tmpPermission = _tmp != 0;
          final List<Integer> _tmpRepeat;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfRepeat)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfRepeat);
          }
          _tmpRepeat = __commonTypeConverter.toIntList(_tmp_1);
          final int _tmpRingtone;
          _tmpRingtone = (int) (_stmt.getLong(_cursorIndexOfRingtone));
          final AlarmEntity _item;
          _item = new AlarmEntity(_tmpId,_tmpHour,_tmpMinute,_tmpPermission,_tmpRepeat,_tmpRingtone);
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
  public Object deleteAlarm(@Nullable final String alarmId,
      @NonNull final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM alarms WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (alarmId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, alarmId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
