package android.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor ROM's CallbackInfo, the value the "smatek" system service passes to
 * ISmatekListener.dateTimeUseCallBack. The app reads no field of it.
 */
public class CallbackInfo implements Parcelable {
    public static final Creator<CallbackInfo> CREATOR = new Creator<CallbackInfo>() {
        @Override
        public CallbackInfo createFromParcel(Parcel in) {
            return new CallbackInfo();
        }

        @Override
        public CallbackInfo[] newArray(int size) {
            return new CallbackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
