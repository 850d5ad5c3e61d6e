/*
 * Wraps a single RecordView that is created in the constructor and stretched to fill this
 * FrameLayout, giving the view manager one container to hold.
 */
package com.raltazo.ihomecare.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

//RecordView的容器
public class RecordViewContainer extends FrameLayout {

    RecordView mRecordView;

    public RecordViewContainer(Context context) {
        super(context);

        mRecordView = new RecordView(context);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mRecordView.setLayoutParams(lp);
        addView(mRecordView);
    }

    public RecordView getRecordView() {
        return mRecordView;
    }

}
