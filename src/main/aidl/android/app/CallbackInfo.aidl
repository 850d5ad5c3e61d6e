package android.app;

parcelable CallbackInfo;
