package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for com.zhy.view.flowlayout.TagFlowLayoutMedicalRecords (outside code, not served by any
 * registry), the records filter's tag layout: a TagFlowLayout, with the same listeners
 * (TagFlowLayoutMedicalRecords.OnTagClickListener / OnSelectListener) and the selected positions
 * handed over in ascending order.
 */
public class TagFlowLayoutMedicalRecords extends TagFlowLayout {

    public TagFlowLayoutMedicalRecords(Context context) {
        super(context);
    }

    public TagFlowLayoutMedicalRecords(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
