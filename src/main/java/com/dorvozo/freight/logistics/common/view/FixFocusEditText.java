/*
 * EditText that shows a value followed by a unit and keeps the cursor between them. Only the
 * attribute-set constructor reads the value and the unit from the fix_focus_edit_text styleable.
 * init then writes value plus unit as the text and installs a click handler. Every setSelection
 * call, whatever index it receives, moves the cursor to the end of the value.
 */
package com.dorvozo.freight.logistics.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.utils.ToastUtils;

/**
 * Description: 光标固定在数值后面、单位前面的EditText
 */
public class FixFocusEditText extends EditText{

    //前面填写的数值
    String text_content = "";
    //文字后面的单位
    String text_unit = "";

    public FixFocusEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FixFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.fix_focus_edit_text);
        text_content = typedArray.getString(R.styleable.fix_focus_edit_text_edit_text_content) == null ? "" : typedArray.getString(R.styleable.fix_focus_edit_text_edit_text_content);
        // A unit that is present gets a leading space, so "kg" becomes " kg"; a missing attribute
        // becomes an empty string.
        text_unit = typedArray.getString(R.styleable.fix_focus_edit_text_edit_text_content_unit) == null ? "" : " "+typedArray.getString(R.styleable.fix_focus_edit_text_edit_text_content_unit);
        typedArray.recycle();
        init();
    }

    public FixFocusEditText(Context context) {
        super(context);
        init();
    }


    @Override
    public void setSelection(int index) {
        // Example: value "10" and unit " kg" give the text "10 kg"; any index is replaced by 2,
        // which puts the cursor right after "10".
        super.setSelection(text_content.length());
    }

    //初始化一些必要的参数
    public void init(){
        // The other two constructors read no attributes, so their text starts empty.
        setText(text_content + text_unit);
        setFocusable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast("fsdfdsfs");
                setSelection(text_content.length());
            }
        });
    }
}
