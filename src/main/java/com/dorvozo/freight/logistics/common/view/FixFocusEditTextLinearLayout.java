/*
 * Layout that wraps an EditText for the value and a TextView for the unit, inflated from
 * fix_focus_edit_layout, with editing that can be switched on and off. onInterceptTouchEvent
 * returns flag, so while flag is true, touches stop at this layout and never reach the EditText.
 * setState enables or disables both children and raises flag. With editing enabled, a click on the
 * layout focuses the field, moves the cursor to the end, shows the keyboard and lowers flag so
 * that later touches pass through; any focus change raises flag again.
 */
package com.dorvozo.freight.logistics.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;

/** 
 * Description: 带单位的输入框，未启用编辑时拦截触摸事件
 */
public class FixFocusEditTextLinearLayout extends RelativeLayout {
        Context context;  
        String text_content;  
        String text_unit;
        EditText editText;
        TextView textView;
        /**
         * True makes this layout take every touch event away from its children; init leaves it
         * true by way of setState(false).
         */
        boolean flag = false;
    public FixFocusEditTextLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }  
  
    public FixFocusEditTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.fix_focus_edit_text);
        // Unlike the unit, the value has no fallback for a missing attribute; the other
        // constructors leave both value and unit null.
        text_content = typedArray.getString(R.styleable.fix_focus_edit_text_edit_text_content);
        // A unit that is present gains a leading space, giving text such as "10" beside " kg".
        text_unit = typedArray.getString(R.styleable.fix_focus_edit_text_edit_text_content_unit) == null ? "" : " "+typedArray.getString(R.styleable.fix_focus_edit_text_edit_text_content_unit);
        typedArray.recycle();
        init();
    }  
  
    public FixFocusEditTextLinearLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }  
  
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Example: after init, flag is true, so a tap on the field goes to this layout's own click
        // handling instead of the EditText.
        return flag;
    }  
  
    public void popInputSoft(){

        InputMethodManager inputManager =  
                    (InputMethodManager)editText.getContext().getSystemService(context.INPUT_METHOD_SERVICE);    
        // The 0 passes no flags to showSoftInput.
        inputManager.showSoftInput(editText, 0);
    }

    public void setSelection( int position ){
        editText.setSelection(position);
    }

    public String getContent(){
        return  editText.getText().toString();
    }

    //设置是否可编辑
    public void setState( boolean state ){
        // Raised whatever the state, so a newly enabled field still needs one click on the layout
        // before touches reach the EditText.
        flag = true;
        editText.setEnabled(state);
        textView.setEnabled(state);
        // Any focus change, gained or lost, raises flag again, so after the field loses focus the
        // next tap goes through the layout click once more.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                flag = true;
            }
        });
        // Only the enabled case installs a click listener; the disabled case adds none and removes
        // none.
        if( state ) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                    InputMethodManager inputManager =
                            (InputMethodManager) editText.getContext().getSystemService(context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                    // Lowering flag last lets the following touches reach the now-focused
                    // EditText.
                    flag = false;
                }
            });
        }
    }
  
    public void init() {
        // Inflated with this layout as the root, so the children attach directly under it and view
        // is this layout itself.
        View view = View.inflate(context, R.layout.fix_focus_edit_layout, this);
        editText = (EditText) view.findViewById(R.id.content);
        textView = (TextView) view.findViewById(R.id.unit);
        editText.setText(text_content);
        textView.setText(text_unit);
        setState(false);
    }  
}
