package android.app;

import android.app.CallbackInfo;

interface ISmatekListener {
    void onKeyEvent(int keyCode, int actionCode);
    void ethernetLinkState(int state);
    void dateTimeUseCallBack(in CallbackInfo callbackInfo);
}
